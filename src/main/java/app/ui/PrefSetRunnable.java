package app.ui;

import com.renmelio.call369.MainActivity;

// מפעיל או מבטל מצב שקט (quiet_until) או השהיה (pause_until) דרך MainActivity.
public final class PrefSetRunnable implements Runnable {
    /**
     * Any kind other than 0 is treated as pause_until.
     */
    public final int kind; // 0 = quiet_until, אחרת pause_until
    public final MainActivity activity;
    public final boolean enabled;

    public PrefSetRunnable(MainActivity activity, boolean enabled, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.enabled = enabled;
    }

    @Override
    public final void run() {
        if (kind == 0) {
            activity.toggleQuietOrPause("quiet_until", enabled);
        } else {
            activity.toggleQuietOrPause("pause_until", enabled);
        }
    }
}
