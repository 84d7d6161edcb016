package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renmelio.call369.CallApp;
import com.renmelio.call369.MainActivity;

/**
 * The constructor fixes the mode: 0 asks for consent, then starts the PhoneBlock key test with the
 * token typed in the field, 1 shows an online-check result, and 2 starts an SMS-sender search.
 */
public final class TaskRunnable implements Runnable {
    public final int mode;
    public final Object owner;
    public final EditText input;
    public final Dialog dialog;
    public final ButtonTextView button;
    public final TextView statusView;
    public final ListView listView;
    public final String key;

    public TaskRunnable(SourcesDialogBuilder host, EditText tokenField, ButtonTextView button, TextView status, Dialog dialog) {
        this.mode = 0;
        this.owner = host;
        this.input = tokenField;
        this.button = button;
        this.statusView = status;
        this.dialog = dialog;
        this.listView = null;
        this.key = null;
    }

    /** kind is always 0 and only tells this constructor apart. */
    public TaskRunnable(MainActivity activity, Dialog dialog, ButtonTextView button, TextView resultView, String statusKey, int kind) {
        this.mode = 1;
        this.owner = activity;
        this.dialog = dialog;
        this.button = button;
        this.statusView = resultView;
        this.key = statusKey;
        this.input = null;
        this.listView = null;
    }

    public TaskRunnable(ScreenContext screen, EditText searchInput, Dialog dialog, TextView hint, ListView list) {
        this.mode = 2;
        this.owner = screen;
        this.input = searchInput;
        this.dialog = dialog;
        this.statusView = hint;
        this.listView = list;
        this.button = null;
        this.key = null;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                SourcesDialogBuilder host = (SourcesDialogBuilder) owner;
                // The token is read at tap time, so the key typed last is the one tested once the
                // user agrees that looked-up numbers go to PhoneBlock.
                Activity activity = (Activity) host.context;
                new ThemedAlertBuilder((ThemeViews) host.uiFactory)
                        .setMessage(AppUtils.localize(activity, "phoneblock_consent"))
                        .setPositiveButton(AppUtils.localize(activity, "phoneblock_connect"), new OnlineCheckClickListener(host, dialog, button, statusView, input.getText().toString().trim(), input))
                        .setNegativeButton(AppUtils.localize(activity, "cancel"), null)
                        .show();
                break;
            }
            case 1: {
                MainActivity activity = (MainActivity) owner;
                // A result that arrives after the activity or the dialog is gone is dropped.
                if (activity.isDestroyed() || !dialog.isShowing()) break;
                button.setEnabled(true);
                statusView.setText(AppUtils.localize(activity, key));
                break;
            }
            default: {
                ScreenContext screen = (ScreenContext) owner;
                // Each search gets a new token; SenderListUpdater drops results whose token is no
                // longer the screen's state.
                int token = ++screen.state;
                String query = input.getText().toString().trim();
                CallApp.threadPool.execute(new SenderSearchTask(screen, query, dialog, token, statusView, listView, input));
            }
        }
    }
}
