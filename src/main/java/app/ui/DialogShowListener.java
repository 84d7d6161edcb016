/*
 * Takes over the positive button of an alert dialog once the dialog is shown. Clicks then go to a
 * DialogClickListener built from the dialog, its text input, the activity and a name. AlertDialog
 * buttons only exist after show, which is why this hooks in through OnShowListener.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.renmelio.call369.MainActivity;

public final class DialogShowListener implements DialogInterface.OnShowListener {
  public final MainActivity activity;

  public final AlertDialog dialog;

  public final EditText input;

  public final String name;

  public DialogShowListener(AlertDialog dialog, EditText editText, MainActivity activity, String name) {
    this.activity = activity;
    this.dialog = dialog;
    this.input = editText;
    this.name = name;
  }

  @Override
  public final void onShow(DialogInterface dialogInterface) {
    // Setting the listener on the Button itself bypasses AlertDialog's automatic dismiss, so the
    // dialog stays open unless DialogClickListener closes it.
    this.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
        new DialogClickListener(this.dialog, this.input, this.activity, this.name));
  }
}
