/*
 * Runs one action chosen from a caller's details dialog, with action deciding what happens to
 * entry. Direct toggles write a personal field through the app database and then rebuild the
 * activity content. Other actions close the dialog and open a follow-up dialog whose buttons pass
 * the entry to a confirm or block/report listener. The two constructors differ only in argument
 * order.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.widget.TextView;

import com.renmelio.call369.CallApp;
import com.renmelio.call369.MainActivity;

import java.util.Arrays;

public final class DialogAction implements Runnable {
  public final MainActivity activity;
  public final CallInfo entry;
  public final Dialog dialog;
  public final int action;

  public DialogAction(MainActivity a, CallInfo entry, Dialog d, int action) {
    this.action = action;
    this.activity = a;
    this.entry = entry;
    this.dialog = d;
  }

  public DialogAction(MainActivity a, Dialog d, CallInfo entry, int action) {
    this.action = action;
    this.activity = a;
    this.dialog = d;
    this.entry = entry;
  }

  @Override
  public void run() {
    MainActivity a = activity;
    CallInfo entry = this.entry;
    switch (action) {
      case 0: {
        String number = entry.number;
        // When favoriting an entry whose name is known but not stored, the name is saved first so
        // the favorite keeps its label.
        if (!entry.favorite && !entry.name.isEmpty() && CallApp.getDatabase(a).lookup(number).name.isEmpty())
          CallApp.getDatabase(a).updatePersonal(number, "name", entry.name);
        // The write uses the entry's current value, so each run flips the stored flag; the entry
        // object itself is not changed here.
        CallApp.getDatabase(a).updatePersonal(number, "favorite", !entry.favorite);
        a.showToast("saved"); dialog.dismiss(); a.rebuildContent();
        break;
      }
      case 1: {
        dialog.dismiss();
        TextView input = a.createInputField(AppUtils.localize(a, "name"), false);
        // Only a locally saved name is offered for editing; names from contacts or other sources
        // start blank.
        input.setText(entry.source.equals("local") ? entry.name : "");
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
        // ConfirmClickListener kind 0 saves the name; the note dialog below uses kind 1 of the
        // same listener.
        AlertDialog.Builder builder = a.newDialogBuilder().setTitle(AppUtils.localize(a, "save_name")).setView(input)
          .setPositiveButton(AppUtils.localize(a, "save"),
                             new ConfirmClickListener(a, entry, input, 0));
        DialogHelper.showNegativeDialog(a, "cancel", new Object[0], builder, null);
        break;
      }
      case 2: {
        CallApp.getDatabase(a).updatePersonal(entry.number, "allowed", !entry.allowed);
        dialog.dismiss(); a.rebuildContent(); a.showToast("saved");
        break;
      }
      case 3: {
        dialog.dismiss(); a.createReminderScheduler().addReminder(entry.number);
        break;
      }
      case 4: {
        dialog.dismiss();
        // A reported entry is un-reported at once without confirmation and its number resolved
        // again; an unreported one gets a dialog where warn maps to listener kind 2 and block to
        // kind 3.
        boolean removing = entry.reported;
        String number = entry.number;
        if (removing) {
          CallApp.getDatabase(a).updatePersonal(number, "reported", Boolean.FALSE);
          a.rebuildContent(); a.resolveNumber(number);
        }
        else {
          AlertDialog.Builder builder = a.newDialogBuilder().setTitle(AppUtils.localize(a, "report_spam"))
            .setMessage(AppUtils.localize(a, "report_local_explain"))
            .setPositiveButton(AppUtils.localize(a, "report_warn"), new BlockReportClickListener(a, entry, 2))
            .setNeutralButton(AppUtils.localize(a, "report_block"), new BlockReportClickListener(a, entry, 3));
          DialogHelper.showNegativeDialog(a, "cancel", new Object[0], builder, null);
        }
        break;
      }
      case 5: {
        dialog.dismiss();
        TextView input = a.createInputField(AppUtils.localize(a, "note_hint"), false);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        input.setMinLines(3); input.setMaxLines(6); input.setGravity(Gravity.TOP);
        input.setText(entry.note);
        // Notes are limited to 500 characters and prefilled with the current note.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(500)});
        AlertDialog.Builder builder = a.newDialogBuilder().setTitle(AppUtils.localize(a, "note"))
          .setMessage(AppUtils.localize(a, "notes_private")).setView(input)
          .setPositiveButton(AppUtils.localize(a, "save"), new ConfirmClickListener(a, entry, input, 1));
        DialogHelper.showNegativeDialog(a, "cancel", new Object[0], builder, null);
        break;
      }
      case 6: {
        dialog.dismiss();
        String[] tags = MainActivity.tagKeys, labels = new String[5];
        // Only the first five tag keys are offered; if entry.tag is not among them, indexOf gives
        // -1 and no item starts checked.
        for (int i = 0; i < 5; i++) labels[i] = a.tagLabel(tags[i]);
        AlertDialog.Builder builder = a.newDialogBuilder().setTitle(AppUtils.localize(a, "tag"))
          .setSingleChoiceItems(labels, Arrays.asList(tags).indexOf(entry.tag),
                                new BlockReportClickListener(a, entry, 1));
        DialogHelper.showNegativeDialog(a, "cancel", new Object[0], builder, null);
        break;
      }
      default: {
        dialog.dismiss();
        String n = entry.number;
        // Numbers rejected by isInvalidNumber are never blocked and only produce a toast.
        if (AppUtils.isInvalidNumber(n)) { a.showToast("protected_number"); break; }
        // Unblocking applies immediately, while blocking waits for confirmation through
        // BlockReportClickListener kind 0.
        if (entry.blocked) { CallApp.getDatabase(a).updatePersonal(n, "blocked", Boolean.FALSE); a.rebuildContent(); }
        else {
          AlertDialog.Builder builder = a.newDialogBuilder().setTitle(AppUtils.localize(a, "block"))
            .setMessage(AppUtils.formatIsraeliNumber(n) + "\n\n" + AppUtils.localize(a, "block_confirm"))
            .setPositiveButton(AppUtils.localize(a, "block"), new BlockReportClickListener(a, entry, 0));
          DialogHelper.showNegativeDialog(a, "cancel", new Object[0], builder, null);
        }
      }
    }
  }
}
