/*
 * Stops the GreetingActivity recording held by the owning ScamCheckDialog when MediaRecorder
 * reports a duration or file-size limit, passing true to finishRecording; all other info events are
 * ignored.
 */
package app.ui;

import android.media.MediaRecorder;

import com.renmelio.call369.GreetingActivity;

public final class RecorderInfoListener implements MediaRecorder.OnInfoListener {
    /**
     * Its host must be a GreetingActivity, because onInfo casts it.
     */
    public final ScamCheckDialog owner;

    public RecorderInfoListener(ScamCheckDialog scamCheckDialog) {
        this.owner = scamCheckDialog;
    }

    @Override // android.media.MediaRecorder.OnInfoListener
    public final void onInfo(MediaRecorder mediaRecorder, int i, int i2) {
        ScamCheckDialog scamCheckDialog = this.owner;
        // 800: maximum duration reached, 801: maximum file size reached
        if (i != 800 && i != 801) {
            return;
        }
        ((GreetingActivity) scamCheckDialog.host).finishRecording(true);
    }
}
