package app.ui;

import android.app.Activity;
import android.app.Dialog;

/**
 * Disconnects PhoneBlock on the pool (kind 0), then reopens the sources dialog on the UI thread
 * (kind 1).
 */
public final class DialogBackgroundTask implements Runnable {
    public final int kind;
    public final SourcesDialogBuilder sources;
    public final Dialog dialog;

    public DialogBackgroundTask(SourcesDialogBuilder sources, Dialog dialog, int kind) {
        this.kind = kind;
        this.sources = sources;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        Activity activity = (Activity) sources.context;
        switch (kind) {
            case 0:
                try {
                    CallBlockUtils.resetPhoneBlock(activity);
                } catch (RuntimeException ignored) {
                }
                activity.runOnUiThread(new DialogBackgroundTask(sources, dialog, 1));
                break;
            default:
                if (activity.isDestroyed()) break;
                // Reopening shows the dialog in its disconnected state.
                dialog.dismiss();
                ((Runnable) sources.extra).run();
                sources.show();
        }
    }
}
