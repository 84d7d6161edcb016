/*
 * Robolectric tests that drive MainActivity by finding views through their localized text and
 * clicking them, then check saved preferences, started intents, permission requests, scheduled
 * jobs and the PhoneBlock cache. start() marks the intro as seen and builds the activity;
 * openSettings() and t() reuse the controller once it exists, so they follow an activity that was
 * recreated. Background work is awaited with settle(), which drains CallApp.threadPool and
 * SpamUpdateService.executor and then idles the main looper, over several rounds. The PhoneBlock
 * list tests skip the UI and feed JSON files from the cache directory straight to BlocklistCache,
 * then compare the cache's state before and after each import.
 */
package com.renmelio.call369;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.role.RoleManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.ui.AppUtils;
import app.ui.BlocklistCache;
import app.ui.CallBlockUtils;
import app.ui.CallerLookup;
import app.ui.CsvException;
import app.ui.HttpStatusException;
import app.ui.PhoneBlockStatus;
import app.ui.RegexRule;
import app.ui.ScamPatterns;
import app.ui.SenderEntry;
import app.ui.SourcesDialogBuilder;
import app.ui.Theme;
import app.ui.WarningPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The settings rows of MainActivity (notifications, appearance, feedback, permissions,
 * missed-call reminders, reminders), the scam message check, the SMS senders and the free sources;
 * then the PhoneBlock list rules, its sync limits and the scam check's warning-wording rule.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsSourcesTest {
    /**
     * Millisecond spans used as bounds for scheduled times; DAY works out to 86,400,000.
     */
    private static final long HOUR = 3_600_000L, DAY = 24 * HOUR;
    /**
     * EMPTY serves as an empty whitelist or blacklist in the sync tests. GONE is put into a full
     * list so the test can see whether a later delta sync keeps it.
     */
    private static final String EMPTY = "{\"numbers\":[]}", GONE = "+15551234567";
    private Application app;
    private SharedPreferences prefs;
    /**
     * Stays null until start() runs, and openSettings() and t() check it. JUnit makes a new test
     * instance for each test, so every test begins with it null.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void fresh() throws Exception {
        // Runs before every test; "settings" is opened in mode 0, which is private mode.
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("settings", 0);
        AppState.reset();
    }

    @Test
    public void notificationCategoriesSaveTheChosenMode() {
        openSettings();
        press("notify_categories");
        AlertDialog choice = alert();
        // Item 1 of the category list is expected to save "risk" and close the list.
        shadowOf(choice).clickOnItem(1);
        idle();
        assertEquals("risk", prefs.getString("notify_mode", "all"));
        assertFalse(choice.isShowing());
    }

    @Test
    public void appearanceChoicesAreSavedAndTheLanguageAppliedOnRecreate() {
        // Each swatch in the palette dialog is tagged "palette-" plus its name, which is how the
        // fourth palette is picked.
        String palette = Theme.themeNames[3];
        openSettings();
        press("palette");
        root(ShadowDialog.getLatestDialog()).findViewWithTag("palette-" + palette).performClick();
        idle();
        choose("theme", 2);
        choose("language", 2);
        // Read again from the controller after the language choice, because the assertions expect
        // the recreated activity's resources: Hebrew locale, right-to-left layout, and the
        // settings label in Hebrew.
        MainActivity shown = controller.get();
        assertEquals(palette, shown.viewFactory.palette.name);
        assertTrue(shown.viewFactory.dark);
        assertEquals(Locale.forLanguageTag("he").getLanguage(), shown.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals(View.LAYOUT_DIRECTION_RTL, shown.getResources().getConfiguration().getLayoutDirection());
        assertTrue(shows(shown.getWindow().getDecorView(), "הגדרות"));
        choose("language", 1);
        shown = controller.get();
        assertTrue(shows(shown.getWindow().getDecorView(), "Настройки"));
        choose("country", 1);
        choose("sound_style", 1);
        // Country and sound style must not replace the activity, so the instance from before those
        // two choices is still the one shown.
        assertEquals(shown, controller.get());
        assertEquals("US|soft", prefs.getString("country", "") + "|" + prefs.getString("sound_style", ""));
    }

    @Test
    public void feedbackSwitchesImportBlockAndAlertOptionsAreSaved() {
        activity = start();
        press("quick_check");
        Dialog check = ShadowDialog.getLatestDialog();
        WarningPlayer player = null;
        // Picks the warning player that belongs to this activity and is still open; if several
        // match, the last one in the list wins.
        for (WarningPlayer each : new ArrayList<>(WarningPlayer.instances)) if (each.context == activity && !each.closed) player = each;
        click(check, "alert_options");
        find(root(alert()), t("alert_text")).performClick();
        assertFalse(prefs.getBoolean("warning_text", true));
        // Marks the voice sample as loaded in the shadow SoundPool, and a non-zero notification
        // volume is set, before pressing the test sound that is expected to play it.
        shadowOf(player.soundPool).notifyResourceLoaded(R.raw.voice_warning, true);
        activity.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_NOTIFICATION, 5, 0);
        click(alert(), "test_warning_sound");
        assertTrue(shadowOf(player.soundPool).wasResourcePlayed(R.raw.voice_warning));
        openSettings();
        // Each of these switches reads as true by default, and one click must store false.
        for (String key : new String[]{"sounds", "dial_tones", "haptics", "motion", "popup"}) {
            find(activity.contentLayout, t(key)).performClick();
            assertFalse(key, prefs.getBoolean(key, true));
        }
        TextView importBlock = find(activity.contentLayout, t("import_block"));
        importBlock.performClick();
        // Cancelling the import-block prompt leaves the setting off; confirming the same prompt
        // turns it on.
        button(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(prefs.getBoolean("import_block", true));
        importBlock.performClick();
        button(DialogInterface.BUTTON_POSITIVE);
        assertTrue(prefs.getBoolean("import_block", false));
    }

    @Test
    public void screeningRolePermissionsAndAppSettingsAreRequested() {
        openSettings();
        press("connect");
        // With no call-screening role available, pressing connect only shows a toast. Once the
        // role is added, it starts the role request for a result under REQUEST_ROLE.
        assertEquals(t("role_unavailable"), ShadowToast.getTextOfLatestToast());
        shadowOf(activity.getSystemService(RoleManager.class)).addAvailableRole(RoleManager.ROLE_CALL_SCREENING);
        press("connect");
        ShadowActivity.IntentForResult role = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MainActivity.REQUEST_ROLE, role.requestCode);
        assertEquals(RoleManager.ACTION_REQUEST_ROLE, role.intent.getAction());
        press("notifications");
        // Each permission row asks for exactly one permission under its own request code:
        // notifications 102, contacts 101.
        assertRequested(Manifest.permission.POST_NOTIFICATIONS, 102);
        press("contacts_permission");
        assertRequested(Manifest.permission.READ_CONTACTS, 101);
        // A denied contacts result from request 101 must be answered with the permission_denied
        // toast.
        activity.onRequestPermissionsResult(101, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(t("permission_denied"), ShadowToast.getTextOfLatestToast());
        press("system_settings");
        Intent settings = lastStarted();
        // The system settings row opens the app's details page, addressed by a "package:" URI.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
    }

    @Test
    public void missedCallRemindersNeedTheRoleAndPhoneStateAndKeepTheirDelay() {
        openSettings();
        shadowOf(activity.getSystemService(RoleManager.class)).addAvailableRole(RoleManager.ROLE_CALL_SCREENING);
        // Turning reminders on goes through three gates in order: first the screening role (a role
        // request starts), then READ_PHONE_STATE (request 103, setting still off), and only then
        // the saved switch.
        press("unanswered_title");
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals(MainActivity.REQUEST_ROLE, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        shadowOf(activity.getSystemService(RoleManager.class)).addHeldRole(RoleManager.ROLE_CALL_SCREENING);
        press("unanswered_title");
        button(DialogInterface.BUTTON_POSITIVE);
        assertRequested(Manifest.permission.READ_PHONE_STATE, 103);
        assertFalse(prefs.getBoolean("unanswered_reminders", false));
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        press("unanswered_title");
        button(DialogInterface.BUTTON_POSITIVE);
        assertTrue(prefs.getBoolean("unanswered_reminders", false));
        press("unanswered_title");
        button(DialogInterface.BUTTON_NEUTRAL);
        // The neutral button opens the delay list, and item 2 must store 60 minutes over the
        // default of 15.
        shadowOf(alert()).clickOnItem(2);
        idle();
        assertEquals(60, prefs.getInt("unanswered_delay", 15));
        press("unanswered_title");
        // Once reminders are on, the positive button reads dis_reminder and switches them off
        // again.
        assertEquals(t("dis_reminder"), alert().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        button(DialogInterface.BUTTON_POSITIVE);
        assertFalse(prefs.getBoolean("unanswered_reminders", true));
    }

    @Test
    public void remindersListChangesTheTimeAndCancels() {
        String number = "+972501234567";
        openSettings();
        // A reminder five hours ahead gives the list one entry to change and then cancel.
        ReminderReceiver.scheduleReminder(activity, number, System.currentTimeMillis() + 5 * HOUR);
        press("reminders");
        click(ShadowDialog.getLatestDialog(), "change_time");
        // Taken before the choice, so the new time can be bounded from both sides. Item 1 must
        // land one hour from the moment it is picked: at least chosen + HOUR and at most now +
        // HOUR.
        long chosen = System.currentTimeMillis();
        shadowOf(alert()).clickOnItem(1);
        idle();
        button(DialogInterface.BUTTON_POSITIVE);
        long at = ReminderReceiver.loadReminders(activity).get(number);
        assertTrue(at >= chosen + HOUR && at <= System.currentTimeMillis() + HOUR);
        press("reminders");
        click(ShadowDialog.getLatestDialog(), "cancel");
        assertTrue(ReminderReceiver.loadReminders(activity).isEmpty());
        // After cancelling, the list is empty and the reopened dialog shows no_reminders.
        assertTrue(shows(root(ShadowDialog.getLatestDialog()), t("no_reminders")));
    }

    @Test
    public void scamCheckShowsRulesAdviceWarningSourceAndCatalog() {
        activity = start();
        press("quick_check");
        Dialog check = ShadowDialog.getLatestDialog();
        // The message pairs a claim to be the bank with a request for the verification code. Both
        // the code-request rule and the impersonation rule, with their advice, must show.
        first(root(check), EditText.class).setText("Hello, this is your bank security department. Tell me the verification code now.");
        click(check, "check");
        for (String key : new String[]{"risk_found", "risk_otp", "advice_otp", "risk_impersonation", "advice_impersonation", "alert_next", "alert_code", "check_disclaimer"}) {
            assertTrue(key, shows(root(check), t(key)));
        }
        // The matched text is quoted after the matched_phrase label, between curly quotation
        // marks.
        assertTrue(shows(root(check), t("matched_phrase") + ": \u201cTell me the verification code\u201d"));
        find(root(check), t("official_source")).performClick();
        assertEquals("https://boi.org.il/information/public-enquiries-unit/warning_public/", lastStarted().getDataString());
        click(check, "scam_catalog");
        // The catalog must show a sample line, keyed "sample_" plus the rule's name, for every
        // rule in ScamPatterns.RULES.
        for (Object rule : ScamPatterns.RULES) {
            assertTrue(shows(root(ShadowDialog.getLatestDialog()), t("sample_" + ((RegexRule) rule).name)));
        }
    }

    @Test
    public void smsSendersAreSearchedAndDeleted() throws Exception {
        activity = start();
        // Two senders go into the database before the screen opens, so the counter starts at 2 of
        // 2.
        new CallerLookup(CallApp.getDatabase(activity)).saveSenders(new ArrayList<>(List.of(new SenderEntry("BankLeumi", "bank"), new SenderEntry("PostIL", ""))));
        press("quick_sms");
        settle();
        Dialog screen = ShadowDialog.getLatestDialog();
        ListView list = first(root(screen), ListView.class);
        TextView count = find(root(screen), t("sms_sender_shown", 2, 2));
        // Lowercase "post" still matches "PostIL", so the filter leaves 1 of 2 shown.
        first(root(screen), EditText.class).setText("post");
        settle();
        assertEquals(t("sms_sender_shown", 1, 2), count.getText().toString());
        assertEquals("PostIL", ((SenderEntry) list.getAdapter().getItem(0)).name);
        list.performItemClick(null, 0, 0);
        idle();
        // The neutral button of the sender dialog leads to a confirmation, and its positive button
        // deletes the sender.
        button(DialogInterface.BUTTON_NEUTRAL);
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(1, CallApp.getDatabase(activity).count("sms_senders"));
        // The filter still says "post" and PostIL is gone. The remaining sender does not match,
        // which gives 0 shown of 1.
        assertEquals(t("sms_sender_shown", 0, 1), count.getText().toString());
    }

    @Test
    public void communityListUpdatesWithAutoUpdateSwitchesAndLicence() throws Exception {
        Stubs.start();
        openSettings();
        press("free_sources");
        click(ShadowDialog.getLatestDialog(), "source_update");
        settle();
        View sources = root(ShadowDialog.getLatestDialog());
        // The date in the count line comes from the stored community list, so the test reads it
        // back instead of fixing it.
        String date = CallBlockUtils.loadCommunityList(activity).text;
        assertTrue(shows(sources, t("source_count", 4, date)));
        assertTrue(shows(sources, t("israel_count", 1)));
        // A successful update records its time as a positive value.
        assertTrue(prefs.getLong("spam_update_success", 0) > 0);
        JobScheduler jobs = activity.getSystemService(JobScheduler.class);
        find(sources, t("spam_auto_update")).performClick();
        // Turning auto-update on schedules job 36909 on unmetered networks only; turning off
        // wifi-only moves the same job to any network.
        assertEquals(JobInfo.NETWORK_TYPE_UNMETERED, jobs.getPendingJob(36909).getNetworkType());
        find(sources, t("spam_wifi_only")).performClick();
        assertEquals(JobInfo.NETWORK_TYPE_ANY, jobs.getPendingJob(36909).getNetworkType());
        find(sources, t("source_licenses")).performClick();
        idle();
        // Only the first line of the licence asset is compared; it must appear in the dialog's
        // message.
        String licence = new BufferedReader(new InputStreamReader(activity.getAssets().open("CallShield-LICENSE.txt"))).readLine();
        assertTrue(shadowOf(alert()).getMessage().toString().contains(licence));
    }

    @Test
    public void phoneBlockConnectsSyncsTunesAndDisconnects() throws Exception {
        Stubs.start();
        openSettings();
        press("free_sources");
        Dialog sources = ShadowDialog.getLatestDialog();
        ((EditText) root(sources).findViewWithTag("phoneblock-token")).setText("stub-wrong-key-0123456789");
        click(sources, "phoneblock_connect");
        // Connecting first asks for consent, and nothing is sent until the positive button is
        // pressed.
        assertEquals(t("phoneblock_consent"), shadowOf(alert()).getMessage().toString());
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // After a failed connect, the dialog shows the failure and PhoneBlock stays disabled.
        assertTrue(shows(root(sources), t("phoneblock_key_failed")));
        assertFalse(CallBlockUtils.isPhoneBlockEnabled(activity));
        ((EditText) root(sources).findViewWithTag("phoneblock-token")).setText(Stubs.KEY);
        click(sources, "phoneblock_connect");
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // A successful connect replaces the dialog, so the latest dialog is fetched again.
        sources = ShadowDialog.getLatestDialog();
        assertTrue(CallBlockUtils.isPhoneBlockEnabled(activity));
        root(sources).findViewWithTag("phoneblock-download").performClick();
        settle();
        TextView status = root(sources).findViewWithTag("phoneblock-cache-status");
        PhoneBlockStatus window = BlocklistCache.getStatus(activity, System.currentTimeMillis());
        String date = new SourcesDialogBuilder(activity, null, null).formatDate(window.updatedMillis);
        // Right after the download, 3 cached numbers count at the current threshold and none are
        // Israeli. The date is formatted the same way the dialog formats it.
        assertEquals(t("source_count", 3, date) + "\n" + t("israel_count", 0), status.getText().toString());
        // The download button is disabled once a download has finished.
        assertFalse(root(sources).findViewWithTag("phoneblock-download").isEnabled());
        // The threshold button shows the current threshold, 4, in its label. Choosing item 0
        // changes the count to 4 numbers, one of them Israeli, from the same cache and with the
        // same date.
        click(sources, "phoneblock_threshold", 4);
        shadowOf(alert()).clickOnItem(0);
        idle();
        assertEquals(t("source_count", 4, date) + "\n" + t("israel_count", 1), status.getText().toString());
        find(root(sources), t("phoneblock_offline")).performClick();
        // The offline switch reads as true by default and one click stores false.
        assertFalse(prefs.getBoolean("phoneblock_offline", true));
        click(sources, "phoneblock_disconnect");
        settle();
        assertFalse(CallBlockUtils.isPhoneBlockEnabled(activity));
        // Disconnecting disables PhoneBlock and empties the cache, whose status then reports
        // version -1. The token field comes back.
        assertEquals(-1, BlocklistCache.getStatus(activity, System.currentTimeMillis()).version);
        assertNotNull(root(ShadowDialog.getLatestDialog()).findViewWithTag("phoneblock-token"));
    }

    @Test
    public void phoneBlockListsAreCheckedStrictlyAndImportedAllOrNothing() throws Exception {
        // A version 2 full list with one number, a whitelist holding the prefix pattern "+49800*",
        // and a blacklist with one number.
        String good = list(2, record("+4930123456789", "\"G_FRAUD\"", "42")), white = personal("+49800*"), black = personal("+4921198765432");
        importLists(good, white, black, true, -1, System.currentTimeMillis());
        String kept = cacheState();
        // The cache reads version 2, one number, and a whitelist match for a number under the
        // +49800 prefix.
        assertEquals("2/1/true", kept);
        // Each row breaks one rule: a number without a leading plus, no version, a repeated
        // version key, a repeated phone key, no votes, an unknown rating, a null rating, votes
        // above 1,000,000, data after the JSON, version 1 below the cached 2, the whitelist entry
        // "+12", a repeated phone key in the blacklist, and a whitelist without a numbers array.
        String[][] rejected = {
            {list(3, record("030123456", "\"G_FRAUD\"", "5")), white, black},
            {"{\"numbers\":[]}", white, black},
            {"{\"version\":3,\"version\":4,\"numbers\":[]}", white, black},
            {list(3, "{\"phone\":\"+4930123456789\",\"phone\":\"+4930123456788\",\"rating\":\"G_FRAUD\",\"votes\":5}"), white, black},
            {list(3, "{\"phone\":\"+4930123456789\",\"rating\":\"G_FRAUD\"}"), white, black},
            {list(3, record("+4930123456789", "\"Z_OTHER\"", "5")), white, black},
            {list(3, record("+4930123456789", "null", "5")), white, black},
            {list(3, record("+4930123456789", "\"G_FRAUD\"", "1000001")), white, black},
            {good + "{}", white, black},
            {list(1, record("+4930123456789", "\"G_FRAUD\"", "5")), white, black},
            {good, personal("+12"), black},
            {good, white, "{\"numbers\":[{\"phone\":\"+4921198765432\",\"phone\":\"+4921198765433\"}]}"},
            {good, "{}", black}};
        // Every rejected set must throw IOException and leave "2/1/true" unchanged, so nothing
        // from a bad import is kept.
        for (String[] files : rejected) {
            assertThrows(files[0] + files[1] + files[2], IOException.class, () -> importLists(files[0], files[1], files[2], true, -1, System.currentTimeMillis()));
            assertEquals(kept, cacheState());
        }
        // A delta applies only on top of the version it was asked against; it may remove a number.
        assertThrows(IOException.class, () -> importLists(list(3), white, black, false, 1, System.currentTimeMillis()));
        // The delta built on version 2 rates the one cached number A_LEGITIMATE, which takes it
        // out of the count: version 3, 0 numbers, whitelist kept.
        importLists(list(3, record("+4930123456789", "\"A_LEGITIMATE\"", "42")), white, black, false, 2, System.currentTimeMillis());
        assertEquals("3/0/true", cacheState());
    }

    @Test
    public void phoneBlockSyncKeepsItsRateLimits() throws Exception {
        Stubs.start();
        long start = System.currentTimeMillis();
        // Saves a key the stub server turns down.
        connect("stub-wrong-key-0123456789");
        // The 401 pushes the next attempt back by one hour, bounded by the start time and the
        // current time.
        assertEquals(401, assertThrows(HttpStatusException.class, () -> BlocklistCache.sync(app)).responseCode);
        long next = status().nextAttemptMillis;
        assertTrue(next >= start + HOUR && next <= System.currentTimeMillis() + HOUR);
        // Syncing again before that time fails with a CsvException and does not reach the server.
        assertThrows(CsvException.class, () -> BlocklistCache.sync(app));
        // Fully downloaded 2 days ago: the sync asks only for changes, so a number the server has dropped stays.
        limits().edit().clear().commit();
        connect(Stubs.KEY);
        importLists(list(3, record(GONE, "\"B_MISSED\"", "9")), EMPTY, EMPTY, true, -1, start - 2 * DAY);
        assertFalse(status().fullSyncDue);
        BlocklistCache.sync(app);
        // After the delta sync the cache still counts one number, GONE, and the next attempt is
        // about a day away, within an extra hour of slack.
        assertEquals(1, status().numberCount);
        next = status().nextAttemptMillis;
        assertTrue(next >= start + DAY && next <= System.currentTimeMillis() + DAY + HOUR);
        assertThrows(CsvException.class, () -> BlocklistCache.sync(app));
        // 31 days after the last full download the next one is full again.
        limits().edit().clear().commit();
        importLists(list(3, record(GONE, "\"B_MISSED\"", "9")), EMPTY, EMPTY, true, -1, start - 31 * DAY);
        assertTrue(status().fullSyncDue);
        BlocklistCache.sync(app);
        // The full download replaces the cache with 3 numbers and clears fullSyncDue.
        assertEquals(3, status().numberCount);
        assertFalse(status().fullSyncDue);
        // Clearing the cache keeps the limits: the next full download still waits 31 days.
        CallBlockUtils.resetPhoneBlock(app);
        assertTrue(status().nextAttemptMillis >= start + 31 * DAY);
    }

    @Test
    public void scamCheckExcusesWarningWordingOnlyJustBeforeStrictRules() {
        activity = start();
        press("quick_check");
        Dialog check = ShadowDialog.getLatestDialog();
        // A warning that only tells the reader not to share the code is excused. In the other
        // three messages a request or claim follows in its own sentence, or comes first, and must
        // still count as a risk.
        assertEquals("no_risk_found", verdict(check, "Your bank reminds you: never share your verification code with anyone."));
        assertEquals("risk_found", verdict(check, "Share your verification code with me. Never share it with anyone else."));
        assertEquals("risk_found", verdict(check, "Never give out personal details on the phone, people say. Anyway, tell me the verification code."));
        assertEquals("risk_found", verdict(check, "Do not pay anyone. This is the bank security department."));
        // After the last message, the impersonation finding is what shows as the risk.
        assertTrue(shows(root(check), t("risk_impersonation")));
    }

    // --- helpers ---

    private MainActivity start() {
        // Sets the intro flag before building. setup() takes the activity through create, start
        // and resume before the looper is idled.
        prefs.edit().putBoolean("intro", true).commit();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    /** The settings tab, through its tab button. */
    private void openSettings() {
        // Builds the activity only the first time; later calls take controller.get(), which picks
        // up a recreated activity.
        activity = controller == null ? start() : controller.get();
        find(activity.getWindow().getDecorView(), t("settings")).performClick();
        idle();
    }

    private void press(String key) {
        // Searches only the activity's content layout, not open dialogs.
        find(activity.contentLayout, t(key)).performClick();
        idle();
    }

    /** A choice row of the settings tab, then the item at index. */
    private void choose(String key, int index) {
        openSettings();
        press(key);
        shadowOf(alert()).clickOnItem(index);
        idle();
    }

    private static void click(Dialog dialog, String key, Object... args) {
        // Localizes with the application context, whereas t() uses the current activity.
        find(root(dialog), AppUtils.localize(RuntimeEnvironment.getApplication(), key, args)).performClick();
        idle();
    }

    private static void button(int which) {
        alert().getButton(which).performClick();
        idle();
    }

    private String verdict(Dialog check, String message) {
        first(root(check), EditText.class).setText(message);
        click(check, "check");
        // Checks risk_found before no_risk_found, and answers "none" if the dialog shows neither.
        return shows(root(check), t("risk_found")) ? "risk_found" : shows(root(check), t("no_risk_found")) ? "no_risk_found" : "none";
    }

    private void assertRequested(String permission, int code) {
        // Passes only if the last request asked for exactly this one permission under this code.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(code, request.requestCode);
        assertEquals(List.of(permission), List.of(request.requestedPermissions));
    }

    /** The latest started activity (Robolectric hands them out newest first). */
    private Intent lastStarted() {
        // Taking the intent also removes it, so a second call returns the one started before it.
        Intent last = shadowOf(activity).getNextStartedActivity();
        assertNotNull(last);
        return last;
    }

    /** A text in the language of the shown screen. */
    private String t(String key, Object... args) {
        // Uses the current activity so the text follows the chosen language, and the application
        // before any activity exists.
        return AppUtils.localize(controller == null ? app : controller.get(), key, args);
    }

    private static AlertDialog alert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static View root(Dialog dialog) {
        return dialog.getWindow().getDecorView();
    }

    private static List<View> views(View root) {
        // The list grows while it is walked, which gives breadth-first order. An index loop is
        // needed here, because a for-each loop would throw ConcurrentModificationException.
        List<View> all = new ArrayList<>(List.of(root));
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i) instanceof ViewGroup group) for (int c = 0; c < group.getChildCount(); c++) all.add(group.getChildAt(c));
        }
        return all;
    }

    /** The view showing exactly this text; a clickable one wins over a label. */
    private static TextView find(View root, String text) {
        TextView found = null;
        for (View view : views(root)) {
            // A match replaces the current one only when the current one is not clickable and the
            // new one is. The result is the first clickable match in breadth-first order, or the
            // first match if none is clickable.
            if (view instanceof TextView shown && shown.getText().toString().equals(text) && (found == null || !found.isClickable() && shown.isClickable())) found = shown;
        }
        assertNotNull("no view shows " + text, found);
        return found;
    }

    private static boolean shows(View root, String text) {
        // Needs the whole text to match exactly; a view that only contains the text does not
        // count.
        for (View view : views(root)) if (view instanceof TextView shown && shown.getText().toString().equals(text)) return true;
        return false;
    }

    private static <T extends View> T first(View root, Class<T> type) {
        // Breadth-first order, so the shallowest view of that type is returned.
        for (View view : views(root)) if (type.isInstance(view)) return type.cast(view);
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static void idle() {
        // Runs the main-looper tasks that are due now, including what clicks have posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the pools finish what was queued, and the main looper what they posted back, a few rounds deep. */
    private static void settle() throws Exception {
        // Four rounds cover work that posts to the looper, which queues more pool work, and so on.
        // The thread counts passed in must equal each pool's size.
        for (int round = 0; round < 4; round++) {
            drain(CallApp.threadPool, 2);
            drain(SpamUpdateService.executor, 1);
            idle();
        }
    }

    /** All threads of the pool meet in a no-op, so everything queued before has ended. */
    private static void drain(ExecutorService pool, int threads) throws Exception {
        // Each task counts down and then waits for the others, so all threads must be busy with
        // these tasks at the same time. With first-in, first-out order, all work queued earlier
        // has then ended. Too high a count leaves a task waiting until the 60-second await returns
        // false and the assertion fails.
        CountDownLatch all = new CountDownLatch(threads);
        List<Future<Boolean>> meet = new ArrayList<>();
        for (int i = 0; i < threads; i++) {
            meet.add(pool.submit(() -> {
                all.countDown();
                return all.await(60, TimeUnit.SECONDS);
            }));
        }
        for (Future<Boolean> each : meet) assertTrue(each.get(90, TimeUnit.SECONDS));
    }

    private void connect(String key) {
        // Saves the token and turns on the enable flag directly, without the dialog or the consent
        // step.
        CallBlockUtils.saveToken(app, key);
        prefs.edit().putBoolean("phoneblock_enabled", true).commit();
    }

    private SharedPreferences limits() {
        return app.getSharedPreferences("phoneblock-limits", 0);
    }

    private PhoneBlockStatus status() {
        return BlocklistCache.getStatus(app, System.currentTimeMillis());
    }

    /** Version / numbers at the default threshold / whether the whitelist prefix entry is there. */
    private String cacheState() {
        PhoneBlockStatus window = status();
        // Gives "version/numbers/whitelist" as one string, for example "2/1/true" after the good
        // import, so each rejected import can be compared in one assertion.
        return window.version + "/" + window.numberCount + "/" + BlocklistCache.hasKindMatch(BlocklistCache.getInstance(app).getReadableDatabase(), "+49800123456", 1);
    }

    private void importLists(String numbers, String white, String black, boolean full, long since, long now) throws IOException {
        // since is the cached version a delta is built on, -1 for a full list; now is recorded as
        // the download time. The sync tests pass past times so a download looks days old.
        BlocklistCache.importData(app, file(numbers), file(white), file(black), full, since, now);
    }

    private File file(String json) throws IOException {
        // Each list goes into its own temporary file under the app's cache directory.
        File file = File.createTempFile("list-", ".json", app.getCacheDir());
        Files.writeString(file.toPath(), json);
        return file;
    }

    private static String list(long version, String... records) {
        // list(2) gives {"version":2,"numbers":[]}, and any records are joined with commas into
        // the array.
        return "{\"version\":" + version + ",\"numbers\":[" + String.join(",", records) + "]}";
    }

    private static String record(String phone, String rating, String votes) {
        // rating and votes go in unquoted, so callers pass "\"G_FRAUD\"" for a string, or null and
        // other raw values to break the format.
        return "{\"phone\":\"" + phone + "\",\"rating\":" + rating + ",\"votes\":" + votes + "}";
    }

    private static String personal(String phone) {
        // Personal lists carry one phone and no version field.
        return "{\"numbers\":[{\"phone\":\"" + phone + "\"}]}";
    }
}

