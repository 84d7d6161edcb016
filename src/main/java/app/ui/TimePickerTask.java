/*
 * Shows a themed TimePickerDialog preset from time[0], which is split into an hour of time[0] / 60
 * and a minute of time[0] % 60; for example, 545 opens at 9:05. The clock format follows the
 * activity's 24-hour setting. The mode only changes the code given to TimeSetHandler: mode 0
 * passes 1, and any other mode passes 0.
 */
package app.ui;

import android.app.TimePickerDialog;
import android.text.format.DateFormat;

public final class TimePickerTask implements Runnable
{
    public final int mode;
    public final ReminderDialogs owner;
    public final int[] time;
    public final ButtonTextView callback;

    public TimePickerTask(ReminderDialogs owner, int[] time, ButtonTextView
            callback, int mode)
    {
        this.mode = mode;
        this.owner = owner;
        this.time = time;
        this.callback = callback;
    }

    @Override
    public final void run()
    {
        switch (mode)
        {
        case 0:
            new TimePickerDialog(owner.theme.createThemedContext(), 0, new
                    TimeSetHandler(owner, time, callback, 1), time[0]
                    / 60, time[0] % 60, DateFormat.is24HourFormat(owner
                    .activity)).show();
            break;
        default:
            new TimePickerDialog(owner.theme.createThemedContext(), 0, new
                    TimeSetHandler(owner, time, callback, 0), time[0]
                    / 60, time[0] % 60, DateFormat.is24HourFormat(owner.
                    activity)).show();
            break;
        }
    }
}
