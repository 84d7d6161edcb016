/*
 * Acts as the second step of a date-then-time picker. It writes the chosen year, month and day
 * into the shared Calendar, then opens a themed TimePickerDialog that starts at that Calendar's
 * hour and minute and follows the device's 24-hour setting. Its TimeSetHandler, in mode 2,
 * receives the same Calendar and key, and the zero-based month matches Calendar.MONTH directly.
 */
package app.ui;

import android.app.TimePickerDialog;
import android.text.format.DateFormat;
import android.widget.DatePicker;

import java.util.Calendar;

public final class ReminderDateListener implements android.app.DatePickerDialog.OnDateSetListener {
    public final ReminderDialogs owner;
    public final Calendar calendar;

    public ReminderDateListener(ReminderDialogs owner, Calendar calendar, String key) {
        this.owner = owner;
        this.calendar = calendar;
        this.key = key;
    }

    public final String key;

    @Override
    public final void onDateSet(DatePicker view, int year, int month, int day) {
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        new TimePickerDialog(owner.theme.createThemedContext(), 0,new TimeSetHandler(owner, calendar, key, 2), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), DateFormat.is24HourFormat(owner.activity)).show();
    }
}
