/*
 * Reports whether a recording was saved, with mode picking the activity type; the activity passed
 * must match the mode or the cast fails. Mode 0 treats it as a GreetingActivity: it clears
 * exporting and, if the activity is still alive, shows a saved or failed message and refreshes the
 * buttons. Other modes treat it as a VoiceCheckActivity and only set the status text, again only
 * while it is alive.
 */
package app.ui;

import android.app.Activity;

import com.renmelio.call369.GreetingActivity;
import com.renmelio.call369.VoiceCheckActivity;

/** Shows whether saving a recording succeeded. */
public final class ResultMessageTask implements Runnable {
    public final int mode;
    public final Activity activity;
    public final boolean success;

    public ResultMessageTask(Activity activity, boolean success, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.success = success;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                GreetingActivity greetingActivity = (GreetingActivity) activity;
                // The exporting flag is cleared even when the activity has been destroyed, so it
                // cannot stay set.
                greetingActivity.exporting = false;
                // Views of a destroyed activity are left untouched.
                if (!greetingActivity.isDestroyed()) {
                    greetingActivity.statusText.setText(AppUtils.localize(greetingActivity, success ? "voice_saved" : "export_failed"));
                    greetingActivity.updateButtons();
                }
                break;
            }
            default: {
                VoiceCheckActivity voiceCheckActivity = (VoiceCheckActivity) activity;
                // This branch has no exporting flag to clear and no buttons to refresh.
                if (!voiceCheckActivity.isDestroyed()) voiceCheckActivity.statusView.setText(AppUtils.localize(voiceCheckActivity, success ? "voice_saved" : "export_failed"));
                break;
        }
    }
}
}
