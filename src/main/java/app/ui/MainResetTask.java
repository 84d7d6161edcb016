/*
 * Background actions for the main screen, picked by mode. argument carries a table name, a phone
 * number or filter text. Mode 0 clears one database table, or for "all" wipes the tables,
 * greeting, reminders, notifications and blocking settings; both paths then post a refresh to the
 * UI thread. Mode 1 looks up a caller and posts the result to the UI thread. Other modes set the
 * activity's filter and rebuild its content directly.
 */
package app.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import com.renmelio.call369.CallApp;
import com.renmelio.call369.MainActivity;
import com.renmelio.call369.ReminderReceiver;
import com.renmelio.call369.UnansweredCalls;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;

/** Runs a clear, lookup or filter action for the main screen. */
public final class MainResetTask implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public final String argument;

    public MainResetTask(MainActivity activity, String argument, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                // Any value other than "all" is passed through as a single table name.
                if (!argument.equals("all")) {
                    CallApp.getDatabase(activity).clearTable(argument);
                    } else {
                        CallDatabase db = CallApp.getDatabase(activity);
                        SQLiteDatabase writableDatabase = db.getWritableDatabase();
                        // The four clears share one transaction on the writable database.
                        // setTransactionSuccessful is reached only if none of them throws, and the
                        // finally block always ends the transaction.
                        writableDatabase.beginTransaction();
                        try {
                            db.clearTable("directory");
                            db.clearTable("events");
                            db.clearTable("personal");
                            db.clearTable("sms_senders");
                            writableDatabase.setTransactionSuccessful();
                        } finally {
                            writableDatabase.endTransaction();
                        }
                        AppUtils.clearGreeting(activity);
                        UnansweredCalls.flushAutomaticReminders(activity);
                        activity.prefs.edit().putBoolean("unanswered_reminders", false).apply();
                        CallBlockUtils.resetPhoneBlock(activity);
                        // The stored set is copied before iterating, because a set returned by
                        // getStringSet must not be modified, and the same preferences are cleared
                        // just below.
                        for (Iterator iterator = new HashSet<>(activity.getSharedPreferences("reminders", Context.MODE_PRIVATE)
                                .getStringSet("numbers", Collections.EMPTY_SET)).iterator(); iterator.hasNext();) {
                            String number = (String) iterator.next();
                            // Each reminder is cancelled before the preferences holding their
                            // numbers are cleared. In the other order, the numbers would be gone.
                            ReminderReceiver.cancelReminder(activity, number);
                        }
                        activity.getSharedPreferences("reminders", Context.MODE_PRIVATE).edit().clear().apply();
                        activity.getSystemService(NotificationManager.class).cancelAll();
                        // One editor collects all the flag resets and key removals, so a single
                        // apply writes them together.
                        SharedPreferences.Editor editorRemove = activity.prefs.edit().putBoolean("import_block", false).remove("last_dial").putLong("quiet_until", 0L).putLong("pause_until", 0L).putBoolean("schedule_enabled", false).putBoolean("block_international", false).remove("block_prefixes");
                        // Speed-dial slots run from 2 to 9, eight keys from speed_2 to speed_9.
                        for (int i = 2; i <= 9; i++) {
                            editorRemove.remove("speed_" + i);
                        }
                        editorRemove.apply();
                    }
                    // Reached after both the single-table and the "all" path.
                    activity.runOnUiThread(new ActionRunnable3(activity, 3));
                    return;
            }
            case 1: {
                CallInfo info = activity.store.lookupCaller(argument);
                    activity.runOnUiThread(new ContactAction(activity, info, 6));
                    return;
            }
            default: {
                // Runs on whichever thread executes this task; rebuildContent is called directly,
                // not posted.
                activity.filter = argument;
                activity.rebuildContent();
                return;
        }
    }
}
}
