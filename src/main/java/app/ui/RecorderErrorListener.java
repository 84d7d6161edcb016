/*
 * Handles a MediaRecorder error by stopping the GreetingActivity recording with false, and only
 * then setting its status text to the localized greeting_failed string.
 */
package app.ui;

import android.media.MediaRecorder;

import com.renmelio.call369.GreetingActivity;

public final class RecorderErrorListener implements MediaRecorder.OnErrorListener {
    /**
     * Its host must be a GreetingActivity, because onError casts it.
     */
    public final ScamCheckDialog owner;

    public RecorderErrorListener(ScamCheckDialog scamCheckDialog) {
        this.owner = scamCheckDialog;
    }

    @Override
    public final void onError(MediaRecorder mediaRecorder, int what, int extra) {
        GreetingActivity greetingActivity = (GreetingActivity) this.owner.host;
        greetingActivity.finishRecording(false);
        greetingActivity.statusText.setText(AppUtils.localize(greetingActivity, "greeting_failed"));
    }
}
