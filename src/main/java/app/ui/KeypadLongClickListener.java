package app.ui;

import android.app.AlertDialog;
import android.view.View;

import com.renmelio.call369.CallApp;
import com.renmelio.call369.MainActivity;

/** Executes the long-press action assigned to a dial pad key. */
public final class KeypadLongClickListener implements View.OnLongClickListener {
  public final DialpadDialog dialer;
  public final String key;
  public final MainActivity activity;
  public final ThemeViews host;
  public final ResultConsumer callback;

  public KeypadLongClickListener(
      DialpadDialog dialer,
      String key,
      MainActivity activity,
      ThemeViews host,
      ResultConsumer callback) {
    this.dialer = dialer;
    this.key = key;
    this.activity = activity;
    this.host = host;
    this.callback = callback;
  }

  @Override
  public boolean onLongClick(View v) {
    if (key.equals("\u232b")) {
      dialer.numberField.setText("");
    } else if (key.equals("0")) {
      dialer.applyKey("+");
    } else if (key.matches("[2-9]")) {
      // The speed-dial number is read from the dialogs' preferences, so the slot data comes from
      // the same place editSpeedDial writes.
      OptionalTask task = new OptionalTask(0);
      ReminderDialogs dialogs = new ReminderDialogs(activity, host, task);
      // The key is a single digit from 2 to 9 here, so parseInt cannot fail, and the digit is also
      // the slot index.
      int slot = Integer.parseInt(key);
      String number = CallBlockUtils.getSpeedDial(dialogs.prefs, slot);
      if (number.isEmpty()) {
        // No number assigned yet: go straight to the assignment.
        dialogs.editSpeedDial(slot);
        return true;
      }
      AlertDialog.Builder builder =
          new ThemedAlertBuilder(host)
              .setTitle(AppUtils.localize(activity, "speed_key", slot))
              .setMessage(
                  CallApp.getDatabase(activity).lookup(number).displayName()
                      + "\n"
                      + AppUtils.formatIsraeliNumber(number)
                      + "\n\n"
                      + AppUtils.localize(activity, "speed_confirm"));
      String phoneApp = AppUtils.localize(activity, "phone_app");
      // The positive button passes the number and 0 to DialogClickHandler with the caller's
      // callback. The neutral button reopens the assignment for this slot.
      AlertDialog.Builder withButtons =
          builder
              .setPositiveButton(phoneApp, new DialogClickHandler(callback, number, 0))
              .setNeutralButton(
                  AppUtils.localize(activity, "change_assignment"),
                  new IndexClickListener(dialogs, slot));
      DialogHelper.showNegativeDialog(activity, "cancel", new Object[0], withButtons, null);
    } else {
      return false;
    }
    return true;
  }
}
