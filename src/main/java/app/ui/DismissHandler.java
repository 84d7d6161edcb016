/*
 * Runs a dismiss action chosen by kind for the object given at construction. Kind 0 updates a
 * DialpadDialog, kind 1 closes a WarningPlayer, and any other kind updates a ScreenContext.
 */
package app.ui;

import android.content.DialogInterface;

public final class DismissHandler implements DialogInterface.OnDismissListener {
    public final int kind;
    public final Object target;

    public DismissHandler(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        switch (kind) {
            case 0: {
                DialpadDialog d = (DialpadDialog) target;
                // The count goes up before the handler is cleared, on each dismissal.
                d.selectionCount++;
                // Passing null removes every pending callback and message on that handler, so none
                // run after the dialog is gone.
                d.handler.removeCallbacksAndMessages(null);
                break;
            }
            case 1: ((WarningPlayer) target).close(); break;
            // Any kind other than 0 or 1 casts the target to ScreenContext.
            default: {
                ScreenContext sc = (ScreenContext) target;
                sc.state++;
                break;
            }
        }
    }
}
