package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.renmelio.call369.CallApp;
import com.renmelio.call369.MainActivity;
import com.renmelio.call369.ReminderReceiver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

/**
 * Hosts the bottom sheets and dialogs of the main screen for call-back reminders, speed dial and
 * the settings sheets. onDone runs after every change, so the screen can show it.
 */
public final class ReminderDialogs {
    public final MainActivity activity;
    public final ThemeViews theme;
    /** The "settings" preferences, which also hold the speed-dial slots. */
    public final SharedPreferences prefs;
    public final Runnable onDone;

    public ReminderDialogs(MainActivity activity, ThemeViews theme, Runnable onDone) {
        this.activity = activity;
        this.theme = theme;
        this.onDone = onDone;
        this.prefs = activity.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /** A padded column with the localized title and subtitle; callers append rows and buttons. */
    public LinearLayout createDialogLayout(String titleKey, String subtitleKey) {
        return createSheet(AppUtils.localize(activity, titleKey), AppUtils.localize(activity, subtitleKey));
    }

    private LinearLayout createSheet(String title, String subtitle) {
        LinearLayout content = theme.createColumn();
        content.setLayoutDirection(activity.getResources().getConfiguration().getLayoutDirection());
        content.setPadding(theme.dp(22), theme.dp(20), theme.dp(22), theme.dp(24));
        DialogHelper.addRow(content, theme.createText(title, 22, theme.accentColor, true), theme, 8);
        content.addView(theme.createText(subtitle, 13, theme.onAccentColor, false));
        content.addView(theme.createSpacer(16));
        return content;
    }

    /** A bottom sheet that scrolls the content; it is built before the rows, so buttons can close it. */
    public Dialog createDialog(LinearLayout content) {
        return DialogHelper.createSheet(activity, theme, content);
    }

    /** Shows the sheet at full width; once laid out, ActionRunnable2 kind 2 caps it at 88% height. */
    public void showDialog(Dialog dialog) {
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.getDecorView().post(new ActionRunnable2(this, window, 2));
        }
    }

    public EditText createInputField(String hint, boolean phone) {
        return activity.createInputField(hint, phone);
    }

    /** Minutes since midnight as a time of day in the device's 12- or 24-hour format. */
    public String formatTime(int minutesOfDay) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, minutesOfDay / 60);
        calendar.set(Calendar.MINUTE, minutesOfDay % 60);
        return android.text.format.DateFormat.getTimeFormat(activity).format(calendar.getTime());
    }

    /** Lists the scheduled reminders, each with change-time and cancel buttons. */
    public void showReminders() {
        LinearLayout content = createDialogLayout("reminders", "reminders_count");
        Dialog dialog = createDialog(content);
        Map<String, Long> reminders = ReminderReceiver.loadReminders(activity);
        if (reminders.isEmpty()) {
            DialogHelper.addRow(content, theme.createText(AppUtils.localize(activity, "no_reminders"), 15, theme.onAccentColor, false), theme, 14);
        }
        for (Map.Entry<String, Long> reminder : reminders.entrySet()) {
            addReminderCard(content, dialog, reminder.getKey(), reminder.getValue());
        }
        content.addView(theme.createButton(AppUtils.localize(activity, "close"), false, new DispatchRunnable(dialog, 3)));
        showDialog(dialog);
    }

    // A stored time of 0 comes from an older version, which kept no time.
    private void addReminderCard(LinearLayout content, Dialog dialog, String number, long at) {
        LinearLayout card = theme.createCard();
        DialogHelper.addRow(card, theme.createText(CallApp.getDatabase(activity).lookup(number).displayName(), 17, theme.accentColor, true), theme, 4);
        DialogHelper.addRow(card, theme.createText(at == 0 ? AppUtils.localize(activity, "legacy_reminder") : DateUtils.formatDateTime(activity, at, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME), 13, theme.onAccentColor, false), theme, 10);
        card.addView(theme.createButton(AppUtils.localize(activity, "change_time"), false, new ReminderRunnable(this, dialog, number)));
        card.addView(theme.createSpacer(7));
        card.addView(theme.createButton(AppUtils.localize(activity, "cancel"), false, new ReminderRunnable(this, number, dialog)));
        content.addView(card);
    }

    /** A number that already has a reminder shows it first; otherwise the time options open. */
    public void addReminder(String number) {
        Long at = ReminderReceiver.loadReminders(activity).get(number);
        if (at == null) {
            showTimeOptions(number);
            return;
        }
        LinearLayout content = createDialogLayout("remind", "reminder_set");
        Dialog dialog = createDialog(content);
        addReminderCard(content, dialog, number, at);
        content.addView(theme.createButton(AppUtils.localize(activity, "close"), false, new DispatchRunnable(dialog, 3)));
        showDialog(dialog);
    }

    /** The item order is the one DialogClickHandler kind 2 reads: 15 min, 1 h, 3 h, tomorrow, custom. */
    public void showTimeOptions(String number) {
        String[] items = {
            AppUtils.localize(activity, "remind_15"),
            AppUtils.localize(activity, "remind_hour"),
            AppUtils.localize(activity, "remind_3hours"),
            AppUtils.localize(activity, "remind_tomorrow"),
            AppUtils.localize(activity, "remind_custom")
        };
        DialogHelper.showNegativeDialog(activity, "cancel", new Object[0], new ThemedAlertBuilder(theme).setTitle(AppUtils.localize(activity, "reminder_timing")).setItems(items, new DialogClickHandler(this, number, 2)), null);
    }

    /** Asks to confirm the reminder time; ReminderSaveListener then schedules it and runs onDone. */
    public void scheduleReminder(String number, long atMillis) {
        if (atMillis <= System.currentTimeMillis()) {
            Toast.makeText(activity, AppUtils.localize(activity, "future_time"), Toast.LENGTH_SHORT).show();
            return;
        }
        DialogHelper.showNegativeDialog(activity, "cancel", new Object[0], new ThemedAlertBuilder(theme).setTitle(AppUtils.localize(activity, "remind")).setMessage(CallApp.getDatabase(activity).lookup(number).displayName() + "\n" + DateUtils.formatDateTime(activity, atMillis, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME)).setPositiveButton(AppUtils.localize(activity, "save"), new ReminderSaveListener(this, number, atMillis)), null);
    }

    /** Re-opens the reminders list after a reminder was cancelled and its sheet dismissed. */
    public void refresh() {
        showReminders();
    }

    /** Sheet to assign a number, or a favourite, to speed-dial key slot (2 to 9), or to clear it. */
    public void editSpeedDial(int slot) {
        LinearLayout content = createSheet(AppUtils.localize(activity, "speed_key", slot), AppUtils.localize(activity, "speed_assign_sub"));
        Dialog dialog = createDialog(content);
        EditText input = createInputField(AppUtils.localize(activity, "number"), true);
        input.setText(CallBlockUtils.getSpeedDial(prefs, slot));
        content.addView(input);
        content.addView(theme.createSpacer(14));
        ArrayList<CallInfo> favorites = CallApp.getDatabase(activity).listByFlag("favorite");
        if (!favorites.isEmpty()) {
            DialogHelper.addRow(content, theme.createText(AppUtils.localize(activity, "speed_favorites"), 15, theme.accentColor, true), theme, 8);
            for (CallInfo favorite : favorites) {
                content.addView(theme.createButton(favorite.displayName(), false, new ActionRunnable2(input, favorite, 1)));
                content.addView(theme.createSpacer(7));
            }
            content.addView(theme.createSpacer(7));
        }
        content.addView(theme.createButton(AppUtils.localize(activity, "save"), true, new DialogActionTask(this, input, slot, dialog, 0)));
        content.addView(theme.createSpacer(7));
        content.addView(theme.createButton(AppUtils.localize(activity, "clear_assignment"), false, new DismissDialogTask(this, slot, dialog)));
        content.addView(theme.createSpacer(7));
        content.addView(theme.createButton(AppUtils.localize(activity, "cancel"), false, new DispatchRunnable(dialog, 3)));
        showDialog(dialog);
    }
}
