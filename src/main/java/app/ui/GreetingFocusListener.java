/*
 * Stops greeting playback on any audio focus loss; the framework reports permanent, transient and
 * ducking losses as negative values and gains as positive ones.
 */
package app.ui;

import android.media.AudioManager;

import com.renmelio.call369.GreetingActivity;

public final class GreetingFocusListener implements AudioManager.OnAudioFocusChangeListener {
    public final GreetingActivity activity;

    public GreetingFocusListener(GreetingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAudioFocusChange(int focusChange) {
        if (focusChange < 0) {
            activity.stopPlayback();
        }
    }
}
