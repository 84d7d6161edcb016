package app.ui;

import android.app.AlertDialog;

import com.renmelio.call369.CallApp;
import com.renmelio.call369.MainActivity;

import java.util.ArrayList;

/**
 * Imports parsed directory rows. Kind 1 runs on the UI thread and asks for confirmation; kind 0
 * runs on the pool and saves the rows.
 */
public final class ImportTask implements Runnable {
    public final int kind;
    public final MainActivity activity;
    public final ArrayList entries;

    public ImportTask(MainActivity activity, ArrayList entries, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.entries = entries;
    }

    @Override
    public final void run() {
        MainActivity a = this.activity;
        switch (kind) {
            case 0:
                try {
                    CallApp.getDatabase(a).saveDirectory(entries);
                    a.runOnUiThread(new ActionRunnable3(a, 6));
                } catch (Exception e) {
                    a.runOnUiThread(new ActionRunnable3(a, 7));
                }
                break;
            default:
                if (a.isDestroyed()) break;
                // A file without usable rows has nothing to confirm.
                if (entries.isEmpty()) {
                    a.showToast("import_failed");
                    break;
                }
                // The positive button hands the rows to DialogClickHandler kind 3, which queues
                // kind 0 of this task.
                AlertDialog.Builder builder = a.newDialogBuilder().setTitle(AppUtils.localize(a, "import_directory"))
                        .setMessage(AppUtils.localize(a, "import_confirm"))
                        .setPositiveButton(AppUtils.localize(a, "save"), new DialogClickHandler(a, entries, 3));
                DialogHelper.showNegativeDialog(a, "cancel", new Object[0], builder, null);
                break;
        }
    }
}
