package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.renmelio.call369.SpamUpdateService;

/**
 * Updates the community list on request. Mode 0 is the tap on the UI thread, mode 1 downloads on
 * SpamUpdateService's executor, and mode 2 shows the outcome on the UI thread.
 */
public final class SourceUpdateTask implements Runnable {
    public final int mode;
    public final SourcesDialogBuilder host;
    public final ButtonTextView button;
    public final TextView sourceLine;
    public final Dialog dialog;
    /** The downloaded list in mode 2, or null when the update failed. */
    public final Snapshot snapshot;

    public SourceUpdateTask(SourcesDialogBuilder host, ButtonTextView button, TextView sourceLine, Dialog dialog) {
        this(0, host, button, sourceLine, dialog, null);
    }

    private SourceUpdateTask(int mode, SourcesDialogBuilder host, ButtonTextView button, TextView sourceLine, Dialog dialog, Snapshot snapshot) {
        this.mode = mode;
        this.host = host;
        this.button = button;
        this.sourceLine = sourceLine;
        this.dialog = dialog;
        this.snapshot = snapshot;
    }

    @Override
    public final void run() {
        Activity activity = (Activity) host.context;
        switch (mode) {
            case 0:
                button.setEnabled(false);
                sourceLine.setText(AppUtils.localize(activity, "source_update_notice"));
                // The job's own single-thread executor, so a manual and a scheduled update never
                // run at the same time.
                SpamUpdateService.executor.execute(new SourceUpdateTask(1, host, button, sourceLine, dialog, null));
                break;
            case 1: {
                Snapshot result;
                try {
                    result = SpamUpdateService.runSpamUpdate(activity);
                } catch (Exception e) {
                    result = null;
                }
                activity.runOnUiThread(new SourceUpdateTask(2, host, button, sourceLine, dialog, result));
                break;
            }
            default:
                if (activity.isDestroyed() || !dialog.isShowing()) break;
                if (snapshot == null) {
                    button.setEnabled(true);
                    sourceLine.setText(AppUtils.localize(activity, "source_update_failed"));
                    break;
                }
                // Reopening refreshes the count, the stale note and the last update time together.
                dialog.dismiss();
                ((Runnable) host.extra).run();
                host.show();
        }
    }
}
