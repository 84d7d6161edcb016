/*
 * On confirmation, stores a time one hour ahead under the key passed as number, resets either
 * pause_until or quiet_until to 0, turns blocking on and rebuilds the main screen.
 */
package app.ui;

import android.content.DialogInterface;

import com.renmelio.call369.MainActivity;

public final class QuietModeListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final String number;
    public final boolean pause;

    public QuietModeListener(MainActivity activity, String number, boolean pause) {
        this.activity = activity;
        this.number = number;
        this.pause = pause;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // 3600000 ms is one hour, so a click at time t stores t + 3600000. Only the key chosen by
        // pause is reset; the other keeps its value.
        activity.prefs.edit().putLong(number, System.currentTimeMillis() + 3600000L).putLong(pause ? "pause_until" : "quiet_until", 0L).putBoolean("blocking", true).apply();
        activity.rebuildContent();
    }
}
