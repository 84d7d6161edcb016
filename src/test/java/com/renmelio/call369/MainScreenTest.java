/*
 * Drives MainActivity under Robolectric through what a user does on the main screen: the intro,
 * tabs and search, the call history filters, the contacts permission, the number card's actions,
 * the blocked and allowed lists, the dial pad and speed dial, and the protection, quiet-hour,
 * schedule and smart-rule settings. A second group calls the loaders and savers directly to pin
 * the rules those screens rest on. Helpers locate views by localized text, tag or content
 * description; tap clicks and then settle waits for CallApp.threadPool work and drains the main
 * looper. freshDatabase clears statics before each test, and start marks the intro as seen first.
 */
package com.renmelio.call369;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import app.ui.AppUtils;
import app.ui.BlocklistCache;
import app.ui.CallBlockUtils;
import app.ui.CallDatabase;
import app.ui.CallInfo;
import app.ui.CallRecordLoader;
import app.ui.ContactListLoader;
import app.ui.ReminderDialogs;
import app.ui.ScheduleSaver;
import app.ui.SmartRulesSaver;

import java.text.DateFormatSymbols;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen, its number card, lists, dial pad and protection settings. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * The number every card test uses, in international form; local inputs such as 050-123-4567
     * and 0501234567 are expected to normalize to it.
     */
    private static final String N = "+972501234567";
    private final Application app = RuntimeEnvironment.getApplication();

    /** Each test gets its own database (CallApp keeps the helper in a static). */
    @Before
    public void freshDatabase() throws Exception {
        // Settling before the reset lets pool work left by the previous test finish before
        // AppState closes the database it may still use.
        settle();
        AppState.reset();
        // The automatic update check is snoozed, so its dialog can't come between these steps.
        app.getSharedPreferences("website-app-updates-v1", 0).edit().putLong("laterUntil", Long.MAX_VALUE).commit();
    }

    @Test
    public void firstLaunchShowsIntroThenMainScreenWithTabs() throws Exception {
        // No start() here, so "intro" is unset and the activity opens on the intro.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        // The intro is shown and the tab bar is not.
        assertShown(screen(a), t("start_title"), t("recent"));
        tap(screen(a), "get_started");
        // Getting started is what stores "intro", so later launches skip the intro.
        assertTrue(prefs().getBoolean("intro", false));
        assertNotNull(byText(screen(a), t("hero_title")));
        tap(screen(a), "contacts");
        // The tabs are indexed: contacts is 1 and protection is 0.
        assertEquals(1, a.tab);
        assertNotNull(byText(screen(a), t("contacts_permission")));
        tap(screen(a), "recent");
        assertNotNull(byText(a.contentLayout, t("all")));
        tap(screen(a), "settings");
        assertNotNull(byText(a.contentLayout, t("protection_level")));
        tap(screen(a), "protection");
        assertEquals(0, a.tab);
        assertNotNull(byText(a.contentLayout, t("hero_title")));
    }

    @Test
    public void searchFindsNumberNameAndCategoryAfterTheDebounceAndClears() throws Exception {
        MainActivity a = start();
        directory(N, "Pizza Roma", "business");
        directory("+972521112222", "Bad Caller", "spam");
        int before = a.refreshCount;
        // Two edits in quick succession; with the debounce only the last one should trigger a
        // search.
        a.searchField.setText("piz");
        a.searchField.setText("pizza");
        // 100 ms is under the 220 ms debounce, so no refresh has happened yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(before, a.refreshCount);
        settleSearch();
        // Both keystrokes together cause exactly one refresh.
        assertEquals(before + 1, a.refreshCount);
        assertShown(a.contentLayout, "Pizza Roma", "Bad Caller");
        // Digits from the middle of a number find its directory entry.
        a.searchField.setText("1112222");
        settleSearch();
        assertShown(a.contentLayout, "Bad Caller", "Pizza Roma");
        // Searching the localized category name finds entries with that category.
        a.searchField.setText(t("spam"));
        settleSearch();
        assertShown(a.contentLayout, "Bad Caller", "Pizza Roma");
        a.searchField.setText("nobody");
        settleSearch();
        assertNotNull(byText(a.contentLayout, t("no_results")));
        // The clear button has no text, so it is found by its "close" description.
        assertTrue(find(screen(a), v -> t("close").equals(v.getContentDescription())).performClick());
        settleSearch();
        assertEquals("", a.searchField.getText().toString());
        assertNotNull(byText(a.contentLayout, t("hero_title")));
    }

    @Test
    public void callHistoryFiltersAndEmptyStates() throws Exception {
        MainActivity a = start();
        tap(screen(a), "recent");
        assertNotNull(byText(a.contentLayout, t("empty_calls")));
        assertNotNull(byText(a.contentLayout, t("connect")));
        CallDatabase db = CallApp.getDatabase(a);
        // Events at times 1,000, 2,000 and 3,000 ms, written straight into the events table.
        event("+972501111111", "Alice", "incoming", 1_000, 0);
        event("+972502222222", "Bob", "blocked", 2_000, 0);
        event("+972503333333", "Carol", "incoming", 3_000, 0);
        db.updatePersonal("+972503333333", "reported", true);
        db.updatePersonal("+972503333333", "name", "Cara");
        tap(a.contentLayout, "all");
        assertShown(a.contentLayout, "Alice", null);
        assertShown(a.contentLayout, "Bob", null);
        // Newest first; the number's own name wins over the one stored with the event, which is marked as from history.
        List<CallInfo> all = history(a, "all");
        assertEquals(List.of("+972503333333", "+972502222222", "+972501111111"), numbers(all));
        assertEquals(List.of("Cara", "history"), List.of(all.get(0).name, all.get(2).source));
        tap(a.contentLayout, "blocked");
        assertShown(a.contentLayout, "Bob", "Alice");
        tap(a.contentLayout, "spam");
        // The spam filter shows Carol's number because it is reported, under the personal name
        // "Cara".
        assertShown(a.contentLayout, "Cara", "Bob");
        // Spam behind the newest 200 events still shows.
        for (int i = 0; i < 200; i++) event("+9725044" + (10000 + i), "", "incoming", 4_000 + i, 0);
        assertEquals(List.of("+972503333333"), numbers(history(a, "spam")));
        tap(a.contentLayout, "favorites");
        assertNotNull(byText(a.contentLayout, t("empty_favorites")));
        // Adding a personal favorite flag is what puts Alice on the favorites filter.
        db.updatePersonal("+972501111111", "name", "Alice");
        db.updatePersonal("+972501111111", "favorite", true);
        tap(a.contentLayout, "favorites");
        assertShown(a.contentLayout, "Alice", "Bob");
    }

    @Test
    public void contactsListAsksForThePermissionThenListsContacts() throws Exception {
        // Registers FakeContacts under the contacts authority, so the app's contact queries read
        // its one row.
        Robolectric.setupContentProvider(FakeContacts.class, ContactsContract.AUTHORITY);
        MainActivity a = start();
        tap(screen(a), "contacts");
        tap(a.contentLayout, "contacts_permission");
        // The contacts request uses code 101, which the result below must repeat.
        assertEquals(101, shadowOf(a).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // The permission is granted and the result handed to the activity directly, with the same
        // code.
        a.onRequestPermissionsResult(101, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_GRANTED});
        settle();
        assertShown(a.contentLayout, "Dana Levi", t("contacts_permission"));
    }

    @Test
    public void numberCardChangesTheLists() throws Exception {
        MainActivity a = start();
        CallDatabase db = CallApp.getDatabase(a);
        // Blocking asks for confirmation; unblocking and allowing below do not.
        tapCard(a, N, "block");
        confirm();
        assertTrue(db.lookup(N).blocked);
        tapCard(a, N, "unblock");
        assertFalse(db.lookup(N).blocked);
        tapCard(a, N, "allowed");
        assertTrue(db.lookup(N).allowed);
        // Blocking an allowed number clears "allowed", so a number is never both.
        tapCard(a, N, "block");
        confirm();
        assertTrue(db.lookup(N).blocked);
        assertFalse(db.lookup(N).allowed);
        tapCard(a, N, "add_favorite");
        assertTrue(db.lookup(N).favorite);
        tapCard(a, N, "report_spam");
        confirm();
        assertTrue(db.lookup(N).reported);
        // The undo button appears in the dialog that follows the report and clears "reported"
        // again.
        tap(root(ShadowDialog.getLatestDialog()), "undo_report");
        assertFalse(db.lookup(N).reported);
        tapCard(a, N, "save_name");
        type("Pizza Roma");
        assertEquals("Pizza Roma", db.lookup(N).name);
        tapCard(a, N, "note");
        type("Calls at night");
        assertEquals("Calls at night", db.lookup(N).note);
        tapCard(a, N, "tag");
        // The tag list's position 2 is stored as tagKeys[2].
        choose(2);
        assertEquals(MainActivity.tagKeys[2], db.lookup(N).tag);
    }

    @Test
    public void numberCardDialsTextsCopiesAndSetsAReminder() throws Exception {
        MainActivity a = start();
        tapCard(a, N, "call");
        assertDialed(a, N);
        tapCard(a, N, "quick_reply");
        // Reply item 0 carries the sms_busy text as the message body.
        choose(0);
        Intent sms = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto", sms.getData().getScheme());
        assertEquals(N, sms.getData().getSchemeSpecificPart());
        assertEquals(t("sms_busy"), sms.getStringExtra("sms_body"));
        tapCard(a, N, "copy");
        assertEquals(N, app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(t("copied"), ShadowToast.getTextOfLatestToast());
        tapCard(a, N, "remind");
        // Reminder item 1 then confirm stores a reminder more than 50 minutes ahead.
        choose(1);
        confirm();
        Long at = ReminderReceiver.loadReminders(a).get(N);
        assertNotNull(at);
        assertTrue(at > System.currentTimeMillis() + 50 * 60_000L);
        assertEquals(t("reminder_saved"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onlineCheckShowsWhatPhoneBlockReports() throws Exception {
        Stubs.start();
        // Saves Stubs.KEY as the token and turns the PhoneBlock check on before the activity
        // starts.
        CallBlockUtils.saveToken(app, Stubs.KEY);
        prefs().edit().putBoolean("phoneblock_enabled", true).commit();
        MainActivity a = start();
        tapCard(a, "+4930123456789", "online_check");
        assertNotNull(byText(root(ShadowDialog.getLatestDialog()), t("online_reported")));
        tapCard(a, "+4930111222333", "online_check");
        assertNotNull(byText(root(ShadowDialog.getLatestDialog()), t("online_no_match")));
        // After a sync the card shows the synced list's votes and date, and the personal blacklist.
        BlocklistCache.sync(app);
        String date = java.time.LocalDate.now().toString();
        tapCard(a, "+4930123456789", "close");
        // The evidence line joins the label, the vote count 42 and today's ISO date with ": " and
        // " · ".
        assertNotNull(byText(root(ShadowDialog.getLatestDialog()), t("phoneblock_evidence") + ": 42 · " + date));
        tapCard(a, "+4921198765432", "close");
        assertNotNull(byText(root(ShadowDialog.getLatestDialog()), t("phoneblock_personal")));
    }

    @Test
    public void blockedAndAllowedListsAddRejectAndRemove() throws Exception {
        MainActivity a = start();
        CallDatabase db = CallApp.getDatabase(a);
        tap(screen(a), "settings");
        tap(a.contentLayout, "blocked_list");
        assertNotNull(byText(root(ShadowDialog.getLatestDialog()), t("empty_blocked")));
        tap(root(ShadowDialog.getLatestDialog()), "add_number");
        AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
        EditText input = (EditText) shadowOf(add).getView();
        // "12" is too short to be a number: the field shows invalid_number and the dialog stays
        // open.
        input.setText("12");
        clickPositive(add);
        assertEquals(t("invalid_number"), String.valueOf(input.getError()));
        assertTrue(add.isShowing());
        // The dashed local form is accepted and stored as N.
        input.setText("050-123-4567");
        clickPositive(add);
        assertFalse(add.isShowing());
        assertTrue(db.lookup(N).blocked);
        View list = root(ShadowDialog.getLatestDialog());
        // The row's delete button has no text, so it is found by its "delete" description.
        assertTrue(find(list, v -> t("delete").equals(v.getContentDescription())).performClick());
        settle();
        assertFalse(db.lookup(N).blocked);
        assertNotNull(byText(root(ShadowDialog.getLatestDialog()), t("empty_blocked")));
        tap(a.contentLayout, "allow_list");
        tap(root(ShadowDialog.getLatestDialog()), "add_number");
        type("0521112222");
        assertTrue(db.lookup("+972521112222").allowed);
    }

    @Test
    public void dialPadKeysPasteRepeatMatchesCallSearchAndLongPress() throws Exception {
        MainActivity a = start();
        directory(N, "Pizza Roma", "business");
        prefs().edit().putString("speed_2", "+972521112222").commit();
        tap(a.contentLayout, "quick_lookup");
        Dialog pad = ShadowDialog.getLatestDialog();
        // The pad's entry field and keys are found by their tags, "dial-entry" and
        // "dial-key-<value>".
        EditText field = (EditText) find(root(pad), v -> "dial-entry".equals(v.getTag()));
        for (String k : new String[]{"0", "5", "0"}) key(pad, k).performClick();
        assertEquals("050", field.getText().toString());
        // Waits out the pad's lookup delay, then lets the lookup finish; "050" matches N's
        // directory entry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(180));
        settle();
        assertShown(root(pad), "Pizza Roma", t("dial_hint"));
        // Long-pressing backspace clears the whole entry; long-pressing 0 types "+".
        key(pad, "⌫").performLongClick();
        assertEquals("", field.getText().toString());
        key(pad, "0").performLongClick();
        assertEquals("+", field.getText().toString());
        app.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText("n", "050-123-4567"));
        tap(root(pad), "paste_number");
        // Pasting drops the dashes from the copied number.
        assertEquals("0501234567", field.getText().toString());
        tap(root(pad), "phone_app");
        assertDialed(a, N);
        field.setText("");
        tap(root(pad), "repeat_number");
        // Repeat fills in N, the number the pad dialed last.
        assertEquals(N, field.getText().toString());
        // Key 2 has speed_2 assigned, so a long press asks to confirm and then dials it.
        key(pad, "2").performLongClick();
        confirm();
        assertDialed(a, "+972521112222");
        key(pad, "3").performLongClick();
        // Key 3 has nothing assigned; its long press opens a dialog with a clear_assignment
        // button.
        assertNotNull(byText(root(ShadowDialog.getLatestDialog()), t("clear_assignment")));
        tap(root(pad), "search_results");
        assertFalse(pad.isShowing());
        assertNotNull(byText(root(ShadowDialog.getLatestDialog()), "Pizza Roma"));
    }

    @Test
    public void speedDialListAssignsChangesAndClearsAKey() throws Exception {
        MainActivity a = start();
        tap(screen(a), "settings");
        EditText input = editSpeedKey(a);
        input.setText("12");
        tap(root(ShadowDialog.getLatestDialog()), "save");
        // The speed-dial editor refuses "12" the same way the list editor does.
        assertEquals(t("invalid_number"), String.valueOf(input.getError()));
        input.setText("0501234567");
        tap(root(ShadowDialog.getLatestDialog()), "save");
        // The saved number is stored in international form under speed_3.
        assertEquals(N, prefs().getString("speed_3", ""));
        input = editSpeedKey(a);
        assertEquals(N, input.getText().toString());
        input.setText("0521112222");
        tap(root(ShadowDialog.getLatestDialog()), "save");
        assertEquals("+972521112222", prefs().getString("speed_3", ""));
        editSpeedKey(a);
        tap(root(ShadowDialog.getLatestDialog()), "clear_assignment");
        // Clearing stores an empty string; the default "x" shows the key still exists.
        assertEquals("", prefs().getString("speed_3", "x"));
    }

    @Test
    public void protectionLevelSetsBlockingAndImportBlock() throws Exception {
        MainActivity a = start();
        tap(screen(a), "settings");
        // Each row is {choice, blocking on, import_block on}: choice 0 turns both off, 2 both on,
        // 1 blocking only.
        int[][] levels = {{0, 0, 0}, {2, 1, 1}, {1, 1, 0}};
        for (int[] level : levels) {
            tap(a.contentLayout, "protection_level");
            choose(level[0]);
            // The defaults are the opposite of the expected values, so an unwritten key fails.
            assertEquals(level[1] == 1, prefs().getBoolean("blocking", true));
            assertEquals(level[2] == 1, prefs().getBoolean("import_block", false));
            tap(a.contentLayout, "protection_level");
            // Reopening the dialog shows the saved choice checked.
            assertEquals(level[0], ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
        }
    }

    @Test
    public void quietHourAndPauseTurnOnAndOff() throws Exception {
        // Blocking starts off so the test can see quiet hour turn it on.
        prefs().edit().putBoolean("blocking", false).commit();
        MainActivity a = start();
        tap(a.contentLayout, "quiet_hour");
        confirm();
        // Quiet hour sets an end time more than 50 minutes ahead.
        assertTrue(prefs().getLong("quiet_until", 0) > System.currentTimeMillis() + 50 * 60_000L);
        assertTrue(prefs().getBoolean("blocking", false));
        tap(a.contentLayout, "stop_quiet");
        assertEquals(0, prefs().getLong("quiet_until", -1));
        tap(a.contentLayout, "pause_blocking");
        confirm();
        assertTrue(prefs().getLong("pause_until", 0) > System.currentTimeMillis());
        tap(a.contentLayout, "resume_protection");
        assertEquals(0, prefs().getLong("pause_until", -1));
        tap(a.contentLayout, "pause_blocking");
        confirm();
        tap(a.contentLayout, "quiet_hour");
        confirm();
        // Starting quiet hour while paused ends the pause.
        assertEquals(0, prefs().getLong("pause_until", -1));
        assertNotNull(byText(a.contentLayout, t("stop_quiet")));
    }

    @Test
    public void quietScheduleSavesDaysAndTimesAndRejectsNoDays() throws Exception {
        MainActivity a = start();
        tap(screen(a), "settings");
        tap(a.contentLayout, "quiet_schedule");
        View sheet = root(ShadowDialog.getLatestDialog());
        ((Switch) find(sheet, v -> v instanceof Switch)).setChecked(true);
        // Weekday names in the app's locale, indexed by Calendar.SUNDAY to SATURDAY, match the day
        // buttons' descriptions.
        String[] days = DateFormatSymbols.getInstance(a.getResources().getConfiguration().getLocales().get(0)).getWeekdays();
        // After tapping all seven buttons no day is selected, so saving shows schedule_invalid and
        // writes nothing.
        for (int d = Calendar.SUNDAY; d <= Calendar.SATURDAY; d++) dayButton(sheet, days[d]).performClick();
        tap(sheet, "save");
        assertNotNull(byText(sheet, t("schedule_invalid")));
        assertFalse(prefs().contains("schedule_enabled"));
        dayButton(sheet, days[Calendar.MONDAY]).performClick();
        ReminderDialogs r = a.createReminderScheduler();
        // The start button currently reads formatTime(1320) and the end button formatTime(420);
        // 8:30 is stored as 8 × 60 + 30 = 510 minutes and 17:00 as 1020.
        setTime(byText(sheet, AppUtils.localize(a, "schedule_start", r.formatTime(1320))), 8, 30);
        setTime(byText(sheet, AppUtils.localize(a, "schedule_end", r.formatTime(420))), 17, 0);
        tap(sheet, "save");
        assertTrue(prefs().getBoolean("schedule_enabled", false));
        // With only Monday picked, schedule_days is stored as 1.
        assertEquals(1, prefs().getInt("schedule_days", 0));
        assertEquals(510, prefs().getInt("schedule_start", 0));
        assertEquals(1020, prefs().getInt("schedule_end", 0));
    }

    @Test
    public void smartRulesSaveInternationalHomePrefixAndPrefixesAndRejectABadPrefix() throws Exception {
        // Country "INT" is what enables the home prefix field.
        prefs().edit().putString("country", "INT").commit();
        MainActivity a = start();
        tap(screen(a), "settings");
        tap(a.contentLayout, "smart_rules");
        Dialog rules = ShadowDialog.getLatestDialog();
        ((Switch) find(root(rules), v -> v instanceof Switch)).setChecked(true);
        EditText home = (EditText) find(root(rules), v -> "home-prefix".equals(v.getTag())), prefixes = (EditText) find(root(rules), v -> "blocked-prefixes".equals(v.getTag()));
        assertTrue(home.isEnabled());
        home.setText("49");
        prefixes.setText(",+44");
        tap(root(rules), "save");
        // ",+44" has an empty entry, so the prefix field shows the error and nothing is stored.
        assertEquals(t("prefix_invalid"), String.valueOf(prefixes.getError()));
        assertFalse(prefs().contains("block_prefixes"));
        prefixes.setText("+44; +97250 +44");
        tap(root(rules), "save");
        // The prefixes now pass, but "49" without a plus sign is refused as the home prefix.
        assertEquals(t("prefix_invalid"), String.valueOf(home.getError()));
        home.setText("+49");
        tap(root(rules), "save");
        assertFalse(rules.isShowing());
        assertTrue(prefs().getBoolean("block_international", false));
        // The repeated +44 is dropped and the list is stored comma-joined.
        assertEquals("+44,+97250", prefs().getString("block_prefixes", ""));
        assertEquals("+49", prefs().getString("home_prefix", ""));
    }

    // ---- rules the jobs rest on ----

    @Test
    public void searchTakesWildcardsLiterallyAndFindsATypedNumber() throws Exception {
        MainActivity a = start();
        directory(N, "Pizza Roma", "business");
        directory("+972549998888", "Quick Loans", "fraud");
        // "_" and "%" are matched as plain characters, so neither query finds anything.
        assertEquals(List.of(), found(a, "a_"));
        assertEquals(List.of(), found(a, "50%"));
        // A typed local number is normalized before the search, so it finds the stored
        // +972549998888.
        List<CallInfo> typed = search(a, "054-999-8888");
        assertEquals(List.of("+972549998888"), numbers(typed));
        assertEquals("Quick Loans", typed.get(0).name);
    }

    @Test
    public void scheduleSaverRejectsAnEmptyWindowOnlyWhenEnabled() throws Exception {
        MainActivity a = start();
        ReminderDialogs owner = a.createReminderScheduler();
        Switch enabled = new Switch(a);
        TextView error = new TextView(a);
        Dialog dialog = new Dialog(a);
        dialog.show();
        enabled.setChecked(true);
        // Enabled, with start equal to end (600 and 600), the window is empty and nothing is
        // saved.
        new ScheduleSaver(owner, enabled, new int[]{1}, new int[]{600}, new int[]{600}, error, dialog).run();
        assertFalse(prefs().contains("schedule_start"));
        enabled.setChecked(false);
        // Disabled, the same empty window and no days are saved anyway and the dialog closes.
        new ScheduleSaver(owner, enabled, new int[]{0}, new int[]{600}, new int[]{600}, error, dialog).run();
        assertFalse(prefs().getBoolean("schedule_enabled", true));
        assertEquals(0, prefs().getInt("schedule_days", -1));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void smartRulesKeepTheHomePrefixForInternationalOnly() throws Exception {
        MainActivity a = start();
        ReminderDialogs owner = a.createReminderScheduler();
        EditText prefixes = new EditText(a), home = new EditText(a);
        home.setText("49");
        prefixes.setText(" +44 ,, +1 ");
        // With country "IL" the home prefix is not saved, and empty entries and spaces drop out of
        // the prefix list.
        new SmartRulesSaver(owner, prefixes, "IL", home, new Switch(a), new Dialog(a)).run();
        assertEquals("+44,+1", prefs().getString("block_prefixes", ""));
        assertFalse(prefs().contains("home_prefix"));
    }

    @Test
    public void normalizePrefixesKeepsItsLimits() {
        // A blank string normalizes to an empty list.
        assertEquals("", AppUtils.normalizePrefixes("  "));
        StringBuilder many = new StringBuilder();
        for (int i = 10; i <= 30; i++) many.append("+").append(i).append(",");
        // Each input is refused: null, "+0", a seven-digit prefix, the 21 prefixes +10 to +30, and
        // "+1," repeated 67 times (201 characters).
        for (String bad : new String[]{null, "+0", "+1234567", many.toString(), "+1,".repeat(67)}) {
            assertThrows(String.valueOf(bad), IllegalArgumentException.class, () -> AppUtils.normalizePrefixes(bad));
        }
    }

    // ---- helpers ----

    private SharedPreferences prefs() { return app.getSharedPreferences("settings", 0); }

    /**
     * Localizes a key against the application, the same text the screen shows.
     */
    private String t(String key) { return AppUtils.localize(app, key); }

    private MainActivity start() throws Exception {
        // Sets "intro" before building the activity so it opens on the main screen.
        prefs().edit().putBoolean("intro", true).commit();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return a;
    }

    /** Lets work queued on CallApp.threadPool (two threads) finish, then runs the main looper; a few rounds for chained work. */
    private static void settle() throws Exception {
        for (int round = 0; round < 4; round++) {
            // Each barrier needs both tasks waiting at once, which happens only once both pool
            // threads are free of earlier work.
            CyclicBarrier both = new CyclicBarrier(2);
            Future<?> first = CallApp.threadPool.submit(() -> both.await()), second = CallApp.threadPool.submit(() -> both.await());
            // A task that cannot start within 20 s makes get throw, failing the test instead of
            // hanging it.
            first.get(20, TimeUnit.SECONDS);
            second.get(20, TimeUnit.SECONDS);
            // Draining the main looper may queue more pool work; four rounds cover such chains.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static View screen(MainActivity a) { return a.getWindow().getDecorView(); }

    private static View root(Dialog d) { return d.getWindow().getDecorView(); }

    /**
     * Depth-first search returning the first view that passes, checking a parent before its
     * children.
     */
    private static View find(View v, Predicate<View> p) {
        if (p.test(v)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View hit = find(((ViewGroup) v).getChildAt(i), p);
                if (hit != null) return hit;
            }
        }
        return null;
    }

    private static View byText(View root, String text) {
        // Matches the view's whole text exactly, not a prefix or substring.
        return find(root, v -> v instanceof TextView && ((TextView) v).getText().toString().equals(text));
    }

    /** Taps the button labelled with the key's text, then lets the work it starts finish. */
    private void tap(View root, String key) throws Exception {
        View button = byText(root, t(key));
        // The key is the failure message, so a missing button is named in the report.
        assertNotNull(key, button);
        assertTrue(key, button.performClick());
        settle();
    }

    private void directory(String number, String name, String category) {
        CallInfo row = new CallInfo(number);
        row.name = name;
        row.category = category;
        // Every directory row written here has source "test".
        row.source = "test";
        CallApp.getDatabase(app).saveDirectory(new ArrayList<>(List.of(row)));
    }

    /** A call event as CallDatabase.logEvent stores it, at a given time. */
    private void event(String number, String name, String event, long time, int verification) {
        ContentValues row = new ContentValues();
        row.put("number", number);
        row.put("name", name);
        row.put("event", event);
        row.put("time", time);
        row.put("verification", verification);
        // A direct insert lets the test choose each event's time, which decides the newest-first
        // order of the history.
        CallApp.getDatabase(app).getWritableDatabase().insert("events", null, row);
    }

    private static List<String> numbers(List<CallInfo> list) {
        List<String> out = new ArrayList<>();
        for (CallInfo info : list) out.add(info.number);
        return out;
    }

    /** The main search's result for a query, with the loader built as rebuildContent builds it. */
    @SuppressWarnings("unchecked")
    private static List<CallInfo> search(MainActivity a, String query) throws Exception {
        // The loader gets both the number normalized for the store's country and the raw query
        // text.
        return (List<CallInfo>) new ContactListLoader(a, AppUtils.normalizeNumber(query, a.store.getCountry()), query).call();
    }

    private static List<String> found(MainActivity a, String query) throws Exception { return numbers(search(a, query)); }

    @SuppressWarnings("unchecked")
    private static List<CallInfo> history(MainActivity a, String filter) throws Exception {
        // The loader reads the filter from the activity, so it is set before the call.
        a.filter = filter;
        return (List<CallInfo>) new CallRecordLoader(a, 0).call();
    }

    /** Lets the search debounce (220 ms) pass and the search finish. */
    private static void settleSearch() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(220));
        settle();
    }

    private static void assertShown(View root, String shown, String hidden) {
        assertNotNull(shown, byText(root, shown));
        // A null hidden text skips the absence check.
        if (hidden != null) assertNull(hidden, byText(root, hidden));
    }

    /** Opens the number card as the app does (resolveNumber) and taps one of its buttons. */
    private void tapCard(MainActivity a, String number, String key) throws Exception {
        // Settling lets any background lookup finish before the card is fetched as the latest
        // dialog.
        a.resolveNumber(number);
        settle();
        Dialog card = ShadowDialog.getLatestDialog();
        assertTrue(card.isShowing());
        tap(root(card), key);
    }

    private static void assertDialed(MainActivity a, String number) {
        // Consumes the next started activity, so each call checks a different launch.
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel", dial.getData().getScheme());
        assertEquals(number, dial.getData().getSchemeSpecificPart());
    }

    private static void clickPositive(AlertDialog dialog) throws Exception {
        // performClick returns true only if a click listener ran.
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        settle();
    }

    private static void confirm() throws Exception { clickPositive(ShadowAlertDialog.getLatestAlertDialog()); }

    /** Types into the latest alert's input and confirms it. */
    private static void type(String text) throws Exception {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        clickPositive(dialog);
    }

    /** Picks an item of the latest alert's list. */
    private static void choose(int item) throws Exception {
        ListView list = ShadowAlertDialog.getLatestAlertDialog().getListView();
        // Clicks position item with the view the adapter builds for it; true means the list's
        // click listener handled it.
        assertTrue(list.performItemClick(list.getAdapter().getView(item, null, list), item, list.getItemIdAtPosition(item)));
        settle();
    }

    private static View key(Dialog pad, String value) { return find(root(pad), v -> ("dial-key-" + value).equals(v.getTag())); }

    /** Settings, speed dial, the row of key 3: returns the editor's number field. */
    private EditText editSpeedKey(MainActivity a) throws Exception {
        tap(a.contentLayout, "speed_dial");
        // Speed-dial rows begin with the key number and a space, so "3 " picks key 3's row.
        assertTrue(find(root(ShadowDialog.getLatestDialog()), v -> v instanceof TextView && ((TextView) v).getText().toString().startsWith("3 ")).performClick());
        settle();
        return (EditText) find(root(ShadowDialog.getLatestDialog()), v -> v instanceof EditText);
    }

    private static View dayButton(View sheet, String day) { return find(sheet, v -> day.equals(v.getContentDescription())); }

    /** Taps a time button and sets the time in the picker it opens. */
    private static void setTime(View button, int hour, int minute) throws Exception {
        assertTrue(button.performClick());
        settle();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        // Sends the positive button straight to the picker, as pressing OK does.
        picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
        settle();
    }

    /** The device contacts: one person, whatever the query. */
    public static final class FakeContacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(Arrays.stream(projection).map(c -> c.equals(ContactsContract.Contacts.DISPLAY_NAME) ? "Dana Levi" : "052-333-4444").toArray());
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
