/*
 * Two-step delete confirmation for a sender entry. The mode-0 instance opens a themed dialog
 * titled "delete" that shows the item's name. Its positive button is a mode-1 instance of this
 * same class, built with the same context, callback, item and input. Clicking that button hands
 * the delete to a DialogActionRunnable on the app's thread pool. Cancel has no listener, so it
 * only closes the dialog.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.EditText;

import com.renmelio.call369.CallApp;

public final class DeleteConfirmListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final ScreenContext context;
    public final CallerLookup callback;
    public final SenderEntry item;
    public final EditText input;

    /**
     * Argument order selects the mode: callback before item gives mode 1, the final step that runs
     * the action.
     */
    public DeleteConfirmListener(ScreenContext context, CallerLookup callback, SenderEntry item, EditText input) {
        mode = 1;
        this.context = context;
        this.callback = callback;
        this.item = item;
        this.input = input;
    }

    /**
     * Item before callback gives mode 0, which asks for confirmation first.
     */
    public DeleteConfirmListener(ScreenContext context, SenderEntry item, CallerLookup callback, EditText input) {
        mode = 0;
        this.context = context;
        this.item = item;
        this.callback = callback;
        this.input = input;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0: {
                ScreenContext screen = this.context;
                new ThemedAlertBuilder(screen.theme)
                        .setTitle(AppUtils.localize(screen.activity, "delete"))
                        .setMessage(item.name)
                        .setPositiveButton(AppUtils.localize(screen.activity, "delete"), new DeleteConfirmListener(screen, callback, item, input))
                        .setNegativeButton(AppUtils.localize(screen.activity, "cancel"), null)
                        .show();
                break;
            }
            default:
                // The work runs on the thread pool rather than inside the click handler.
                CallApp.threadPool.execute(new DialogActionRunnable(this.context, this.callback, this.item, this.input, 1));
                break;
        }
    }
}
