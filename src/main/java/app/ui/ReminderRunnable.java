/*
 * Performs one of two follow-up actions for a reminder dialog about a number: moving on to time
 * options, or cancelling the reminder. The constructor picked by argument order sets kind:
 * (Dialog, String) gives 0 and (String, Dialog) gives 1, so swapping the arguments changes the
 * action.
 */
package app.ui;

import android.app.Dialog;

import com.renmelio.call369.ReminderReceiver;

public final class ReminderRunnable implements Runnable {
    // 0: dismiss and show time options, 1: cancel the reminder and refresh
    public final int kind;
    public final Dialog dialog;
    public final ReminderDialogs owner;
    public final String number;

    public ReminderRunnable(ReminderDialogs reminderDialogs, Dialog dialog, String number) {
        this.kind = 0;
        this.owner = reminderDialogs;
        this.dialog = dialog;
        this.number = number;
    }

    public ReminderRunnable(ReminderDialogs reminderDialogs, String number, Dialog dialog) {
        this.kind = 1;
        this.owner = reminderDialogs;
        this.number = number;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // Closes this dialog before opening the time options for the same number.
                this.dialog.dismiss();
                this.owner.showTimeOptions(this.number);
                return;
            default:
                ReminderReceiver.cancelReminder(this.owner.activity, this.number);
                // The reminder is cancelled before the dialog is dismissed, and refresh then runs
                // before onDone.
                this.dialog.dismiss();
                this.owner.refresh();
                this.owner.onDone.run();
                return;
        }
    }
}
