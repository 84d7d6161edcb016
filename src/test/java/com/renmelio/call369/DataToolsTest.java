/*
 * Drives the settings tab of MainActivity under Robolectric through each data tool, then calls the
 * CSV, backup, settings and manifest helpers directly. The screen tests share one path:
 * settingsTab opens the activity and switches tabs, click finds a view by its localized text and
 * clicks it, press clicks a button of the latest alert dialog, and pick answers the file picker
 * the app just started, either feeding it a cache file or capturing what the app writes. Between
 * steps, settle waits for work on CallApp.threadPool and drains the main looper, because file
 * reads, writes and database work finish there. setUp clears the app's statics through AppState
 * and marks the intro as seen before each test.
 */
package com.renmelio.call369;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.Switch;
import android.widget.TextView;

import app.ui.AccountJsBridge;
import app.ui.AppUtils;
import app.ui.CallBlockUtils;
import app.ui.CallDatabase;
import app.ui.CallInfo;
import app.ui.CallerLookup;
import app.ui.CsvImportResult;
import app.ui.CsvImporter;
import app.ui.MainActionRunnable;
import app.ui.SenderEntry;
import app.ui.SourcesDialogBuilder;
import app.ui.UpdateChecker;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The data tools of the settings tab: spam list export and import, directory import,
 * backup and restore, clearing, the account page and licence, the website update check and the
 * info texts; then the CSV, backup and update-manifest rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class DataToolsTest {
    /**
     * An Israeli mobile number in international form; the import tests expect local spellings such
     * as 052-123-4567 or 0521234567 to normalize to exactly this string.
     */
    private static final String NUMBER = "+972521234567";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The "settings" preference file, which the app reads and writes; restore and clear are
     * checked against it.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // Runs first so an activity, database or blocklist left in a static by an earlier test is
        // closed or dropped before this test builds its own.
        AppState.reset();
        prefs = app.getSharedPreferences("settings", 0);
        // With "intro" set, MainActivity opens on the main screen with its tabs instead of the
        // first-launch intro, which settingsTab needs in order to find the settings tab.
        prefs.edit().putBoolean("intro", true).commit();
    }

    @After
    public void tearDown() {
        // Lets any pool task the test queued finish before the next setUp closes and clears the
        // app state it may still be using.
        settle();
    }

    @Test
    public void spamExportWritesNumbersNamesOrSenders() throws Exception {
        MainActivity a = settingsTab();
        CallDatabase db = CallApp.getDatabase(a);
        db.updatePersonal(NUMBER, "reported", true);
        db.updatePersonal(NUMBER, "name", "Fake Bank");
        new CallerLookup(db).saveSenders(new ArrayList<>(List.of(SenderEntry.fromRow("PayFast", "ftc"))));
        // One expected CSV row per export choice, in menu order: numbers only (empty quoted name),
        // numbers with names, then SMS senders with their source.
        String[] expected = {NUMBER + ",\"\",spam,Call369", NUMBER + ",\"Fake Bank\",spam,Call369", "\"PayFast\",spam,\"ftc\""};
        for (int item = 0; item < 3; item++) {
            click(a, AppUtils.localize(a, "spam_export"));
            // The list item index picks the export kind, so item N must produce expected[N].
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
            press(DialogInterface.BUTTON_POSITIVE);
            // Request code 205 is the export picker; with null content pick registers an output
            // stream, so the returned bytes are the CSV the app wrote.
            String csv = pick(a, 205, "spam" + item + ".csv", null).toString(UTF_8);
            assertEquals(AppUtils.localize(a, "spam_export_done"), ShadowToast.getTextOfLatestToast());
            // Rows end with CRLF, so the expected row is matched together with its line end.
            assertTrue(csv, csv.contains(expected[item] + "\r\n"));
        }
    }

    @Test
    public void spamImportPreviewsThenAddsAndBlocks() throws Exception {
        MainActivity a = settingsTab();
        click(a, AppUtils.localize(a, "spam_import"));
        press(DialogInterface.BUTTON_POSITIVE);
        // Request code 204 is the import picker. The file holds one number, the same number
        // spelled without dashes, and a row that is not a number, so each count in the preview is
        // 1.
        pick(a, 204, "spam.csv", "number,name\n052-123-4567,Fake Bank\n0521234567,\nnot a number,\n");
        AlertDialog preview = ShadowAlertDialog.getLatestAlertDialog();
        View page = preview.getWindow().getDecorView();
        assertNotNull(find(page, AppUtils.localize(a, "spam_preview", 1, 1, 1)));
        ((Switch) find(page, AppUtils.localize(a, "spam_block"))).setChecked(true);
        press(DialogInterface.BUTTON_POSITIVE);
        // The summary reports one number added and one name written from the file.
        assertEquals(AppUtils.localize(a, "spam_done", 1, 0, 0) + "\n" + AppUtils.localize(a, "spam_names_updated", 1),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        CallInfo info = CallApp.getDatabase(a).lookup(NUMBER);
        assertTrue(info.reported && info.blocked);
        assertEquals("Fake Bank", info.name);
    }

    @Test
    public void directoryImportSavesCallersAfterConfirm() throws Exception {
        MainActivity a = settingsTab();
        click(a, AppUtils.localize(a, "import_directory"));
        // Request code 201 follows the click directly, with no dialog before the picker; the file
        // uses ';' separators and its "none" row is not a number.
        pick(a, 201, "directory.csv", "number;name;category\n+12025550143;Acme Delivery;Delivery\nnone;x;y\n");
        press(DialogInterface.BUTTON_POSITIVE);
        // The positive press is the confirmation after reading; only then is the directory
        // written.
        assertEquals(AppUtils.localize(a, "import_done"), ShadowToast.getTextOfLatestToast());
        CallInfo info = CallApp.getDatabase(a).lookup("+12025550143");
        assertEquals("Acme Delivery", info.name);
        // The category is stored lower-cased ("Delivery" becomes "delivery"), and the unreadable
        // row leaves the directory table with one row.
        assertEquals("delivery", info.category);
        assertEquals(1, CallApp.getDatabase(a).count("directory"));
    }

    @Test
    public void backupExportWritesPersonalJson() throws Exception {
        MainActivity a = settingsTab();
        CallApp.getDatabase(a).updatePersonal(NUMBER, "blocked", true);
        prefs.edit().putString("notify_mode", "risk").putBoolean("sounds", false).commit();
        click(a, AppUtils.localize(a, "export"));
        press(DialogInterface.BUTTON_POSITIVE);
        // Request code 202 is the backup picker; pick captures the JSON the app writes.
        String json = pick(a, 202, "backup.json", null).toString(UTF_8);
        assertEquals(AppUtils.localize(a, "export_done"), ShadowToast.getTextOfLatestToast());
        JSONObject backup = new JSONObject(json);
        assertEquals("call369-personal", backup.getString("format"));
        JSONObject record = backup.getJSONArray("records").getJSONObject(0);
        assertEquals(NUMBER, record.getString("number"));
        assertTrue(record.getBoolean("blocked"));
        assertEquals("risk", backup.getJSONObject("settings").getString("notify_mode"));
        assertFalse(backup.getJSONObject("settings").getBoolean("sounds"));
    }

    @Test
    public void restoreAsksThenWritesRecordsSendersAndSettings() throws Exception {
        MainActivity a = settingsTab();
        click(a, AppUtils.localize(a, "restore"));
        // Request code 203 opens the restore picker; the file has one record, one SMS sender and
        // three settings.
        pick(a, 203, "backup.json", "{\"format\":\"call369-personal\",\"version\":4,\"records\":[{\"number\":\"" + NUMBER
                + "\",\"name\":\"Mum\",\"favorite\":true}],\"sms_senders\":[{\"name\":\"PayFast\",\"source\":\"ftc\"}],"
                + "\"settings\":{\"notify_mode\":\"off\",\"schedule_days\":31,\"dial_tones\":false}}");
        // The confirmation counts one record and one sender before anything is written, so the
        // checks below show the writes happen only after the positive press.
        assertEquals(AppUtils.localize(a, "restore_confirm", 1) + "\n" + AppUtils.localize(a, "sms_sender_backup_count", 1),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(AppUtils.localize(a, "restore_done"), ShadowToast.getTextOfLatestToast());
        CallInfo info = CallApp.getDatabase(a).lookup(NUMBER);
        assertTrue(info.favorite);
        assertEquals("Mum", info.name);
        assertEquals("ftc", new CallerLookup(CallApp.getDatabase(a)).findSender("PayFast").source);
        assertEquals("off", prefs.getString("notify_mode", ""));
        assertEquals(31, prefs.getInt("schedule_days", 0));
        assertFalse(prefs.getBoolean("dial_tones", true));
    }

    @Test
    public void clearHistoryDirectoryOrEverything() throws Exception {
        MainActivity a = settingsTab();
        CallDatabase db = CallApp.getDatabase(a);
        db.logEvent(new CallInfo(NUMBER), "incoming");
        db.saveDirectory(new ArrayList<>(List.of(new CallInfo("+12025550143"))));
        db.updatePersonal("+972531234567", "blocked", true);
        prefs.edit().putBoolean("import_block", true).putString("speed_2", "+972531234567").commit();
        // buttons[i] and tables[i] are paired by index: each clear button empties its own table.
        String[] buttons = {"clear_history", "clear_directory", "clear_all"}, tables = {"events", "directory", "personal"};
        for (int i = 0; i < buttons.length; i++) {
            click(a, AppUtils.localize(a, buttons[i]));
            press(DialogInterface.BUTTON_POSITIVE);
            assertEquals(AppUtils.localize(a, "deleted"), ShadowToast.getTextOfLatestToast());
            // After button i, tables 0..i are empty and later ones still hold their one row; for
            // example after clear_directory (i = 1) events and directory count 0 while personal
            // still counts 1.
            for (int t = 0; t < tables.length; t++) assertEquals(buttons[i] + " " + tables[t], t <= i ? 0 : 1, db.count(tables[t]));
        }
        // Clearing everything also removes the related preferences: import_block is reset and the
        // speed-dial key 2 assignment is gone.
        assertFalse(prefs.getBoolean("import_block", true));
        assertFalse(prefs.contains("speed_2"));
    }

    @Test
    public void accountRefreshAndLicenceStayRefused() throws Exception {
        Stubs.start();
        MainActivity a = settingsTab(); // onCreate queued the product refresh: the catalog is unpaid
        SharedPreferences account = app.getSharedPreferences("product_account", 0);
        // The product account state comes from the refresh queued during onCreate; false is
        // asserted against a default of true so a missing key would fail.
        assertFalse(account.getBoolean("sales_live", true));
        assertTrue(account.getLong("checked", 0) > 0);
        // A session cookie on the vendor origin is what the licence request below sends.
        CookieManager.getInstance().setCookie(CallBlockUtils.VENDOR_ORIGIN, "session=stub");
        // The check time is reset to 0 before the next request.
        account.edit().putLong("checked", 0).commit();
        new MainActionRunnable(a, 6).run(); // asks for a licence with the session; the stand-in refuses
        assertFalse(account.contains("license"));
        click(a, AppUtils.localize(a, "product_account"));
        Intent started = shadowOf(a).getNextStartedActivity();
        AccountActivity page = Robolectric.buildActivity(AccountActivity.class, started).setup().get();
        // Starting AccountActivity with the intent the click launched loads the vendor's account
        // page for this product.
        assertTrue(shadowOf(page.webView).getLastLoadedUrl().startsWith(CallBlockUtils.VENDOR_ORIGIN + "/products/account?product=call369"));
        new AccountJsBridge(page).receiveLicense("token-from-page");
        // Runs whatever the bridge posted to the main thread before the licence and toast are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(account.contains("license"));
        assertNull(ShadowToast.getTextOfLatestToast());
        // A stored licence is planted so clearLicense has something to remove, while the "device"
        // entry must survive.
        account.edit().putString("license", "stale").commit();
        new AccountJsBridge(page).clearLicense();
        assertFalse(account.contains("license"));
        assertTrue(account.contains("device"));
    }

    @Test
    public void updateCheckOffersDownloadOrLater() throws Exception {
        Stubs.start();
        MainActivity a = settingsTab();
        // The same flow runs twice: the first offer is accepted, the second postponed.
        for (int button : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            click(a, a.getString(R.string.website_update_check));
            assertEquals(a.getString(R.string.website_update_checking), ShadowToast.getTextOfLatestToast());
            // Polls up to 1000 × 10 ms, about 10 s, for the background check to end, idling the
            // main looper each time so its result dialog can appear.
            for (int i = 0; i < 1000 && UpdateChecker.checking.get(); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertFalse(UpdateChecker.checking.get());
            ShadowAlertDialog offer = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
            assertEquals(a.getString(R.string.website_update_available), offer.getTitle().toString());
            // The offer's body is the formatted version line, a blank line, then the manifest's
            // notes text.
            assertEquals(a.getString(R.string.website_update_body, "99.0-stub") + "\n\nStand-in update for local tests.", offer.getMessage().toString());
            press(button);
        }
        // Only the accepted offer started an activity, so the next started activity is the
        // download view intent.
        Intent download = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https://127.0.0.1/updates/call369-99.0-stub.apk", download.getDataString());
        // Postponing writes laterUntil more than 23 hours (23 × 3,600,000 ms) ahead.
        assertTrue(app.getSharedPreferences("website-app-updates-v1", 0).getLong("laterUntil", 0) > System.currentTimeMillis() + 23 * 3_600_000L);
    }

    @Test
    public void privacyAboutAndCsvHelpTexts() {
        MainActivity a = settingsTab();
        // Each pair is a settings button key and its body text key; the dialog's title must show
        // the button's own text.
        for (String[] keys : new String[][]{{"privacy", "privacy_body"}, {"about", "about_body"}, {"csv_help", "csv_help_body"}}) {
            click(a, AppUtils.localize(a, keys[0]));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertNotNull(find(dialog.getWindow().getDecorView(), AppUtils.localize(a, keys[0])));
            assertEquals(AppUtils.localize(a, keys[1]), shadowOf(dialog).getMessage().toString());
        }
    }

    @Test
    public void csvImportCountsDuplicatesSkipsNamesSendersAndHeader() throws Exception {
        // BOM, a blank line, then a ';' header; +9721234567 fails the Israeli length pattern.
        CsvImportResult r = importCsv("\ufeff\nPhone;Name\n052-123-4567;Fake Bank\n" + NUMBER + ";\n+9721234567;x\n;PayFast\n;PayFast\n", false);
        // The dashed 052 number and NUMBER are one number, so the second is a duplicate; the
        // second ";PayFast" is the other duplicate, and +9721234567 is the single skipped row,
        // giving duplicates 2, skipped 1, withoutName 0.
        assertEquals(List.of(NUMBER), r.spamNumbers);
        assertEquals("Fake Bank", r.spamEntries.get(0).name);
        assertEquals(List.of(2, 1, 0), List.of(r.duplicates, r.skipped, r.withoutName));
        assertEquals("PayFast", ((SenderEntry) r.contacts.get(0)).name);
        // Without a header a digit column is a number list, a text column a sender list.
        assertEquals(2, importCsv("0521234567\n0531234567\n", false).spamNumbers.size());
        assertEquals(2, importCsv("PayFast\nBank X\n", false).contacts.size());
        // A quoted cell keeps separators, doubled quotes and line breaks; CRLF, CR and LF end rows; an open quote is refused.
        r = importCsv("number,name\r\n0531234567,\"Bank, \"\"X\"\"\nline2\"\r0541234567\n", false);
        assertEquals(List.of("+972531234567", "+972541234567"), r.spamNumbers);
        assertEquals("Bank, \"X\" line2", r.spamEntries.get(0).name);
        assertEquals("invalid_csv", assertThrows(IOException.class, () -> importCsv("number\n\"open\n0521234567", false)).getMessage());
        assertEquals("spam_header", assertThrows(IOException.class, () -> importCsv("a\tb\n", false)).getMessage());
        // A TXT list has one number per line, whatever the line end.
        assertEquals(2, importCsv("0521234567\r0531234567\r\n", true).spamNumbers.size());
        // 50,000 data rows are the most; 10 MiB the largest file.
        assertEquals(50000, importCsv("number\n" + "1\n".repeat(50000), false).skipped);
        assertEquals("file_too_large", assertThrows(IOException.class, () -> importCsv("number\n" + "1\n".repeat(50001), false)).getMessage());
        // 10,485,761 bytes is one byte over 10 MiB (10 × 1,048,576).
        assertEquals("file_too_large", assertThrows(IOException.class, () -> importCsv("1".repeat(10485761), true)).getMessage());
    }

    @Test
    public void backupExportAndRestoreKeepOnlyValidSettingsWithReaderTypes() throws Exception {
        CallDatabase db = CallApp.getDatabase(app);
        db.updatePersonal(NUMBER, "allowed", true);
        prefs.edit().putString("theme", "dark").putInt("unanswered_delay", 45).putString("speed_3", "+12025550143")
                .putString("secret", "x").commit();
        // The export keeps theme and speed_3 but neither "secret" nor unanswered_delay 45.
        byte[] exported = AppUtils.exportBackup(db, prefs);
        JSONObject settings = new JSONObject(new String(exported, UTF_8)).getJSONObject("settings");
        assertEquals(Set.of("theme", "speed_3"), keys(settings));
        // parseBackup returns its records in the context field and its settings in uiFactory.
        SourcesDialogBuilder restored = AppUtils.parseBackup(new ByteArrayInputStream(exported));
        assertTrue(((JSONArray) restored.context).getJSONObject(0).getBoolean("allowed"));
        assertEquals("dark", ((JSONObject) restored.uiFactory).getString("theme"));
        // Unknown keys, wrong types and values outside each setting's choices are dropped.
        JSONObject clean = CallBlockUtils.sanitizeSettings(new JSONObject("{\"blocking\":\"yes\",\"schedule_days\":128,"
                + "\"schedule_start\":1439,\"phoneblock_threshold\":10,\"unanswered_delay\":30.0,\"palette\":\"nope\","
                + "\"block_prefixes\":\"+44 +44;+1\",\"home_prefix\":\"+0\",\"speed_4\":\"12\",\"language\":\"he\",\"hack\":true}"));
        // Of the eleven keys only these four stay; each dropped key has an unknown name, a wrong
        // type or an unaccepted value.
        assertEquals(Set.of("schedule_start", "phoneblock_threshold", "block_prefixes", "language"), keys(clean));
        SharedPreferences target = app.getSharedPreferences("restored", 0);
        CallBlockUtils.importSettings(target, clean);
        assertEquals(1439, target.getInt("schedule_start", 0));
        assertEquals(10, target.getInt("phoneblock_threshold", 0));
        // Spaces and ';' both separate prefixes, the repeated +44 is dropped, and the result is
        // stored comma-joined.
        assertEquals("+44,+1", target.getString("block_prefixes", ""));
        // An allowed record is never restored as blocked; a broken backup is refused whole.
        JSONObject record = ((JSONArray) AppUtils.parseBackup(new ByteArrayInputStream(("{\"format\":\"call369-personal\",\"version\":1,"
                + "\"records\":[{\"number\":\"" + NUMBER + "\",\"allowed\":true,\"blocked\":true}]}").getBytes(UTF_8))).context).getJSONObject(0);
        assertFalse(record.getBoolean("blocked"));
        String head = "{\"format\":\"call369-personal\",\"version\":4,\"records\":";
        // Each broken backup differs in one way: a wrong format, version 5, a local-form number, a
        // number with a 0 after the country code, a numeric "blocked", settings as an array, or a
        // numeric sender name.
        for (String broken : new String[]{"{\"format\":\"other\",\"version\":4,\"records\":[]}", head.replace('4', '5') + "[]}",
                head + "[{\"number\":\"0521234567\"}]}", head + "[{\"number\":\"+9720521234567\"}]}", head + "[{\"number\":\"" + NUMBER
                + "\",\"blocked\":1}]}", head + "[],\"settings\":[]}", head + "[],\"sms_senders\":[{\"name\":5}]}"}) {
            assertThrows(broken, Exception.class, () -> AppUtils.parseBackup(new ByteArrayInputStream(broken.getBytes(UTF_8))));
        }
    }

    @Test
    public void updateManifestIsRejectedUnlessItMatchesProductChannelAndHost() throws Exception {
        String pkg = app.getPackageName();
        // The unchanged manifest passes, so each failure below comes from its one changed field.
        UpdateChecker.validateManifest(manifest(), pkg);
        // Every change breaks one rule: another product, platform, channel or package; an
        // upper-case or 63-character hash; a version code of 0, too large, or given as a string;
        // or a download URL that is not https, is on another host, is not an .apk, carries a port
        // or query, or contains "..".
        Object[][] changes = {{"productId", "other"}, {"platform", "ios"}, {"channel", "play"}, {"packageName", "com.other"},
            {"sha256", "A".repeat(64)}, {"sha256", "a".repeat(63)}, {"versionCode", 0}, {"versionCode", 2100000001L}, {"versionCode", "012"},
            {"downloadUrl", "http://127.0.0.1/u/a.apk"}, {"downloadUrl", "https://updates.evil.example/u/a.apk"},
            {"downloadUrl", "https://127.0.0.1/u/a.zip"}, {"downloadUrl", "https://127.0.0.1:8443/u/a.apk"},
            {"downloadUrl", "https://127.0.0.1/u/a.apk?x=1"}, {"downloadUrl", "https://127.0.0.1/u/../a.apk"}};
        for (Object[] change : changes) {
            assertThrows(change[0] + "=" + change[1], IllegalArgumentException.class,
                    () -> UpdateChecker.validateManifest(manifest().put((String) change[0], change[1]), pkg));
        }
        // A Play Store install never checks the website manifest.
        app.getPackageManager().setInstallerPackageName(pkg, "com.android.vending");
        // With the Play Store as installer the check returns at once: nothing is marked as
        // checking and no toast appears.
        UpdateChecker.checkForUpdates(Robolectric.buildActivity(Activity.class).create().get(), true);
        assertFalse(UpdateChecker.checking.get());
        assertNull(ShadowToast.getLatestToast());
    }

    private static JSONObject manifest() throws Exception {
        // A manifest every rule accepts; its packageName matches the package the test passes, and
        // its download URL uses the host the validator allows.
        return new JSONObject().put("schemaVersion", 1).put("productId", "call369").put("platform", "android").put("channel", "website")
                .put("packageName", "com.renmelio.call369").put("versionCode", 9999).put("versionName", "99.0").put("minSdk", 29)
                .put("sha256", "a".repeat(64)).put("downloadUrl", "https://127.0.0.1/updates/call369-99.0.apk");
    }

    private static CsvImportResult importCsv(String text, boolean textList) throws IOException {
        // "IL" is the country used to normalize local numbers; textList chooses the
        // one-number-per-line TXT reading over CSV.
        return CsvImporter.importCsv(new ByteArrayInputStream(text.getBytes(UTF_8)), "IL", textList);
    }

    private static Set<String> keys(JSONObject object) {
        // Keys go into a set so comparisons ignore JSON key order.
        Set<String> keys = new HashSet<>();
        object.keys().forEachRemaining(keys::add);
        return keys;
    }

    /** MainActivity past the intro, in front (its window has focus), on its settings tab. */
    private MainActivity settingsTab() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();
        // Switches to the settings tab by its localized label; settle lets the tab's content
        // finish loading.
        click(a, AppUtils.localize(a, "settings"));
        settle();
        return a;
    }

    /**
     * Answers the picker the app just started: with a file Uri in the cache dir holding content to
     * read, or (content null) with a content Uri whose output stream is returned.
     */
    private static ByteArrayOutputStream pick(MainActivity a, int requestCode, String name, String content) throws IOException {
        // Takes the app's pending start-for-result; asserting its request code fails the test if a
        // different picker opened.
        ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(requestCode, picker.requestCode);
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        Uri uri = Uri.parse("content://com.renmelio.call369.test/" + name);
        if (content == null) {
            // The content resolver now hands written to whoever opens an output stream on this
            // Uri, so the app's export lands in the returned bytes.
            shadowOf(a.getContentResolver()).registerOutputStream(uri, written);
        } else {
            // For reading, the content goes into a real file in the cache dir and the picker
            // answers with its file Uri.
            File file = new File(a.getCacheDir(), name);
            Files.writeString(file.toPath(), content);
            uri = Uri.fromFile(file);
        }
        // Delivers RESULT_OK with the Uri to the request the app made, as a real picker would.
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
        // Reading or writing the chosen file happens on the pool, so the test waits for it.
        settle();
        return written;
    }

    private static void click(Activity a, String text) {
        View view = find(a.getWindow().getDecorView(), text);
        // The text is the failure message, so a missing button is named in the report.
        assertNotNull(text, view);
        view.performClick();
        // Idling runs only the main-thread work the click posted, not pool work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses a button of the latest alert dialog and waits for the work it queues. */
    private static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        settle();
    }

    private static View find(View view, String text) {
        // contentEquals compares with whatever CharSequence the view holds, styled or plain.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        // Searches children depth-first and returns the first match, parent before children.
        if (view instanceof ViewGroup group) {
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Waits until both pool threads are free (all queued work done), then runs the main looper; a few rounds. */
    private static void settle() {
        for (int round = 0; round < 3; round++) {
            CountDownLatch both = new CountDownLatch(2);
            // Both callables must run at the same time to pass the latch; with two pool threads
            // that happens only once neither thread is busy with earlier work.
            Callable<Boolean> meet = () -> {
                both.countDown();
                // await returns false after 20 s, which fails the assertion below instead of
                // hanging the test.
                return both.await(20, TimeUnit.SECONDS);
            };
            try {
                // invokeAll blocks until both callables finish.
                for (Future<Boolean> done : CallApp.threadPool.invokeAll(List.of(meet, meet))) assertTrue(done.get());
            } catch (Exception e) {
                // Wrapping in AssertionError keeps settle free of checked exceptions for its
                // callers.
                throw new AssertionError(e);
            }
            // Each round also drains the main looper, which may queue more pool work for the next
            // round to wait for.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
