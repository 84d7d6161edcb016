/*
 * When greeting playback reaches its end, stops playback through the activity and sets its status
 * text to the localized "greeting_ready" message.
 */
package app.ui;

import android.media.MediaPlayer;

import com.renmelio.call369.GreetingActivity;

public final class GreetingCompletionListener implements MediaPlayer.OnCompletionListener {
    public final GreetingActivity activity;

    public GreetingCompletionListener(GreetingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        activity.stopPlayback();
        activity.statusText.setText(AppUtils.localize(activity, "greeting_ready"));
    }
}
