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

    @Override
    public final void onInfo(MediaRecorder mediaRecorder, int what, int extra) {
        if (what != MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED && what != MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
            return;
        }
        ((GreetingActivity) owner.host).finishRecording(true);
    }
}
