/*
 * Runs an online number lookup in two steps chosen by mode, which the constructor sets: mode 0
 * disables the status view, shows a checking message and queues a mode 1 copy on
 * CallApp.threadPool; mode 1 performs the lookup there and posts the resulting status key back
 * through runOnUiThread as a TaskRunnable. The two constructors differ only in parameter order,
 * and that order selects the mode.
 */
package app.ui;

import android.app.Dialog;
import android.widget.TextView;

import com.renmelio.call369.CallApp;
import com.renmelio.call369.MainActivity;

public final class OnlineCheckTask implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public final CallInfo number;
    public final Dialog dialog;
    public final ButtonTextView statusView;
    public final TextView resultView;

    public OnlineCheckTask(MainActivity activity, ButtonTextView statusView, TextView resultView, CallInfo number, Dialog dialog) {
        this.mode = 0;
        this.activity = activity;
        this.statusView = statusView;
        this.resultView = resultView;
        this.number = number;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        switch (mode) {
            // This branch only touches views and queues work; the lookup itself runs in the queued
            // copy.
            case 0:
                statusView.setEnabled(false);
                resultView.setText(AppUtils.localize(activity, "online_checking"));
                CallApp.threadPool.execute(new OnlineCheckTask(activity, number, dialog, statusView, resultView));
                break;
            default:
                // Starts as the failure key, so the TaskRunnable is posted even when the lookup
                // throws.
                String status = "online_failed";
                try {
                    status = CallBlockUtils.lookupOnline(activity, number);
                } catch (Exception ignored) {
                    // Keep the failure status when the lookup cannot be completed
                }
                activity.runOnUiThread(new TaskRunnable(activity, dialog, statusView, resultView, status, 0));
                break;
        }
    }

    public OnlineCheckTask(MainActivity activity, CallInfo number, Dialog dialog, ButtonTextView statusView, TextView resultView) {
        this.mode = 1;
        this.activity = activity;
        this.number = number;
        this.dialog = dialog;
        this.statusView = statusView;
        this.resultView = resultView;
    }
}
