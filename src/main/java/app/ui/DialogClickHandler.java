/*
 * Routes one Android dialog button or list click to the action chosen by kind, so one listener
 * class serves several dialogs, with target and value carrying whatever that action needs.
 * Reminder choices go back to ReminderDialogs. Source confirmations are handed to
 * CallApp.threadPool, so their work runs off the calling thread. An update confirmation opens a
 * download link.
 */
package app.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.renmelio.call369.CallApp;
import com.renmelio.call369.MainActivity;
import com.renmelio.call369.R;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

public final class DialogClickHandler implements DialogInterface.OnClickListener {
    // Selects which dialog action this listener performs
    public final int kind;
    /**
     * Object the action works on. Its type depends on kind: ResultConsumer for 0, ReminderDialogs
     * for 1 and 2, MainActivity for 3 and 4, and an Activity otherwise. A mismatch fails with
     * ClassCastException at click time, not at construction.
     */
    public final Object target;
    /**
     * Data for the action, also typed by kind: String for 0 and 2, String[] for 1, ArrayList for
     * 3, SourcesDialogBuilder for 4, and JSONObject otherwise.
     */
    public final Object value;

    public DialogClickHandler(Object target, Object value, int kind) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.kind) {
            case 0:
                passChoiceToConsumer(dialogInterface, i);
                return;
            case 1:
                onNotifyModeChosen(dialogInterface, i);
                return;
            case 2:
                onTimeOptionChosen(dialogInterface, i);
                return;
            case 3:
                onSourcesConfirmed(dialogInterface, i);
                return;
            case 4:
                onSourceSandboxConfirmed(dialogInterface, i);
                return;
            // Every kind other than 0 to 4, including negative ones, lands here.
            default:
                onUpdateConfirmed(dialogInterface, i);
                return;
        }
    }

    private void onSourceSandboxConfirmed(DialogInterface dialogInterface, int i) {
        MainActivity mainActivity = (MainActivity) this.target;
        SourcesDialogBuilder sourceEntry = (SourcesDialogBuilder) this.value;
        // Only queues the work, so the click returns at once and the task runs later on the shared
        // pool.
        CallApp.threadPool.execute(new ActionRunnable2(mainActivity, sourceEntry, 10));
    }

    private void onSourcesConfirmed(DialogInterface dialogInterface, int i) {
        MainActivity mainActivity = (MainActivity) this.target;
        ArrayList arrayList = (ArrayList) this.value;
        CallApp.threadPool.execute(new ImportTask(mainActivity, arrayList, 0));
    }

    private void onTimeOptionChosen(DialogInterface dialogInterface, int i) {
        long timeInMillis;
        ReminderDialogs reminderDialogs = (ReminderDialogs) this.target;
        String number = (String) this.value;
        long currentTimeMillis = System.currentTimeMillis();
        // i is the position of the chosen item: 0 is 15 minutes, 1 is one hour, 3 is tomorrow at
        // 9:00, 4 is a date picker, and any other position, such as 2, is three hours.
        if (i == 4) {
            Calendar today = Calendar.getInstance();
            // The picker opens on today's date. The same Calendar and string go to
            // ReminderDateListener, and this branch returns without scheduling anything.
            DatePickerDialog datePickerDialog = new DatePickerDialog(reminderDialogs.theme.createThemedContext(), 0, new ReminderDateListener(reminderDialogs, today, number), today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
            // 31536000000 ms is 365 × 24 × 3600 × 1000, so dates from today up to one year ahead
            // can be picked.
            datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis() + 31536000000L);
            datePickerDialog.show();
            return;
        }
        if (i == 0) {
            // 900000 ms is 15 minutes; all results are absolute epoch milliseconds.
            timeInMillis = currentTimeMillis + 900000;
        } else {
            if (i == 3) {
                // Tomorrow at 9:00
                Calendar tomorrow = Calendar.getInstance();
                // Chosen at 14:20 on the 3rd, this gives 09:00:00.000 on the 4th, and add rolls
                // over month ends.
                tomorrow.add(Calendar.DAY_OF_MONTH, 1);
                tomorrow.set(Calendar.HOUR_OF_DAY, 9);
                tomorrow.set(Calendar.MINUTE, 0);
                tomorrow.set(Calendar.SECOND, 0);
                tomorrow.set(Calendar.MILLISECOND, 0);
                timeInMillis = tomorrow.getTimeInMillis();
            } else {
                // 3600000 ms is one hour and 10800000 ms is three hours.
                timeInMillis = currentTimeMillis + (i == 1 ? 3600000 : 10800000);
            }
        }
        reminderDialogs.scheduleReminder(number, timeInMillis);
    }

    private void onUpdateConfirmed(DialogInterface dialogInterface, int i) {
        Activity activity = (Activity) this.target;
        JSONObject jsonObject = (JSONObject) this.value;
        try {
            // Any RuntimeException from startActivity, such as no app being able to view the link,
            // is caught and shown as an error dialog instead of crashing.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(jsonObject.optString("downloadUrl"))));
        } catch (RuntimeException e) {
            UpdateChecker.showMessageDialog(activity, R.string.website_update_error);
        }
    }

    private void onNotifyModeChosen(DialogInterface dialogInterface, int i) {
        ReminderDialogs reminderDialogs = (ReminderDialogs) this.target;
        String[] modes = (String[]) this.value;
        // i indexes modes, so the list items must be in the same order as that array. apply
        // updates the in-memory preferences at once and writes to disk later.
        reminderDialogs.prefs.edit().putString("notify_mode", modes[i]).apply();
        dialogInterface.dismiss();
        reminderDialogs.onDone.run();
    }

    /**
     * The click position is ignored and the fixed string in value is handed over. The consumer
     * must be a ResultConsumer whose kind takes a String (3 or above), because kinds 0 to 2 cast
     * their input to List.
     */
    private void passChoiceToConsumer(DialogInterface dialogInterface, int i) {
        ((ResultConsumer) this.target).accept((String) this.value);
    }
}
