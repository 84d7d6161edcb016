/*
 * Keeps call-back reminders for phone numbers as alarms and posts a notification when one fires.
 * State lives in the reminders preferences: the numbers string set, plus an at:<number> time in
 * epoch milliseconds for each number. Every alarm uses the PendingIntent from
 * createReminderIntent, so a given number always maps to the same alarm. scheduleReminder,
 * cancelReminder and onReceive keep the set and the times in step. A boot or package-update
 * broadcast re-arms everything through rescheduleReminders and also re-registers the spam update
 * job.
 */
package com.renmelio.call369;

import app.ui.AppUtils;
import app.ui.CallBlockUtils;
import app.ui.CallInfo;
import app.ui.CallerLookup;
import app.ui.EntryValueToLong;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ReminderReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        // Boot and package-replaced broadcasts carry no number; they re-arm all stored reminders
        // and the spam update job instead.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())
                || Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction())) {
            rescheduleReminders(context);
            SpamUpdateService.scheduleSpamUpdates(context);
            return;
        }
        Context localized = CallBlockUtils.createLocalizedContext(context);
        String number = intent.getStringExtra("number");
        // An alarm for a number that is not E.164, or is no longer in the set, is ignored, so a
        // stale alarm after cancellation does nothing.
        if (!AppUtils.isE164(number)
                || !localized.getSharedPreferences("reminders", Context.MODE_PRIVATE)
                        .getStringSet("numbers", Collections.emptySet()).contains(number)) {
            return;
        }
        // A number listed as automatic is cancelled when reminders are off or its CallerLookup
        // result is no longer eligible; numbers not in that list skip this check.
        if (localized.getSharedPreferences("unanswered_calls", Context.MODE_PRIVATE)
                .getStringSet("automatic", Collections.emptySet()).contains(number)
                && (!UnansweredCalls.isReminderEnabled(localized)
                || !UnansweredCalls.isEligibleCall(
                        new CallerLookup(localized).lookupCaller(number)))) {
            cancelReminder(localized, number);
            return;
        }
        long reminderAt = localized.getSharedPreferences("reminders", Context.MODE_PRIVATE)
                .getLong("at:" + number, 0L);
        // If the stored time is more than 1 s ahead, the alarm is re-armed for that time instead
        // of notifying. A missing time reads as 0 and notifies at once.
        if (reminderAt > System.currentTimeMillis() + 1_000L) {
            localized.getSystemService(AlarmManager.class).setAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP, reminderAt, createReminderIntent(localized, number));
            return;
        }
        NotificationManager manager = localized.getSystemService(NotificationManager.class);
        // When notifications are blocked, or POST_NOTIFICATIONS is missing on API 33+, this
        // returns before the number is removed, so the reminder stays in the set.
        if (!manager.areNotificationsEnabled()
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && localized.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
                        != PackageManager.PERMISSION_GRANTED)) {
            return;
        }
        // Creating a channel that already exists only updates its name, so this can run on every
        // firing. A channel the user has blocked then stops the notification.
        manager.createNotificationChannel(new NotificationChannel("reminders",
                AppUtils.localize(localized, "remind"), NotificationManager.IMPORTANCE_DEFAULT));
        NotificationChannel channel = manager.getNotificationChannel("reminders");
        if (channel != null
                && channel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
            return;
        }
        // requestCode is 0 for every number, but the call369:<number> data URI makes each
        // PendingIntent distinct, and FLAG_UPDATE_CURRENT refreshes its extras.
        PendingIntent openCall = PendingIntent.getActivity(localized, 0,
                new Intent(localized, MainActivity.class)
                        .setData(Uri.fromParts("call369", number, null))
                        .putExtra("number", number),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        CallInfo sender = CallApp.getDatabase(localized).lookup(number);
        // The notification id is number.hashCode(), the same id that cancelReminder cancels.
        manager.notify(number.hashCode(),
                new Notification.Builder(localized, "reminders")
                        .setSmallIcon(R.drawable.logo_foreground)
                        .setContentTitle(AppUtils.localize(localized, "call_back"))
                        .setContentText(sender.displayName())
                        .setVisibility(Notification.VISIBILITY_PRIVATE)
                        .setContentIntent(openCall)
                        .setAutoCancel(true)
                        .build());
        // After notifying, the number leaves the automatic list and the reminder store, so each
        // reminder fires once.
        UnansweredCalls.removeAutomatic(localized, number);
        // Sets returned by getStringSet must not be modified, so a copy is edited and written
        // back.
        Set<String> remainingReminders = new HashSet<>(localized
                .getSharedPreferences("reminders", Context.MODE_PRIVATE)
                .getStringSet("numbers", Collections.emptySet()));
        remainingReminders.remove(number);
        localized.getSharedPreferences("reminders", Context.MODE_PRIVATE).edit()
                .putStringSet("numbers", remainingReminders)
                .remove("at:" + number)
                .apply();
    }

    public static void scheduleReminder(Context context, String number, long reminderAt) {
        // Only E.164 numbers and times strictly in the future and at most 366 days ahead are
        // accepted; anything else throws IllegalArgumentException.
        if (!AppUtils.isE164(number) || reminderAt <= System.currentTimeMillis()
                || reminderAt > System.currentTimeMillis() + 366L * 24 * 60 * 60 * 1000) {
            throw new IllegalArgumentException();
        }
        UnansweredCalls.removeAutomatic(context, number);
        Set<String> active = new HashSet<>(context
                .getSharedPreferences("reminders", Context.MODE_PRIVATE)
                .getStringSet("numbers", Collections.emptySet()));
        // Example: with 100 entries, a new number throws IllegalStateException, but a number
        // already in the set is simply moved to the new time.
        if (!active.contains(number) && active.size() >= 100) {
            throw new IllegalStateException();
        }
        active.add(number);
        // Setting an alarm with the same PendingIntent replaces any earlier alarm for this number.
        context.getSystemService(AlarmManager.class).setAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP, reminderAt, createReminderIntent(context, number));
        context.getSharedPreferences("reminders", Context.MODE_PRIVATE).edit()
                .putStringSet("numbers", active)
                .putLong("at:" + number, reminderAt)
                .apply();
    }

    public static void cancelReminder(Context context, String number) {
        UnansweredCalls.removeAutomatic(context, number);
        context.getSystemService(AlarmManager.class)
                .cancel(createReminderIntent(context, number));
        Set<String> remainingReminders = new HashSet<>(context
                .getSharedPreferences("reminders", Context.MODE_PRIVATE)
                .getStringSet("numbers", Collections.emptySet()));
        remainingReminders.remove(number);
        context.getSharedPreferences("reminders", Context.MODE_PRIVATE).edit()
                .putStringSet("numbers", remainingReminders)
                .remove("at:" + number)
                .apply();
        // Also removes a notification already posted for this number.
        context.getSystemService(NotificationManager.class).cancel(number.hashCode());
    }

    /**
     * Returns numbers in ascending order of the key EntryValueToLong extracts; a number with no
     * stored time gets 0.
     */
    public static LinkedHashMap<String, Long> loadReminders(Context context) {
        List<Map.Entry<String, Long>> reminders = new ArrayList<>();
        for (String number : context.getSharedPreferences("reminders", Context.MODE_PRIVATE)
                .getStringSet("numbers", Collections.emptySet())) {
            reminders.add(new AbstractMap.SimpleEntry<>(number,
                    context.getSharedPreferences("reminders", Context.MODE_PRIVATE)
                            .getLong("at:" + number, 0L)));
        }
        reminders.sort(Comparator.comparingLong(new EntryValueToLong()));
        LinkedHashMap<String, Long> ordered = new LinkedHashMap<>();
        for (Map.Entry<String, Long> reminder : reminders) {
            ordered.put(reminder.getKey(), reminder.getValue());
        }
        return ordered;
    }

    public static void rescheduleReminders(Context context) {
        long now = System.currentTimeMillis();
        for (Map.Entry<String, Long> entry : loadReminders(context).entrySet()) {
            long reminderAt = entry.getValue();
            // Example: a reminder 30 hours overdue is cancelled, and one 3 hours overdue is armed
            // for about 1 s from now.
            if (reminderAt > 0 && reminderAt < now - 24 * 60 * 60 * 1000) {
                cancelReminder(context, entry.getKey());
                continue;
            }
            if (reminderAt == 0) {
                // A number with no stored time is given one 60 s from now and that time is saved,
                // so later reads agree with the alarm.
                reminderAt = now + 60_000;
                context.getSharedPreferences("reminders", Context.MODE_PRIVATE).edit()
                        .putLong("at:" + entry.getKey(), reminderAt).apply();
            }
            context.getSystemService(AlarmManager.class).setAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP, Math.max(reminderAt, now + 1_000),
                    createReminderIntent(context, entry.getKey()));
        }
    }

    public static PendingIntent createReminderIntent(Context context, String number) {
        // Alarm matching compares the component and the data URI but not the extras, so
        // cancelReminder can cancel with a freshly built intent.
        return PendingIntent.getBroadcast(context, 0,
                new Intent(context, ReminderReceiver.class)
                        .setData(Uri.fromParts("call369", number, null))
                        .putExtra("number", number),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
