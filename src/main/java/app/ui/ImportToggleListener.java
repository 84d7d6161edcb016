/*
 * Reacts to a settings switch in one of two ways. It writes the new state straight to
 * activity.prefs under prefKey, or, when confirmation is required and the switch was turned on,
 * opens a confirm dialog whose buttons and cancel listener receive prefKey or switchView.
 */
package app.ui;

import android.widget.CompoundButton;
import android.widget.Switch;

import com.renmelio.call369.MainActivity;

// שינוי מתג: כשנדרש אישור בהפעלה מוצג דיאלוג אישור, אחרת הערך נשמר ישירות בהעדפות.
public final class ImportToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final MainActivity activity;
    public final boolean requireConfirm;
    public final String prefKey;
    public final Switch switchView;

    public ImportToggleListener(MainActivity activity, boolean requireConfirm, String prefKey, Switch switchView) {
        this.activity = activity;
        this.requireConfirm = requireConfirm;
        this.prefKey = prefKey;
        this.switchView = switchView;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Turning the switch off never asks. In the confirm path nothing is written to prefs here.
        if (requireConfirm && isChecked) {
            activity.newDialogBuilder().setTitle(AppUtils.localize(activity, prefKey)).setMessage(AppUtils.localize(activity, "import_block_confirm")).setPositiveButton(AppUtils.localize(activity, "connect"), new MainDialogClickListener(activity, prefKey, 0)).setNegativeButton(AppUtils.localize(activity, "cancel"), new DialogActionListener(switchView, 2)).setOnCancelListener(new DialogCancelListener(switchView, 0)).show();
        } else {
            activity.prefs.edit().putBoolean(prefKey, isChecked).apply();
        }
        // Runs after either branch, so every change plays the tap sound.
        FeedbackSounds.playTapSound(switchView);
    }
}
