/*
 * Handles a time picker result in one of three ways chosen by mode. Modes 0 and 1 store the picked
 * time as minutes after midnight in the first slot of the int[] state and show it on the target
 * button as the schedule end or start text. Any other mode sets the picked hour and minute on the
 * Calendar state, clears seconds and milliseconds, and schedules a reminder for the target string
 * at that instant.
 */
package app.ui;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import java.util.Calendar;

public final class TimeSetHandler implements TimePickerDialog.OnTimeSetListener {
    public final int mode;
    public final ReminderDialogs schedule;
    public final Object state;
    public final Object target;

    public TimeSetHandler(ReminderDialogs schedule, Object state, Object target, int mode) {
        this.mode = mode;
        this.schedule = schedule;
        this.state = state;
        this.target = target;
    }

    @Override
    public void onTimeSet(TimePicker view, int hour, int minute) {
        switch (mode) {
            // 7:30, for example, is stored as 7 * 60 + 30 = 450.
            case 0:
                ((int[]) state)[0] = hour * 60 + minute;
                ((ButtonTextView) target).setText(AppUtils.localize(schedule.activity, "schedule_end", schedule.formatTime(((int[]) state)[0])));
                break;
            case 1:
                ((int[]) state)[0] = hour * 60 + minute;
                ((ButtonTextView) target).setText(AppUtils.localize(schedule.activity, "schedule_start", schedule.formatTime(((int[]) state)[0])));
                break;
            // Seconds and milliseconds are zeroed so the reminder fires at the start of the chosen
            // minute; the date already in the Calendar is kept.
            default:
                ((Calendar) state).set(Calendar.HOUR_OF_DAY, hour);
                ((Calendar) state).set(Calendar.MINUTE, minute);
                ((Calendar) state).set(Calendar.SECOND, 0);
                ((Calendar) state).set(Calendar.MILLISECOND, 0);
                schedule.scheduleReminder((String) target, ((Calendar) state).getTimeInMillis());
                break;
        }
    }
}
