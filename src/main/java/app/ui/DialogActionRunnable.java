/*
 * Bundles three dialog follow-up actions whose four inputs are cast by kind. Kind 0 moves a number
 * into a personal category and refreshes the main screen. Kind 1 deletes an SMS sender and posts a
 * refresh of the sender screen to the UI thread. The default kind shows the import summary and
 * then runs the after-import step.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;

import com.renmelio.call369.CallApp;
import com.renmelio.call369.MainActivity;

public final class DialogActionRunnable implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    public DialogActionRunnable(Object first, Object second, Object third, Object fourth, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                MainActivity activity = (MainActivity) this.first;
                CallInfo call = (CallInfo) this.second;
                String category = (String) this.third;
                Dialog dialog = (Dialog) this.fourth;
                // Stores the number under the chosen category with FALSE as the flag. It then
                // dismisses the dialog before showing that category's list and rebuilding the main
                // content.
                CallApp.getDatabase(activity).updatePersonal(call.number, category, Boolean.FALSE);
                dialog.dismiss();
                activity.showNumberList(category);
                activity.rebuildContent();
                return;
            }
            case 1: {
                ScreenContext screen = (ScreenContext) this.first;
                CallerLookup lookup = (CallerLookup) this.second;
                SenderEntry sender = (SenderEntry) this.third;
                EditText field = (EditText) this.fourth;
                CallDatabase database = (CallDatabase) lookup.target;
                // Deletes every sender row whose name matches, passing the name as a bound
                // argument. It then posts ActionRunnable2 kind 15 so the field and list refresh on
                // the UI thread.
                database.getWritableDatabase().delete("sms_senders", "name=?", new String[]{sender.name});
                screen.activity.runOnUiThread(new ActionRunnable2(screen, field, 15));
                return;
            }
            default: {
                SourcesDialogBuilder data = (SourcesDialogBuilder) this.first;
                AlertDialog dialog = (AlertDialog) this.second;
                int[] counts = (int[]) this.third;
                CsvImportResult result = (CsvImportResult) this.fourth;
                Activity activity = (Activity) data.context;
                // Nothing is shown once the activity is destroyed, and the after-import step is
                // skipped as well.
                if (activity.isDestroyed()) {
                    return;
                }
                dialog.dismiss();
                // counts holds the import totals by index: 0 to 2 fill the spam summary, 3 the
                // updated names, and 4 and 5 the sender line.
                String senderText = AppUtils.localize(activity, "sms_sender_done", counts[4], counts[5]);
                // Without spam numbers, only the sender line is shown. Otherwise the spam lines
                // come first, and the sender line is appended only when senders were imported.
                String message = result.spamNumbers.isEmpty() ? senderText : AppUtils.localize(activity, "spam_done", counts[0], counts[1], counts[2]) + "\n" + AppUtils.localize(activity, "spam_names_updated", counts[3]) + (result.contacts.isEmpty() ? "" : "\n" + senderText);
                // The summary uses the themed builder from data.uiFactory, and its close button
                // has no listener, so it only dismisses. The after-import step in data.extra then
                // runs directly on this thread.
                new ThemedAlertBuilder((ThemeViews) data.uiFactory).setTitle(AppUtils.localize(activity, "spam_import")).setMessage(message).setPositiveButton(AppUtils.localize(activity, "close"), null).show();

                ((ActionRunnable3) data.extra).run();
            }
        }
    }
}
