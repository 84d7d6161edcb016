/*
 * Opens the speed-dial editor (ReminderDialogs.editSpeedDial) for the slot fixed at construction
 * when a dialog button is clicked; the clicked button's own index (which) is ignored.
 */
package app.ui;

import android.content.DialogInterface;

public final class IndexClickListener implements DialogInterface.OnClickListener {
    public final ReminderDialogs owner;
    public final int index;

    public IndexClickListener(ReminderDialogs owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.owner.editSpeedDial(this.index);
    }
}
