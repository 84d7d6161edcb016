/*
 * Tracks incoming calls through phone-state broadcasts and schedules a callback reminder when a
 * ring goes straight back to IDLE without OFFHOOK. onReceive keeps its correlation data in the
 * private "unanswered_calls" preferences: the previous state, ring time, ambiguous flag, caller
 * number, seen time and the set of numbers with automatic reminders. Each event is judged against
 * the state the previous event recorded. Answering cancels an automatic reminder, and
 * flushAutomaticReminders cancels them all.
 */
package com.renmelio.call369;

import app.ui.CallInfo;
import app.ui.CallerLookup;
import app.ui.AppUtils;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import java.util.Collections;
import java.util.HashSet;

/**
 * Records incoming rings and schedules an optional reminder when a ring
 * ends without the device going through OFFHOOK.
 */
public final class UnansweredCalls extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        // PHONE_STATE only.
        if (!TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())
                || !isReminderEnabled(context)) {
            return;
        }
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        long now = System.currentTimeMillis();
        // Serializes the read-modify-write of the tracking preferences across broadcasts in this
        // process; apply() updates the in-memory values at once, so the next holder of the lock
        // sees them.
        synchronized (UnansweredCalls.class) {
            SharedPreferences prefs = context.getSharedPreferences("unanswered_calls", Context.MODE_PRIVATE);
            String old = prefs.getString("state", TelephonyManager.EXTRA_STATE_IDLE);
            if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
                // The first RINGING event starts a short-lived correlation window.
                // A repeated RINGING callback must not move the deadline.
                if (!TelephonyManager.EXTRA_STATE_RINGING.equals(old)) {
                    // A ring that follows a recorded OFFHOOK arrived during an active call and is
                    // marked ambiguous, which keeps it from qualifying at IDLE.
                    prefs.edit().putLong("ring_at", now)
                            .putBoolean("ambiguous", TelephonyManager.EXTRA_STATE_OFFHOOK.equals(old))
                            .apply();
                }
            } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
                // An answered call cancels its automatic reminder.
                String number = prefs.getString("number", "");
                // Only reminders listed in the automatic set are cancelled; any other reminder for
                // the number stays scheduled.
                if (prefs.getStringSet("automatic", Collections.emptySet()).contains(number)) ReminderReceiver.cancelReminder(context, number);
                prefs.edit().remove("number").remove("ring_at").putBoolean("ambiguous", false).apply();
            } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
                // Clear all tracking keys even for an invalid number.
                String number = prefs.getString("number", "");
                long ringAt = prefs.getLong("ring_at", 0);
                long callerSeenAt = prefs.getLong("seen_at", 0);
                // A missed ring needs previous state RINGING, a ring under three minutes old, a
                // caller seen within 15 s of the ring and no ambiguity; ring at 1,000,000 ms, seen
                // at 1,004,000 and IDLE at 1,060,000 passes (60,000 < 180,000 and 4,000 < 15,000).
                boolean eligible = TelephonyManager.EXTRA_STATE_RINGING.equals(old)
                        && ringAt > 0 && now >= ringAt && now - ringAt < 180000
                        // The caller must have been seen during this same ring; a
                        // stale value from another call cannot qualify this one.
                        && Math.abs(callerSeenAt - ringAt) < 15000
                        && !prefs.getBoolean("ambiguous", false);
                // Cleared before any early return, so a later call cannot reuse this ring's number
                // or time.
                prefs.edit().remove("number").remove("ring_at").putBoolean("ambiguous", false).apply();
                if (!eligible || !AppUtils.isE164(number)) { prefs.edit().putString("state", state).apply(); return; }
                CallInfo info = new CallerLookup(context).lookupCaller(number);
                // Flagged callers and numbers that already have a reminder only get the new state
                // recorded.
                if (!isEligibleCall(info)
                        || ReminderReceiver.loadReminders(context).containsKey(number)) {
                    prefs.edit().putString("state", state).apply();
                    return;
                }
                int[] allowed = {15, 30, 60};
                int delay = context.getSharedPreferences("settings", Context.MODE_PRIVATE).getInt("unanswered_delay", 15);
                // A stored delay other than 15, 30 or 60 minutes falls back to 15; a stored 45
                // becomes 15, and 30 gives a trigger 1,800,000 ms after now.
                if (!java.util.Arrays.asList(allowed[0], allowed[1], allowed[2]).contains(delay)) delay = 15;
                long trigger = now + 60000L * delay;
                try {
                    ReminderReceiver.scheduleReminder(context, number, trigger);
                    // The set from getStringSet is copied before changing it, as SharedPreferences
                    // requires; the number is added only after scheduling succeeds, and a failure
                    // skips it while the state is still saved below.
                    HashSet<String> automatic = new HashSet<>(prefs.getStringSet("automatic", Collections.emptySet()));
                    automatic.add(number);
                    prefs.edit().putStringSet("automatic", automatic).apply();
                } catch (RuntimeException ignored) { }
            } else {
                return;
            }
            prefs.edit().putString("state", state).apply();
        }
    }

    /**
     * Needs both the user setting, off by default, and the READ_PHONE_STATE grant; without either,
     * onReceive ignores every broadcast.
     */
    public static boolean isReminderEnabled(Context context) {
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("unanswered_reminders", false)
                && context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isEligibleCall(CallInfo info) {
        return AppUtils.isE164(info.number) && !info.excluded && !info.isSpam() && !info.isCommunityFlagged()
                && info.verification != 2;
    }

    /**
     * Removes the number without cancelling its reminder, so answering a later call from it no
     * longer cancels that reminder.
     */
    public static void removeAutomatic(Context context, String number) {
        SharedPreferences prefs = context.getSharedPreferences("unanswered_calls", Context.MODE_PRIVATE);
        HashSet<String> automatic = new HashSet<>(prefs.getStringSet("automatic", Collections.emptySet()));
        automatic.remove(number);
        prefs.edit().putStringSet("automatic", automatic).apply();
    }

    public static void flushAutomaticReminders(Context context) {
        // Cancel the automatic reminders, then drop all tracking state.
        for (String number : new HashSet<>(context.getSharedPreferences("unanswered_calls", Context.MODE_PRIVATE).getStringSet("automatic", Collections.emptySet()))) {
            ReminderReceiver.cancelReminder(context, number);
        }
        // clear() removes every key, including the recorded state, so the next broadcast is
        // compared against the default IDLE.
        context.getSharedPreferences("unanswered_calls", Context.MODE_PRIVATE).edit().clear().apply();
    }
}
