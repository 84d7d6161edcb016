/*
 * Opens the speed-dial editor (ReminderDialogs.editSpeedDial) for the slot fixed at construction
 * when a dialog button is clicked; the clicked button's own index i is ignored.
 */
package app.ui;

import android.content.DialogInterface;

public final class IndexClickListener implements DialogInterface.OnClickListener {
    public final ReminderDialogs owner;
    public final int index;

    public IndexClickListener(ReminderDialogs reminderDialogs, int i) {
        this.owner = reminderDialogs;
        this.index = i;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.owner.editSpeedDial(this.index);
    }
}
