/*
 * On a dialog click, schedules a reminder for the number after the given duration, confirms with a
 * short toast and runs the owner's onDone callback.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.Toast;

import com.renmelio.call369.MainActivity;
import com.renmelio.call369.ReminderReceiver;

public final class ReminderSaveListener implements DialogInterface.OnClickListener {
    public final ReminderDialogs owner;
    public final String number;
    public final long duration;

    public ReminderSaveListener(ReminderDialogs owner, String number, long duration) {
        this.owner = owner;
        this.number = number;
        this.duration = duration;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MainActivity activity = owner.activity;
        // A RuntimeException thrown anywhere in the try block shows a long error toast instead.
        // When scheduling itself fails, neither the success toast nor onDone runs.
        try {
            ReminderReceiver.scheduleReminder(activity, number, duration);
            Toast.makeText(activity, AppUtils.localize(activity, "reminder_saved"), Toast.LENGTH_SHORT).show();
            owner.onDone.run();
        } catch (RuntimeException ex) {
            Toast.makeText(activity, AppUtils.localize(activity, "reminder_error"), Toast.LENGTH_LONG).show();
        }
    }
}
