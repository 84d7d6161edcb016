/*
 * On a media player error, stops playback through the activity and shows the localized
 * "greeting_play_failed" message.
 */
package app.ui;

import android.media.MediaPlayer;

import com.renmelio.call369.GreetingActivity;

public final class GreetingErrorListener implements MediaPlayer.OnErrorListener {
    public final GreetingActivity activity;

    public GreetingErrorListener(GreetingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        activity.stopPlayback();
        activity.statusText.setText(AppUtils.localize(activity, "greeting_play_failed"));
        // Returning true marks the error as handled, so MediaPlayer does not go on to call the
        // completion listener.
        return true;
    }
}
