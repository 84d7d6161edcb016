/*
 * Saves a source switch's state in the given preferences, then reschedules spam updates with the
 * owner's context and runs the ActionRunnable3 stored in the owner's extra field. A context that
 * is not an Activity, or an extra of another type, throws ClassCastException.
 */
package app.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.CompoundButton;

import com.renmelio.call369.SpamUpdateService;

public final class SourceToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final String key;
    public final SourcesDialogBuilder owner;
    public final SharedPreferences prefs;

    public SourceToggleListener(SourcesDialogBuilder owner, SharedPreferences prefs, String key) {
        this.owner = owner;
        this.prefs = prefs;
        this.key = key;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        // apply() updates the in-memory preferences at once, so the rescheduling that follows sees
        // the new value if it reads these preferences.
        prefs.edit().putBoolean(key, checked).apply();
        // owner.context must be an Activity and owner.extra an ActionRunnable3 for this to work.
        SpamUpdateService.scheduleSpamUpdates((Activity) owner.context);
        ((ActionRunnable3) owner.extra).run();
    }
}
