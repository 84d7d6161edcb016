package app.ui;

import android.app.Activity;

// Activity, theme and callback shared by a screen's helpers.
public final class ScreenContext {
    public final Activity activity;
    public final ThemeViews theme;
    public final ActionRunnable3 listener;
    /**
     * Mutable, unlike the other fields; no code here reads or writes it.
     */
    public int state;

    public ScreenContext(Activity activity, ThemeViews theme, ActionRunnable3 listener) {
        this.activity = activity;
        this.theme = theme;
        this.listener = listener;
    }
}
