/*
 * Handles clicks in the settings dialogs. A click opens a system document picker, writes
 * preferences, or opens another dialog that uses this same listener with a different action. Spam
 * export takes two steps: action 1 stores the choice and opens a dialog whose save button is
 * action 3, which starts the create-document request. The delay choice works the same way, with
 * action 5 building the list and action 2 saving it. Results return to the activity under request
 * codes 204, 205 and 202.
 */
package app.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.renmelio.call369.MainActivity;
import com.renmelio.call369.UnansweredCalls;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * action picks what a click does: 0 file picker, 1 spam export, 2 delay choice, 3 CSV save, 4 reminders
 * toggle, 5 delay dialog, other values the JSON backup.
 */
public final class SettingsDialogListener implements DialogInterface.OnClickListener {

  public final int action;
  public final MainActivity activity;

  public SettingsDialogListener(MainActivity activity, int action) {
    this.action = action;
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialogInterface, int which) {
    MainActivity a = activity;
    switch (action) {
      case 0: a.openFilePicker(204); break;
      case 1: {
        // Here which is the chosen item index: 1 selects names and 2 selects senders.
        a.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("spam_export_names", which == 1)
            .putBoolean("spam_export_senders", which == 2).apply();
        // Both flags are written on every choice, so an index other than 1 or 2 leaves both false.
        AlertDialog.Builder builder = a.newDialogBuilder().setTitle(AppUtils.localize(a, "spam_export"))
          .setMessage(AppUtils.localize(a, "spam_export_help"))
          .setPositiveButton(AppUtils.localize(a, "save"), new SettingsDialogListener(a, 3));
        DialogHelper.showNegativeDialog(a, "cancel", new Object[0], builder, null);
        break;
      }
      // Here which indexes {15, 30, 60} minutes, in the same order as the case 5 choice list.
      case 2: a.prefs.edit().putInt("unanswered_delay", new int[]{15, 30, 60}[which]).apply();
        // The chosen delay is saved and the dialog closed at once, with no confirm button.
        dialogInterface.dismiss();
        break;
      case 3: {
        try {
          // The suggested file name joins a prefix, the current date as yyyy-MM-dd and .csv;
          // Locale.ROOT keeps the date independent of the device language.
          a.startActivityForResult(new Intent(Intent.ACTION_CREATE_DOCUMENT)
            .addCategory(Intent.CATEGORY_OPENABLE).setType("text/csv").putExtra(Intent.EXTRA_TITLE,
              (a.prefs.getBoolean("spam_export_names", false) ? "Call369-Spam-Names-" : "Call369-Spam-")
              + new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date()) + ".csv"),
            205);
        }
        catch (ActivityNotFoundException e) { a.showToast("no_handler"); }
        break;
      }
      case 4: {
        // Turning reminders on takes one step per click: first the screening role, then
        // READ_PHONE_STATE, and only then is the flag set and notification permission requested.
        // Turning them off flushes the automatic reminders.
        boolean remindersOn = a.prefs.getBoolean("unanswered_reminders", false);
        if (remindersOn) {
          a.prefs.edit().putBoolean("unanswered_reminders", false).apply();
          UnansweredCalls.flushAutomaticReminders(a); a.rebuildContent();
        } else if (!a.isScreeningRoleActive()) {
          a.requestScreeningRole();
        } else if (a.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
          a.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 103);
        } else { a.prefs.edit().putBoolean("unanswered_reminders", true).apply();
          a.requestNotificationPermission(); a.rebuildContent(); }
        break;
      }
      case 5: {
        // Boxed values make Arrays.asList a list of numbers, so indexOf finds the saved delay; any
        // other saved value gives -1 and no item is checked.
        Integer[] delays = {15, 30, 60};
        AlertDialog.Builder builder = a.newDialogBuilder().setTitle(AppUtils.localize(a, "unanswered_delay"))
          .setSingleChoiceItems(new String[]{AppUtils.localize(a, "unanswered_minutes", 15),
            AppUtils.localize(a, "unanswered_minutes", 30),
            AppUtils.localize(a, "unanswered_minutes", 60)}, Arrays.asList(delays)
            .indexOf(a.prefs.getInt("unanswered_delay", 15)), new SettingsDialogListener(a, 2));
        DialogHelper.showNegativeDialog(a, "cancel", new Object[0], builder, null);
        break;
      }
      default: {
        try { a.startActivityForResult(new Intent(Intent.ACTION_CREATE_DOCUMENT)
            .addCategory(Intent.CATEGORY_OPENABLE).setType("application/json")
            .putExtra(Intent.EXTRA_TITLE, "Call369-personal-backup.json"), 202); }
        catch (ActivityNotFoundException e) { a.showToast("no_handler"); }
      }
    }
  }
}
