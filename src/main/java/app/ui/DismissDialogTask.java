/*
 * Speed-dial slot actions for the owner's dialogs, with the constructor's argument order picking
 * the mode. Mode 0 stores an empty string in the slot, closes the dialog and runs onDone. Mode 1
 * closes the dialog and opens the owner's editor for the same slot.
 */
package app.ui;

import android.app.Dialog;

/** Clears a speed-dial slot, or dismisses the dialog and edits the slot. */
public final class DismissDialogTask implements Runnable {
    public final int mode;
    public final ReminderDialogs owner;
    public final int index;
    public final Dialog dialog;

    /**
     * Index before dialog gives mode 0, which clears the slot.
     */
    public DismissDialogTask(ReminderDialogs owner, int index, Dialog dialog) {
        mode = 0;
        this.owner = owner;
        this.index = index;
        this.dialog = dialog;
    }

    /**
     * Dialog before index gives mode 1, which edits the slot.
     */
    public DismissDialogTask(ReminderDialogs owner, Dialog dialog, int index) {
        mode = 1;
        this.owner = owner;
        this.dialog = dialog;
        this.index = index;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                CallBlockUtils.setSpeedDial(owner.prefs, index, "");
                dialog.dismiss();
                owner.onDone.run();
                break;
            default:
                dialog.dismiss();
                owner.editSpeedDial(index);
                break;
        }
    }
}
