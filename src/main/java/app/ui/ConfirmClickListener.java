/*
 * Handles the confirm button of an edit dialog: it writes the input field's text to the app
 * database as the entry's personal name or note, then rebuilds the activity's content and shows a
 * saved toast.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.TextView;

import com.renmelio.call369.CallApp;
import com.renmelio.call369.MainActivity;

/** Saves the typed name (kind 0) or note (kind 1) of an entry when the dialog is confirmed. */
public final class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final MainActivity activity;
    public final CallInfo entry;
    public final TextView input;

    public ConfirmClickListener(MainActivity activity, CallInfo entry, TextView input, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.entry = entry;
        this.input = input;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                // The name is stored trimmed, while the note branch keeps the text as typed.
                CallApp.getDatabase(activity).updatePersonal(entry.number, "name", input.getText().toString().trim());
                break;
            // Any kind other than 0 is saved as a note.
            default:
                CallApp.getDatabase(activity).updatePersonal(entry.number, "note", input.getText().toString());
                break;
        }
        activity.rebuildContent();
        activity.showToast("saved");
    }
}
