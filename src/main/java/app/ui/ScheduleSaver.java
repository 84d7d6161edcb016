/*
 * Validates and saves a schedule from a dialog. Days, start and end come in one-element arrays
 * that are read when run() executes, so changes made after construction are seen. An enabled
 * schedule with zero days, or with equal start and end, shows schedule_invalid and keeps the
 * dialog open. Otherwise all four values are stored, the dialog closes and the owner's onDone
 * runs.
 */
package app.ui;

import android.app.Dialog;
import android.widget.Switch;
import android.widget.TextView;

public final class ScheduleSaver implements Runnable {

    public final ReminderDialogs owner;
    public final Switch daySwitch;
    public final int[] dayValues;
    public final int[] startValues;
    public final int[] endValues;
    public final TextView statusText;
    public final Dialog dialog;

    public ScheduleSaver(ReminderDialogs owner, Switch sw, int[] days, int[] start, int[] end, TextView statusText, Dialog dialog) {
        this.owner = owner;
        this.daySwitch = sw;
        this.dayValues = days;
        this.startValues = start;
        this.endValues = end;
        this.statusText = statusText;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        // For example, enabled with days 0, or with start 480 and end 480, is rejected; a disabled
        // schedule is always saved, whatever its values.
        if (daySwitch.isChecked() && (dayValues[0] == 0 || startValues[0] == endValues[0])) {
            statusText.setText(AppUtils.localize(owner.activity, "schedule_invalid"));
            return;
        }
        owner.prefs.edit()
                .putBoolean("schedule_enabled", daySwitch.isChecked())
                .putInt("schedule_days", dayValues[0])
                .putInt("schedule_start", startValues[0])
                .putInt("schedule_end", endValues[0])
                .apply();
        // The prefs are already updated in memory by apply(), so onDone sees the new values once
        // the dialog is dismissed.
        dialog.dismiss();
        owner.onDone.run();
    }
}
