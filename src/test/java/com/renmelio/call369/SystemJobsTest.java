/*
 * Robolectric tests that drive the entry points the system starts: application start, the call
 * screening service, the caller card, notification intents into MainActivity, phone-state and boot
 * broadcasts, reminder alarms and the community list job. They also pin the pure rules those paths
 * use: quiet schedule, block reasons and number handling. Background work is flushed with drain(),
 * and screen() issues incoming calls, so assertions see both pool results and what those results
 * posted to the main looper. Two tests fetch the list from the local server that Stubs starts.
 */
package com.renmelio.call369;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.telecom.Call;
import android.telecom.CallScreeningService;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ui.AppUtils;
import app.ui.CallBlockUtils;
import app.ui.CallInfo;
import app.ui.Snapshot;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.CallDetailsBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The jobs the system starts, and the rules they rest on: quiet schedule, block reasons, list signature, numbers. */
@RunWith(RobolectricTestRunner.class)
public class SystemJobsTest {
    /**
     * One-number list, written to disk to seed a local list and to check later that a refused
     * download leaves the file untouched.
     */
    private static final String LIST = "{\"version\":1,\"date\":\"2024-01-01\",\"numbers\":[\"+12025550143\"]}";
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void freshState() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Mode 0 is Context.MODE_PRIVATE; every test reads and writes this same "settings" file.
        prefs = app.getSharedPreferences("settings", 0);
        // The signature test runs in a plain application of its own sandbox; it must not load CallBlockUtils here.
        if (app instanceof CallApp) AppState.reset();
    }

    @Test
    public void appStartSchedulesListJobAndWarmsList() throws Exception {
        // With auto update on, start is expected to schedule job 36909.
        prefs.edit().putBoolean("spam_auto_update", true).commit();
        File list = new File(app.getFilesDir(), "community-list.json");
        Files.writeString(list.toPath(), LIST);
        // Calling onCreate again on the sandbox application reruns startup with the preferences
        // just set.
        app.onCreate();
        drain(CallApp.threadPool, 2);
        assertNotNull(app.getSystemService(JobScheduler.class).getPendingJob(36909));
        // The file is deleted before the lookup, so the number can only be found if start already
        // loaded the list.
        assertTrue(list.delete());
        assertTrue(CallBlockUtils.loadCommunityList(app).flags.contains("+12025550143"));
    }

    @Test
    public void blockedNumberIsRejectedLoggedAndNotified() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        CallApp.getDatabase(app).updatePersonal("+972501112233", "blocked", true);
        CallScreeningService.CallResponse response = screen("+972501112233");
        // A personal block both rejects and disallows the call.
        assertTrue(response.getRejectCall() && response.getDisallowCall());
        assertEquals(List.of("blocked reason_personal"), events("+972501112233"));
        Notification note = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("blocked_calls", note.getChannelId());
        // Expected text: the formatted number, a middle dot, then the localized event label.
        assertEquals("+972 50 111 2233 · " + AppUtils.localize(app, "blocked_event"), note.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void screeningFollowsProtectionLevelPauseAndQuietHour() throws Exception {
        String personal = "+972501112233", directory = "+972502223344";
        CallApp.getDatabase(app).updatePersonal(personal, "blocked", true);
        CallInfo spam = new CallInfo(directory);
        spam.name = "Spam Co";
        spam.category = "spam";
        CallApp.getDatabase(app).saveDirectory(new ArrayList<>(List.of(spam)));
        // Levels as the protection dialog writes them: warn = blocking off, personal, directory = import_block.
        prefs.edit().putBoolean("blocking", false).commit();
        // With blocking off, even a personally blocked number is let through.
        assertFalse(screen(personal).getRejectCall());
        prefs.edit().putBoolean("blocking", true).putBoolean("import_block", false).commit();
        // Directory spam is rejected only once import_block is also on.
        assertFalse(screen(directory).getRejectCall());
        prefs.edit().putBoolean("import_block", true).commit();
        assertTrue(screen(directory).getRejectCall());
        // A pause one minute in the future stops the personal block that rejected before.
        prefs.edit().putLong("pause_until", System.currentTimeMillis() + 60_000).commit();
        assertFalse(screen(personal).getRejectCall());
        prefs.edit().remove("pause_until").putLong("quiet_until", System.currentTimeMillis() + 60_000).commit();
        CallScreeningService.CallResponse quiet = screen("+972503334455");
        // During quiet time an unknown number is silenced but not rejected, and is logged with
        // reason_quiet.
        assertTrue(quiet.getSilenceCall() && !quiet.getRejectCall());
        assertEquals(List.of("silenced reason_quiet"), events("+972503334455"));
    }

    @Test
    public void callerCardShowsCallerAndClosesAfter8500Ms() {
        // The extras drive the texts checked below: contact name, contact source, community match
        // and network verification.
        Intent intent = new Intent(app, CallerActivity.class).putExtra("number", "+972521234567").putExtra("name", "Dana")
                .putExtra("source", "contacts").putExtra("community_listed", true).putExtra("verification", 1);
        CallerActivity card = Robolectric.buildActivity(CallerActivity.class, intent).setup().get();
        assertTrue(texts(card.getWindow().getDecorView()).containsAll(List.of("Dana", "+972 52 123 4567",
                AppUtils.localize(card, "contact_source"), AppUtils.localize(card, "community_match"), AppUtils.localize(card, "network_passed"))));
        // idleFor advances the main looper clock. At 8400 ms the card is still open; by 8600 ms it
        // is finishing, which brackets the 8500 ms close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(8400));
        assertFalse(card.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(card.isFinishing());
    }

    @Test
    public void notificationIntentsOpenCardReminderTimesAndReplies() throws Exception {
        prefs.edit().putBoolean("intro", true).commit();
        String n = "+972521234567";
        // A call369: URI with the number opens a dialog whose lookup runs on the pool, hence the
        // drain before reading it.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)
                .setData(Uri.fromParts("call369", n, null)).putExtra("number", n)).setup();
        drain(CallApp.threadPool, 2);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("+972 52 123 4567"));
        // newIntent delivers the reminder scheme to the running activity, which should show the
        // reminder timing choice.
        main.newIntent(new Intent(app, MainActivity.class).setData(Uri.fromParts("call369-reminder", n, null)).putExtra("reminder_number", n));
        assertTrue(texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).contains(AppUtils.localize(app, "reminder_timing")));
        main.newIntent(new Intent(app, MainActivity.class).setData(Uri.fromParts("call369-reply", n, null)).putExtra("reply_number", n));
        assertTrue(texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).contains(AppUtils.localize(app, "quick_reply")));
        // The first quick reply item should be the localized sms_busy text.
        assertEquals(AppUtils.localize(app, "sms_busy"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[0].toString());
    }

    @Test
    public void unansweredRingSchedulesCallBackReminder() throws Exception {
        prefs.edit().putBoolean("unanswered_reminders", true).commit();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        String n = "+972504445566";
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        screen(n);
        // Captured before the idle broadcast, so the reminder must fall in [idleAt + 900000,
        // idleAt + 960000) ms, which is 15 to 16 minutes later.
        long idleAt = System.currentTimeMillis();
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        long at = ReminderReceiver.loadReminders(app).get(n);
        assertTrue(at >= idleAt + 15 * 60_000 && at < idleAt + 16 * 60_000);
        // The stored time and the armed alarm must match exactly.
        assertEquals(at, shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void reminderAlarmNotifiesAndBootRearmsRemindersAndListJob() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        String n = "+972505556677";
        ReminderReceiver.scheduleReminder(app, n, System.currentTimeMillis() + 500);
        // Sending the PendingIntent fires the reminder at once, without waiting the 500 ms.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        idle();
        // The reminder notification uses the number's hashCode as its id.
        Notification note = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(n.hashCode());
        assertEquals(AppUtils.localize(app, "call_back"), note.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertTrue(ReminderReceiver.loadReminders(app).isEmpty());

        long at = System.currentTimeMillis() + 3_600_000;
        ReminderReceiver.scheduleReminder(app, n, at);
        // Cancelling the alarm leaves the reminder only in storage, so only the boot path can arm
        // it again.
        alarms.cancel(ReminderReceiver.createReminderIntent(app, n));
        prefs.edit().putBoolean("spam_auto_update", true).commit();
        // setPackage makes the boot broadcast explicit, so it reaches the app's own receiver.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        idle();
        // Boot must rearm the stored reminder at its original time and, with auto update on,
        // schedule the list job again.
        assertEquals(at, shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);
        assertNotNull(app.getSystemService(JobScheduler.class).getPendingJob(36909));
    }

    @Test
    public void listJobDownloadsVerifiedListFromStandIn() throws Exception {
        Stubs.start();
        prefs.edit().putBoolean("spam_auto_update", true).commit();
        SpamUpdateService service = Robolectric.buildService(SpamUpdateService.class).create().get();
        // true means the job goes on asynchronously; updateTask is the future to wait on, for at
        // most 30 s.
        assertTrue(service.onStartJob(null));
        service.updateTask.get(30, TimeUnit.SECONDS);
        // Finished without a reschedule request marks the run as a success.
        assertTrue(shadowOf(service).getIsJobFinished() && !shadowOf(service).getIsRescheduleNeeded());
        Snapshot list = CallBlockUtils.loadCommunityList(app);
        // 3 is the version the local server's list carries, replacing no list at all.
        assertEquals(3, list.latest);
        assertTrue(list.flags.containsAll(List.of("+12025550143", "+13105550178", "+972521234567", "+4930123456789")));
        // The defaults are chosen so a missing key fails: 0 fails "> 0", and true fails the
        // negated failure flag.
        assertTrue(prefs.getLong("spam_update_success", 0) > 0 && !prefs.getBoolean("spam_update_failed", true));
    }

    /** The list address is read once per sandbox: an instrumented package of its own gives this test a fresh sandbox. */
    @Test
    @Config(application = Application.class, instrumentedPackages = "com.renmelio.call369.signaturetest")
    public void listWithBadSignatureIsRefusedAndOldListKept() throws Exception {
        Stubs.start();
        // The list address comes from a system property, which the finally block restores for
        // later tests.
        String url = System.getProperty("call369.community.url");
        // The list is then the stand-in's signature file, which its signature does not sign.
        System.setProperty("call369.community.url", url + ".sig?list=");
        try {
            File file = new File(app.getFilesDir(), "community-list.json");
            Files.writeString(file.toPath(), LIST);
            // The snapshot held before the job; assertSame below requires this very object to stay
            // cached, not a reload.
            Snapshot old = CallBlockUtils.loadCommunityList(app);
            prefs.edit().putBoolean("spam_auto_update", true).commit();
            SpamUpdateService service = Robolectric.buildService(SpamUpdateService.class).create().get();
            assertTrue(service.onStartJob(null));
            service.updateTask.get(30, TimeUnit.SECONDS);
            // A refused signature marks the update as failed and asks the scheduler to retry.
            assertTrue(prefs.getBoolean("spam_update_failed", false) && shadowOf(service).getIsRescheduleNeeded());
            assertSame(old, CallBlockUtils.loadCommunityList(app));
            // The file on disk keeps the old list byte for byte.
            assertEquals(LIST, Files.readString(file.toPath()));
        } finally {
            System.setProperty("call369.community.url", url);
        }
    }

    @Test
    public void quietScheduleWindowsDaysAndMidnight() {
        // 2024-01-01 is a Monday; day bit 0 = Monday.
        prefs.edit().putBoolean("schedule_enabled", true).putInt("schedule_days", 1).putInt("schedule_start", 540).putInt("schedule_end", 1020).commit();
        // Bit mask 1 enables Monday only; 540 and 1020 are minutes after midnight, 09:00 and
        // 17:00. Monday 10:00 is inside, 17:00 is outside (end excluded), and Tuesday is not
        // enabled.
        assertTrue(CallBlockUtils.isInBlockSchedule(prefs, at(1, 10, 0)));
        assertFalse(CallBlockUtils.isInBlockSchedule(prefs, at(1, 17, 0)));
        assertFalse(CallBlockUtils.isInBlockSchedule(prefs, at(2, 10, 0)));
        // 1320 to 420 is 22:00 to 07:00, a window that crosses midnight.
        prefs.edit().putInt("schedule_start", 1320).putInt("schedule_end", 420).commit();
        assertTrue(CallBlockUtils.isInBlockSchedule(prefs, at(1, 23, 0)));
        // Tuesday 06:59 counts because the window started on Monday, an enabled day, even though
        // Tuesday's bit is clear.
        assertTrue(CallBlockUtils.isInBlockSchedule(prefs, at(2, 6, 59)));
        // Monday 06:00 is the tail of Sunday's window, and Sunday is not enabled.
        assertFalse(CallBlockUtils.isInBlockSchedule(prefs, at(1, 6, 0)));
        assertFalse(CallBlockUtils.isInBlockSchedule(prefs, at(2, 23, 0)));
        prefs.edit().putBoolean("schedule_enabled", false).commit();
        // Turning the schedule off overrides any matching window.
        assertFalse(CallBlockUtils.isInBlockSchedule(prefs, at(1, 23, 0)));
    }

    @Test
    public void blockReasonsAndTheirExemptions() {
        CallInfo info = new CallInfo("+12025550143");
        info.blocked = true;
        // Personal block gives reason_personal. A false second argument or a true last argument
        // turns it off.
        assertEquals("reason_personal", AppUtils.blockReason(info, true, false, false, "", "", false));
        assertEquals("", AppUtils.blockReason(info, false, false, false, "", "", false));
        assertEquals("", AppUtils.blockReason(info, true, false, false, "", "", true));
        info.blocked = false;
        info.directorySpam = true;
        // Directory spam gives a reason only when the third argument is true.
        assertEquals("reason_directory", AppUtils.blockReason(info, true, true, false, "", "", false));
        assertEquals("", AppUtils.blockReason(info, true, false, false, "", "", false));
        info.directorySpam = false;
        // With the international flag and home prefix +972, a +1 number is foreign and blocked;
        // with home +1 it is not.
        assertEquals("reason_international", AppUtils.blockReason(info, true, false, true, "+972", "", false));
        assertEquals("", AppUtils.blockReason(info, true, false, true, "+1", "", false));
        // The sixth argument is a comma-separated prefix list; +1 matches this number.
        assertEquals("reason_prefix", AppUtils.blockReason(info, true, false, false, "", "+44,+1", false));
        info.isContact = true;
        // A contact is exempt from every reason, even with international and prefix rules both
        // matching.
        assertEquals("", AppUtils.blockReason(info, true, false, true, "+972", "+1", false));
        CallInfo invalid = new CallInfo("12345");
        invalid.blocked = true;
        // "12345" is not a valid number, so even its personal block gives no reason.
        assertEquals("", AppUtils.blockReason(invalid, true, false, false, "", "", false));
    }

    @Test
    public void numbersAreCleanedNormalisedAndFormatted() {
        // Israeli forms with trunk 0, a "(0)" inside the international form, a 00 prefix or a bare
        // 972 all end as +972521234567.
        assertEquals("+972521234567", AppUtils.normalizeNumber("052-123-4567", "IL"));
        assertEquals("+972521234567", AppUtils.normalizeNumber("+972 (0)52 123 4567", "IL"));
        assertEquals("+972521234567", AppUtils.normalizeNumber("00972521234567", "IL"));
        assertEquals("+972521234567", AppUtils.normalizeNumber("972521234567", "IL"));
        // 1800 numbers only get +972 prepended; a 13-digit string starting with 0 is refused, and
        // a short 5-digit code passes unchanged.
        assertEquals("+9721800123456", AppUtils.normalizeNumber("1800123456", "IL"));
        assertEquals("", AppUtils.normalizeNumber("0123456789012", "IL"));
        assertEquals("12345", AppUtils.normalizeNumber("12345", "IL"));
        assertEquals("+12025550143", AppUtils.normalizeNumber("(202) 555-0143", "US"));
        assertEquals("+12025550143", AppUtils.normalizeNumber("12025550143", "US"));
        // Region INT cannot resolve a local 0-form, and letters or null give "".
        assertEquals("", AppUtils.normalizeNumber("0521234567", "INT"));
        assertEquals("", AppUtils.normalizeNumber("052-12a-4567", "IL"));
        assertEquals("", AppUtils.normalizeNumber(null, "IL"));
        // cleanNumber strips spaces and turns 00 into +; a + after the first character makes the
        // whole input invalid.
        assertEquals("+4930123", AppUtils.cleanNumber(" 0049 30 123 "));
        assertEquals("", AppUtils.cleanNumber("12+3"));
        assertEquals("", AppUtils.cleanNumber(null));
        // Mobile numbers group as 2-3-4 and landlines as 1-3-4; numbers that are not Israeli come
        // back unchanged.
        assertEquals("+972 52 123 4567", AppUtils.formatIsraeliNumber("+972521234567"));
        assertEquals("+972 2 123 4567", AppUtils.formatIsraeliNumber("+97221234567"));
        assertEquals("+12025550143", AppUtils.formatIsraeliNumber("+12025550143"));
        // Expected: +4930123 is valid, while a leading 0 country code or the 5-digit +12345 is
        // not.
        assertTrue(AppUtils.isE164("+4930123") && !AppUtils.isE164("+0123456789") && !AppUtils.isE164("+12345"));
    }

    private CallScreeningService.CallResponse screen(String number) throws Exception {
        // A fresh service per call; the call is built as incoming with a tel: handle.
        ScreeningService service = Robolectric.buildService(ScreeningService.class).create().get();
        service.onScreenCall(CallDetailsBuilder.newBuilder().setHandle(Uri.fromParts("tel", number, null))
                .setCallDirection(Call.Details.DIRECTION_INCOMING).build());
        // Flushes the single-thread executor, then the two-thread pool, because screening work
        // runs on both. get() then requires that a response was given.
        drain(CallApp.singleThreadExecutor, 1);
        drain(CallApp.threadPool, 2);
        return shadowOf(service).getLastRespondToCallInput().get().getCallResponse();
    }

    private void phoneState(String state) {
        // The main looper is idled after sending so the receiver has run before the caller
        // continues.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
        idle();
    }

    private List<String> events(String number) {
        List<String> rows = new ArrayList<>();
        // One "event reason" string per logged row for the number, in the order the query returns
        // them.
        try (Cursor c = CallApp.getDatabase(app).getReadableDatabase().rawQuery("SELECT event,reason FROM events WHERE number=?", new String[]{number})) {
            while (c.moveToNext()) rows.add(c.getString(0) + " " + c.getString(1));
        }
        return rows;
    }

    private static long at(int day, int hour, int minute) {
        // Day is the day of January 2024, in the default zone, so schedule checks use the same
        // local wall-clock time.
        return LocalDateTime.of(2024, 1, day, hour, minute).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until every thread of the pool has run all work queued before, then runs what it posted to the main thread. */
    private static void drain(ExecutorService pool, int threads) throws Exception {
        // The barrier trips only once every pool thread has taken one of its tasks, so earlier
        // work must have cleared those threads. Two rounds with an idle between them catch work
        // that first-round tasks or main-thread callbacks queued again. The 20 s barrier wait and
        // 30 s get make a stuck pool fail instead of hang.
        for (int round = 0; round < 2; round++) {
            CyclicBarrier barrier = new CyclicBarrier(threads);
            List<Future<?>> all = new ArrayList<>();
            for (int i = 0; i < threads; i++) all.add(pool.submit(() -> barrier.await(20, TimeUnit.SECONDS)));
            for (Future<?> f : all) f.get(30, TimeUnit.SECONDS);
            idle();
        }
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Depth-first: a view's own text comes before its children's, so a nested layout flattens
        // to one list.
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }
}
