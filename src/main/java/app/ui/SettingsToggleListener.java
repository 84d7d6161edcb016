/*
 * Writes a switch's checked state under its key into the private "settings" preferences each time
 * it changes; apply() saves asynchronously, so the listener returns without waiting for disk.
 */
package app.ui;

import android.app.Activity;
import android.widget.CompoundButton;

/** Stores a boolean setting whenever its switch changes. */
public final class SettingsToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final Activity activity;
    public final String key;

    public SettingsToggleListener(Activity activity, String key) {
        this.activity = activity;
        this.key = key;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        activity.getSharedPreferences("settings", Activity.MODE_PRIVATE).edit().putBoolean(key, checked).apply();
    }
}
