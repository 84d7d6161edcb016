/*
 * Runs one of two actions for a CallInfo picked in a DialpadDialog. Kind 0 dials the item's
 * number, and any other kind copies the number into the field with the cursor at the end so it can
 * be edited first.
 */
package app.ui;

import android.widget.EditText;

public final class SelectionRunnable implements Runnable {
    public final int kind;
    public final DialpadDialog owner;
    public final CallInfo item;

    public SelectionRunnable(DialpadDialog owner, CallInfo item, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        switch(this.kind) {
            case 0: {
                // The dialog is dismissed before onCall runs, so the call starts with the dialpad
                // closed.
                owner.dialog.dismiss();
                owner.onCall.accept(this.item.number);
                return;
            }
            default: {
                String number = this.item.number;
                EditText numberField = this.owner.numberField;
                numberField.setText(number);
                numberField.setSelection(numberField.length());
                return;
            }
        }
    }
}
