package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import com.renmelio.call369.CallApp;
import com.renmelio.call369.MainActivity;

/**
 * Set on a dialog's positive button after show(), so the dialog stays open unless this listener
 * closes it. Mode 0 adds a typed number to a list; mode 1 starts the CSV import.
 */
public final class DialogClickListener implements View.OnClickListener {
    public final int mode;
    public final AlertDialog dialog;
    public final EditText input;
    public final MainActivity activity;
    public final String category;
    public final SourcesDialogBuilder importer;
    public final Switch blockSwitch;
    public final CsvImportResult result;

    /** category is the list the number is added to, "blocked" or "allowed". */
    public DialogClickListener(AlertDialog dialog, EditText input, MainActivity activity, String category) {
        this.mode = 0;
        this.dialog = dialog;
        this.input = input;
        this.activity = activity;
        this.category = category;
        this.importer = null;
        this.blockSwitch = null;
        this.result = null;
    }

    public DialogClickListener(SourcesDialogBuilder importer, AlertDialog dialog, Switch blockSwitch, CsvImportResult result) {
        this.mode = 1;
        this.importer = importer;
        this.dialog = dialog;
        this.blockSwitch = blockSwitch;
        this.result = result;
        this.input = null;
        this.activity = null;
        this.category = null;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                String number = AppUtils.normalizeNumber(input.getText().toString(), activity.store.getCountry());
                // An invalid number keeps the dialog open with the error on the field.
                if (!AppUtils.isE164(number)) {
                    input.setError(AppUtils.localize(activity, "invalid_number"));
                    return;
                }
                CallApp.getDatabase(activity).updatePersonal(number, category, Boolean.TRUE);
                dialog.dismiss();
                activity.showNumberList(category);
                activity.rebuildContent();
                break;
            }
            default:
                // Disabled until the import ends; ActionRunnable2 kind 16 enables it again on
                // failure.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                CallApp.threadPool.execute(new ActionRunnable(importer, result, blockSwitch.isChecked(), dialog));
        }
    }
}
