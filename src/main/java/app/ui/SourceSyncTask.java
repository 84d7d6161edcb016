/*
 * Each tap starts a relay of three instances that share the same host, views and dialog. Mode 0
 * disables the button and queues a mode 1 copy on CallApp.threadPool. Mode 1 calls
 * BlocklistCache.sync and posts a mode 2 copy carrying the result back to the UI thread. Mode 2
 * redraws the status line, the next-attempt line and the button. Only modes 0 and 2 touch views,
 * so views change only on the UI thread.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.renmelio.call369.CallApp;

/**
 * Downloads or updates the PhoneBlock list. Mode 0 is the tap on the UI thread, mode 1 syncs on
 * the pool, and mode 2 shows the outcome on the UI thread.
 */
public final class SourceSyncTask implements Runnable {
    public final int mode;
    public final SourcesDialogBuilder host;
    public final ButtonTextView button;
    public final TextView cacheStatus;
    public final Dialog dialog;
    public final TextView nextLine;
    /** Whether the sync succeeded, read in mode 2. */
    public final boolean ok;

    /**
     * The public entry always starts at mode 0 with ok false. Only the relay creates the other
     * modes.
     */
    public SourceSyncTask(SourcesDialogBuilder host, ButtonTextView button, TextView cacheStatus, Dialog dialog, TextView nextLine) {
        this(0, host, button, cacheStatus, dialog, nextLine, false);
    }

    private SourceSyncTask(int mode, SourcesDialogBuilder host, ButtonTextView button, TextView cacheStatus, Dialog dialog, TextView nextLine, boolean ok) {
        this.mode = mode;
        this.host = host;
        this.button = button;
        this.cacheStatus = cacheStatus;
        this.dialog = dialog;
        this.nextLine = nextLine;
        this.ok = ok;
    }

    @Override
    public final void run() {
        Activity activity = (Activity) host.context;
        switch (mode) {
            case 0:
                // While another sync runs, only a wait message appears and the button is left
                // unchanged.
                if (BlocklistCache.syncRunning.get()) {
                    cacheStatus.setText(AppUtils.localize(activity, "phoneblock_wait"));
                    break;
                }
                // The button is disabled before the work is queued, so a second tap cannot queue a
                // second sync.
                button.setEnabled(false);
                button.setAlpha(0.5f);
                cacheStatus.setText(AppUtils.localize(activity, "phoneblock_downloading"));
                CallApp.threadPool.execute(new SourceSyncTask(1, host, button, cacheStatus, dialog, nextLine, false));
                break;
            case 1: {
                // sync itself refuses when disconnected, busy or in its cooldown.
                boolean success;
                try {
                    BlocklistCache.sync(activity);
                    success = true;
                } catch (Exception e) {
                    // Any exception from sync is reported as a failure, with ok false.
                    success = false;
                }
                activity.runOnUiThread(new SourceSyncTask(2, host, button, cacheStatus, dialog, nextLine, success));
                break;
            }
            default: {
                // The user may close the sheet, or the activity may be destroyed, while the sync
                // runs. In that case the views are left untouched.
                if (activity.isDestroyed() || !dialog.isShowing()) break;
                // Same state logic as the sources dialog builds the button with.
                long now = System.currentTimeMillis();
                PhoneBlockStatus window = BlocklistCache.getStatus(activity, now);
                cacheStatus.setText(ok ? host.buildCacheStatus() : AppUtils.localize(activity, "phoneblock_sync_failed"));
                // If nextAttemptMillis is an hour after now, the formatted date is shown. Once
                // that time has passed, the line is cleared.
                nextLine.setText(window.nextAttemptMillis > now ? AppUtils.localize(activity, "phoneblock_next", host.formatDate(window.nextAttemptMillis)) : "");
                // A version of 0 or more selects the update label, and a negative one the download
                // label.
                button.setText(AppUtils.localize(activity, window.version >= 0L ? "source_update" : "phoneblock_download"));
                // A successful sync still leaves the button disabled while nextAttemptMillis lies
                // in the future.
                button.setEnabled(!BlocklistCache.syncRunning.get() && now >= window.nextAttemptMillis);
                button.setAlpha(button.isEnabled() ? 1.0f : 0.5f);
                // Only a successful sync runs host.extra, and it is cast to Runnable.
                if (ok) ((Runnable) host.extra).run();
            }
        }
    }
}
