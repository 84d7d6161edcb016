package app.ui;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.Switch;

/** Saves the smart rules: blocked prefixes, the international switch and, for INT, the home prefix. */
public final class SmartRulesSaver implements Runnable {
    public final ReminderDialogs owner;
    public final EditText prefixesField;
    public final String country;
    public final EditText homePrefixField;
    public final Switch blockInternational;
    public final Dialog dialog;

    public SmartRulesSaver(ReminderDialogs owner, EditText prefixesField, String country, EditText homePrefixField, Switch blockInternational, Dialog dialog) {
        this.owner = owner;
        this.prefixesField = prefixesField;
        this.country = country;
        this.homePrefixField = homePrefixField;
        this.blockInternational = blockInternational;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        // Prefixes are stored comma-joined without spaces, since blockReason splits on "," and
        // does not trim.
        String prefixes;
        try {
            prefixes = AppUtils.normalizePrefixes(prefixesField.getText().toString());
        } catch (IllegalArgumentException invalid) {
            prefixesField.setError(AppUtils.localize(owner.activity, "prefix_invalid"));
            return;
        }
        // The home prefix is editable, and saved, only for the INT country.
        boolean international = country.equals("INT");
        String home = homePrefixField.getText().toString().trim();
        if (international && !home.isEmpty() && AppUtils.countryDialCode(country, home).isEmpty()) {
            homePrefixField.setError(AppUtils.localize(owner.activity, "prefix_invalid"));
            return;
        }
        SharedPreferences.Editor editor = owner.prefs.edit()
                .putBoolean("block_international", blockInternational.isChecked())
                .putString("block_prefixes", prefixes);
        if (international) editor.putString("home_prefix", home);
        editor.apply();
        dialog.dismiss();
        owner.onDone.run();
    }
}
