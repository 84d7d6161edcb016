/*
 * Handles a click in a single-choice dialog by saving the chosen value under the given key in the
 * activity's prefs and dismissing the dialog. It then either recreates the activity or rebuilds
 * its content.
 */
package app.ui;

import android.content.DialogInterface;

import com.renmelio.call369.MainActivity;

public final class PreferenceChoiceListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final String key;
    public final String[] values;
    public final boolean recreate;

    public PreferenceChoiceListener(MainActivity activity, String key, String[] values, boolean recreate) {
        this.activity = activity;
        this.key = key;
        this.values = values;
        this.recreate = recreate;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // which indexes values, so the array must be in the same order as the dialog items; apply
        // writes the value without waiting.
        activity.prefs.edit().putString(key, values[which]).apply();
        dialog.dismiss();
        if (recreate) {
            // The return skips rebuildContent, because recreating the activity builds its content
            // again.
            activity.recreate();
            return;
        }
        activity.rebuildContent();
    }
}
