/*
 * Packs many small UI and background tasks into one Runnable. The kind code picks a branch in
 * run(), and first and second carry that branch's two inputs, cast to the types the branch needs.
 * The branches cover dialog sizing and styling, dialpad actions, greeting export, the spam and
 * SMS-sender import flow (preview dialog, database write and failure handling), scam help links, a
 * WebView camera and microphone permission check, a scheduled spam update job and video guide
 * links. Several branches post a further Runnable through runOnUiThread, so callers must build
 * each instance with the argument types its kind expects.
 */
package app.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.job.JobParameters;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.PermissionRequest;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.renmelio.call369.CallApp;
import com.renmelio.call369.DemoActivity;
import com.renmelio.call369.GreetingActivity;
import com.renmelio.call369.MainActivity;
import com.renmelio.call369.R;
import com.renmelio.call369.SpamUpdateService;
import com.renmelio.call369.VideoCallActivity;
import com.renmelio.call369.VideoGuideActivity;
import com.renmelio.call369.VoiceCheckActivity;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All three fields are final and set once by the constructor, so the branch to run and its inputs
 * are fixed when the instance is built.
 */
public final class ActionRunnable2 implements Runnable {
    /**
     * Selects the branch of run(). Values 0 to 20 have their own case, and any other value falls
     * through to the default voice-check branch.
     */
    public final int kind;
    /**
     * The type depends on kind, for example the Activity in kind 0 or the DialpadDialog in kinds 3
     * to 6. A mismatched type fails with ClassCastException when run() casts it.
     */
    public final Object first;
    public final Object second;

    /**
     * The argument order is first, second, then kind. Swapped inputs are only caught when run()
     * casts them.
     */
    public ActionRunnable2(Object first, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        Context context;
        Window window;
        int maxHeight;
        switch (this.kind) {
            case 0: {
                // Caps the window at 90 percent of the screen height once it has been laid out. On
                // a 2000-pixel-tall screen the limit is 1800, so a 1900-pixel decor view is shrunk
                // to 1800 and a 1500-pixel one is left as is.
                context = (Activity) this.first;
                window = (Window) this.second;
                maxHeight = (int) (context.getResources().getDisplayMetrics().heightPixels * 0.9f);
                if (window.getDecorView().getHeight() > maxHeight) {
                    // The width fills the screen and only the height is clamped.
                    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, maxHeight);
                }
                return;
            }
            case 1: {
                ((EditText) this.first).setText(((CallInfo) this.second).number);
                return;
            }
            case 2: {
                ReminderDialogs dialogs = (ReminderDialogs) this.first;
                window = (Window) this.second;
                // This is the same clamp as kind 0, but at 88 percent and with the screen size
                // taken from the dialogs' activity.
                maxHeight = (int) (dialogs.activity.getResources().getDisplayMetrics().heightPixels * 0.88f);
                if (window.getDecorView().getHeight() > maxHeight) {
                    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, maxHeight);
                }
                return;
            }
            case 3: {
                DialpadDialog dialpad = (DialpadDialog) this.first;
                MainActivity activity = (MainActivity) this.second;
                // Reads the last dialed number from the private settings preferences. A missing
                // key yields the empty default and takes the toast path below.
                String lastNumber = activity.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("last_dial", "");
                if (lastNumber.isEmpty()) {
                    Toast.makeText(activity, AppUtils.localize(dialpad.activity, "no_last_number"), Toast.LENGTH_SHORT).show();
                    return;
                }
                EditText numberField = dialpad.numberField;
                numberField.setText(lastNumber);
                // Moves the cursor after the last digit, so further key presses append instead of
                // inserting at the start.
                numberField.setSelection(numberField.length());
                return;
            }
            case 4: {
                ((DialpadDialog) this.first).applyKey((String) this.second);
                return;
            }
            case 5: {
                DialpadDialog dialpad = (DialpadDialog) this.first;
                ResultConsumer consumer = (ResultConsumer) this.second;
                // An empty number is ignored, so the consumer is never handed a blank string.
                String number = dialpad.getNumber();
                if (!number.isEmpty()) {
                    consumer.accept(number);
                }
                return;
            }
            case 6: {
                DialpadDialog dialpad = (DialpadDialog) this.first;
                ResultConsumer consumer = (ResultConsumer) this.second;
                String number = dialpad.getNumber();
                if (!number.isEmpty()) {
                    // Unlike kind 5, the dialpad is dismissed before the number is passed on, so
                    // the consumer runs with the dialog already closed.
                    dialpad.dialog.dismiss();
                    consumer.accept(number);
                }
                return;
            }
            case 7: {
                GreetingActivity activity = (GreetingActivity) this.first;
                Uri uri = (Uri) this.second;
                boolean success = false;
                try {
                    // Writes the greeting bytes to the chosen document. The "wt" mode truncates
                    // existing content, so a shorter greeting leaves no old bytes behind.
                    byte[] greetingBytes = AppUtils.readGreetingBytes(activity);
                    OutputStream stream = activity.getContentResolver().openOutputStream(uri, "wt");
                    try {
                        if (stream != null) {
                            stream.write(greetingBytes);
                            // A failure while closing lands in the catch below, so the export
                            // is not reported as done.
                            stream.close();
                            success = true;
                        } else {
                            // A null stream becomes an IOException, which lands in the outer catch
                            // and leaves success false.
                            throw new IOException();
                        }
                    } catch (Throwable th) {
                        // On any failure the stream is closed here. A close error is attached as
                        // suppressed, so the original exception is the one rethrown.
                        if (stream != null) {
                            try {
                                stream.close();
                            } catch (Throwable closeError) {
                                th.addSuppressed(closeError);
                            }
                        }
                        // IOException and RuntimeException from this rethrow are swallowed by the
                        // outer catch. Other Throwables, such as Errors, propagate out of run().
                        throw th;
                    }
                } catch (IOException | RuntimeException ignored) {
                }
                // The outcome is reported back on the UI thread. It is true only when the write
                // finished.
                activity.runOnUiThread(new ResultMessageTask(activity, success, 0));
                return;
            }
            case 8: {
                AttachStateListener listener = (AttachStateListener) this.first;
                AlertDialog dialog = (AlertDialog) this.second;
                // Restyles the AlertDialog only while it is showing, since before that its window
                // and buttons are not built.
                ThemeViews themeViews = listener.builder.helper;
                if (dialog.isShowing()) {
                    Window dialogWindow = dialog.getWindow();
                    if (dialogWindow != null) {
                        // The width is the smaller of screen width minus 32 dp and 520 dp, and the
                        // height wraps content. On a 1080-pixel screen at density 3 that is
                        // min(1080 - 96, 1560) = 984 pixels.
                        dialogWindow.setLayout(Math.min(themeViews.activity.getResources().getDisplayMetrics().widthPixels - themeViews.dp(32f), themeViews.dp(520f)), ViewGroup.LayoutParams.WRAP_CONTENT);
                        // Clear the backgrounds of the platform dialog panels
                        String[] panelNames = {"parentPanel", "topPanel", "contentPanel", "customPanel", "buttonPanel"};
                        for (String panelName : panelNames) {
                            // Looks up each panel id in the android package at runtime. Panels
                            // that the current platform layout lacks yield null and are skipped.
                            View panel = dialog.findViewById(themeViews.activity.getResources().getIdentifier(panelName, "id", "android"));
                            if (panel != null) {
                                panel.setBackgroundColor(Color.TRANSPARENT);
                            }
                        }
                        TextView message = dialog.findViewById(android.R.id.message);
                        if (message != null) {
                            message.setTextColor(themeViews.onAccentColor);
                            message.setTextSize(15f);
                            message.setLineSpacing(themeViews.dp(4f), 1f);
                        }
                        int[] buttonIds = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL};
                        for (int buttonId : buttonIds) {
                            Button button = dialog.getButton(buttonId);
                            // Only visible buttons are restyled, so a hidden neutral slot is left
                            // untouched.
                            if (button != null && button.getVisibility() == View.VISIBLE) {
                                // Stack the buttons vertically and hide spacers
                                if (button.getParent() instanceof LinearLayout) {
                                    LinearLayout parent = (LinearLayout) button.getParent();
                                    parent.setOrientation(LinearLayout.VERTICAL);
                                    parent.setGravity(Gravity.FILL_HORIZONTAL);
                                    parent.setPadding(themeViews.dp(12f), themeViews.dp(4f), themeViews.dp(12f), themeViews.dp(12f));
                                    for (int k = 0; k < parent.getChildCount(); k++) {
                                        if (!(parent.getChildAt(k) instanceof Button)) {
                                            // Non-button children of the button bar, such as
                                            // spacers, are hidden so the vertical stack has no
                                            // gaps.
                                            parent.getChildAt(k).setVisibility(View.GONE);
                                        }
                                    }
                                }
                                // Full width and wrapped height, with an 8 dp gap above each button.
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                params.topMargin = themeViews.dp(8f);
                                button.setLayoutParams(params);
                                button.setAllCaps(false);
                                button.setTextSize(14f);
                                button.setSingleLine(false);
                                button.setMaxLines(5);
                                button.setMinHeight(themeViews.dp(52f));
                                button.setPadding(themeViews.dp(16f), themeViews.dp(12f), themeViews.dp(16f), themeViews.dp(12f));
                                // Only the positive button gets the emphasized ripple and the
                                // onSurfaceColor text.
                                themeViews.applyRipple(button, buttonId == DialogInterface.BUTTON_POSITIVE, 16);
                                button.setTextColor(buttonId == DialogInterface.BUTTON_POSITIVE ? themeViews.onSurfaceColor : themeViews.textColor);
                            }
                        }

                        // A list-style dialog also loses its dividers and gets side padding.
                        // setClipToPadding(false) lets rows draw into that padding while
                        // scrolling.
                        ListView listView = dialog.getListView();
                        if (listView != null) {
                            listView.setDivider(null);
                            listView.setPadding(themeViews.dp(12f), themeViews.dp(2f), themeViews.dp(12f), themeViews.dp(2f));
                            listView.setClipToPadding(false);
                        }
                    }
                }
                return;
            }
            case 9: {
                // Builds and shows the import preview for a parsed CSV result. Nothing is built if
                // the activity is already destroyed.
                MainActivity activity = (MainActivity) this.first;
                CsvImportResult result = (CsvImportResult) this.second;
                ArrayList contacts = result.contacts;
                ArrayList spamNumbers = result.spamNumbers;
                if (activity.isDestroyed()) {
                    return;
                }
                ThemeViews ui = activity.viewFactory;
                // The importer gets ActionRunnable3 of kind 14 as the step to run after the
                // import.
                ActionRunnable3 onImported = new ActionRunnable3(activity, 14);
                SourcesDialogBuilder importer = new SourcesDialogBuilder(activity, ui, onImported);
                ViewGroup column = ui.createColumn();
                int textColor = ui.textColor;
                int onAccentColor = ui.onAccentColor;
                int accentColor = ui.accentColor;
                ui.padView(column, 22);
                Object[] previewArgs = new Object[3];
                // The first placeholder is the total item count, so 5 spam numbers and 3 senders
                // preview as 8. The duplicate and skipped counts follow.
                previewArgs[0] = spamNumbers.size() + contacts.size();
                previewArgs[1] = result.duplicates;
                previewArgs[2] = result.skipped;
                column.addView(ui.createText(AppUtils.localize(activity, "spam_preview", previewArgs), 15f, accentColor, true));
                column.addView(ui.createSpacer(10));
                column.addView(ui.createText(AppUtils.localize(activity, "spam_kind_counts", spamNumbers.size(), contacts.size()), 14f, textColor, true));
                int withoutName = result.withoutName;
                // The nameless-entry line appears only when at least one entry lacks a name.
                if (withoutName > 0) {
                    column.addView(ui.createText(AppUtils.localize(activity, "spam_names_count", withoutName), 13f, onAccentColor, false));
                }
                column.addView(ui.createSpacer(12));
                ArrayList spamEntries = result.spamEntries;
                // Preview the first spam entries
                for (int i = 0; i < Math.min(6, spamEntries.size()); i++) {
                    // At most 6 spam entries are listed. A name, when present, is appended after a
                    // middle dot.
                    CallInfo entry = (CallInfo) spamEntries.get(i);
                    View entryView = ui.createText(AppUtils.formatIsraeliNumber(entry.number) + (entry.name.isEmpty() ? "" : " \u00b7 " + entry.name), 14f, onAccentColor, false);
                    // FIRST_STRONG sets each line's direction from its first strong character, so
                    // right-to-left names and digits read correctly.
                    entryView.setTextDirection(View.TEXT_DIRECTION_FIRST_STRONG);
                    column.addView(entryView);
                }

                // Preview the first SMS senders
                for (int i = 0; i < Math.min(8, contacts.size()); i++) {
                    // At most 8 sender names are listed.
                    View senderView = ui.createText(((SenderEntry) contacts.get(i)).name, 14f, accentColor, false);
                    senderView.setTextDirection(View.TEXT_DIRECTION_FIRST_STRONG);
                    column.addView(senderView);
                }
                column.addView(ui.createSpacer(12));
                column.addView(ui.createText(AppUtils.localize(activity, "spam_private"), 13f, onAccentColor, false));
                // The sender scope note is shown only when senders are part of the import.
                if (!contacts.isEmpty()) {
                    column.addView(ui.createSpacer(8));
                    column.addView(ui.createText(AppUtils.localize(activity, "sms_sender_scope"), 13f, onAccentColor, false));
                }
                // The switch is always created and later passed to the click listener. It is added
                // to the layout only when there are spam numbers to block.
                Switch blockSwitch = new Switch(activity);
                blockSwitch.setText(AppUtils.localize(activity, "spam_block"));
                blockSwitch.setTextColor(accentColor);
                blockSwitch.setTextSize(14f);
                ui.styleSwitch(blockSwitch);
                if (!spamNumbers.isEmpty()) {
                    column.addView(blockSwitch);
                }
                ScrollView scroll = new ScrollView(activity);
                scroll.addView(column);
                TextView title = ui.createText(AppUtils.localize(activity, "spam_import"), 22f, accentColor, true);
                title.setPadding(ui.dp(24f), ui.dp(24f), ui.dp(24f), ui.dp(16f));
                ContextThemeWrapper themedContext = ui.createThemedContext();
                // Both buttons are created with null listeners. The positive one gets its real
                // listener after show().
                AlertDialog dialog = new AlertDialog.Builder(themedContext).setCustomTitle(title).setView(scroll).setPositiveButton(AppUtils.localize(activity, "spam_add"), null).setNegativeButton(AppUtils.localize(activity, "cancel"), null).create();
                dialog.show();

                // getButton returns the buttons only after show(), which is why all button work
                // follows it.
                View addButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                // The Add button stays disabled when there is nothing to import.
                addButton.setEnabled(spamNumbers.size() + contacts.size() > 0);
                if (dialog.getWindow() != null) {
                    dialog.getWindow().setBackgroundDrawable(ui.createRoundedDrawable(ui.secondaryColor, 24));
                }
                int[] buttonIds = new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE};
                for (int buttonId : buttonIds) {
                    Button button = dialog.getButton(buttonId);
                    button.setAllCaps(false);
                    button.setTextColor(textColor);
                    button.setMinHeight(ui.dp(52f));
                }
                // Setting the listener directly on the button replaces the dialog's built-in
                // handler. A tap then runs the import without the dialog dismissing itself.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new DialogClickListener(importer, dialog, blockSwitch, result));
                return;
            }
            case 10: {
                // Writes the confirmed import to the database and posts the outcome back to the UI
                // thread.
                MainActivity activity = (MainActivity) this.first;
                SourcesDialogBuilder data = (SourcesDialogBuilder) this.second;
                try {
                    CallDatabase db = CallApp.getDatabase(activity);
                    SQLiteDatabase database = db.getWritableDatabase();
                    // Records and senders are written in one transaction, so a failure in either
                    // rolls both back. endTransaction in finally commits only when
                    // setTransactionSuccessful was reached.
                    database.beginTransaction();
                    try {
                        // The data object's fields are read as the payload: context as the
                        // JSONArray of records, extra as the sender list and uiFactory as the
                        // settings JSONObject.
                        AppUtils.insertRecords(db, (JSONArray) data.context);
                        new CallerLookup(db).saveSenders((ArrayList) data.extra);
                        database.setTransactionSuccessful();
                    } finally {
                        database.endTransaction();
                    }
                    // Settings are imported after the commit. If this step throws, the records
                    // stay saved and the failure branch still runs.
                    CallBlockUtils.importSettings(activity.prefs, (JSONObject) data.uiFactory);
                    activity.runOnUiThread(new ActionRunnable3(activity, 4));
                } catch (Exception e) {
                    // Any exception ends in ActionRunnable3 kind 5 instead of the success runnable
                    // of kind 4.
                    activity.runOnUiThread(new ActionRunnable3(activity, 5));
                }
                return;
            }
            case 11: {
                MainActivity activity = (MainActivity) this.first;
                Dialog dialog = (Dialog) this.second;
                // The dialog is dismissed before the demo starts, and autoplay is requested
                // through the intent extra.
                dialog.dismiss();
                activity.startSafely(new Intent(activity, DemoActivity.class).putExtra("autoplay", true));
                return;
            }
            case 12: {
                boolean tooLarge = false;
                MainActivity activity = (MainActivity) this.first;
                Throwable error = (Exception) this.second;
                // Only a message exactly equal to "file_too_large" picks that toast. A null or
                // other message falls back to import_failed.
                if (error.getMessage() != null && error.getMessage().equals("file_too_large")) {
                    tooLarge = true;
                }
                activity.showToast(tooLarge ? "file_too_large" : "import_failed");
                return;
            }
            case 13: {
                ScamCheckDialog checkDialog = (ScamCheckDialog) this.first;
                WarningPlayer player = (WarningPlayer) this.second;
                // Shows the alert options for the given warning player on the check dialog's
                // activity and theme helper.
                AppUtils.showAlertOptions((Activity) checkDialog.activity, (ThemeViews) checkDialog.host, player);
                return;
            }
            case 14: {
                ScamCheckDialog checkDialog = (ScamCheckDialog) this.first;
                RegexRule rule = (RegexRule) this.second;
                // Maps the rule's replacement key to a fixed help page and opens it in a viewer.
                // An unknown key uses the general phone scam page.
                Activity activity = (Activity) checkDialog.activity;
                try {
                    String link;
                    switch (rule.replacement) {
                        case "ftc_hospital":
                            link = "https://consumer.ftc.gov/consumer-alerts/2020/04/grandparent-scams-age-coronavirus";
                            break;
                        case "ftc_jobs":
                            link = "https://consumer.ftc.gov/consumer-alerts/2026/04/job-offer-text-probably-scam";
                            break;
                        case "ftc_money":
                            link = "https://consumer.ftc.gov/consumer-alerts/2026/01/how-handle-unexpected-calls-claim-your-money-risk";
                            break;
                        case "ftc_family":
                            link = "https://consumer.ftc.gov/articles/scammers-use-fake-emergencies-steal-your-money";
                            break;
                        case "ftc_romance":
                            link = "https://consumer.ftc.gov/consumer-alerts/2025/02/looking-love-watch-out-scammers";
                            break;
                        case "il_post":
                            link = "https://www.gov.il/he/pages/police_20-12-21_phishing_israel_post";
                            break;
                        case "il_cyber":
                            link = "https://www.gov.il/he/pages/vishing_1";
                            break;
                        case "boi":
                            link = "https://boi.org.il/information/public-enquiries-unit/warning_public/";
                            break;
                        case "cbr":
                            link = "https://cbr.ru/beware/";
                            break;
                        default:
                            link = "https://consumer.ftc.gov/articles/phone-scams";
                            break;
                    }
                    Uri uri = Uri.parse(link);
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (ActivityNotFoundException e) {
                    // If no app can open the link, a short toast is shown instead of letting the
                    // exception escape.
                    Toast.makeText(activity, AppUtils.localize(activity, "no_handler"), Toast.LENGTH_SHORT).show();
                }
                return;
            }
            case 15: {
                ScreenContext screen = (ScreenContext) this.first;
                EditText field = (EditText) this.second;
                // Skipped once the activity is destroyed. Setting the field to its own text fires
                // its text watchers again, so anything reacting to the field refreshes after the
                // listener runs.
                if (!screen.activity.isDestroyed()) {
                    screen.listener.run();
                    field.setText(field.getText().toString());
                }
                return;
            }
            case 16: {
                SourcesDialogBuilder data = (SourcesDialogBuilder) this.first;
                AlertDialog dialog = (AlertDialog) this.second;
                Activity activity = (Activity) data.context;
                // Failure callback for the import. Unless the activity is gone, it re-enables the
                // Add button so the user can retry and shows a long toast.
                if (!activity.isDestroyed()) {
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                    Toast.makeText(activity, AppUtils.localize(activity, "import_failed"), Toast.LENGTH_LONG).show();
                }
                return;
            }
            case 17: {
                SpamUpdateService service = (SpamUpdateService) this.first;
                JobParameters params = (JobParameters) this.second;
                // Any exception from the update sets reschedule, and jobFinished(params, true)
                // then asks JobScheduler to retry the job later.
                boolean reschedule = false;
                try {
                    SpamUpdateService.runSpamUpdate(service);
                } catch (Exception e) {
                    reschedule = true;
                }
                // When stopRequested is set, jobFinished is skipped, so the job is not reported
                // finished from here.
                if (service.stopRequested) {
                    return;
                }
                service.jobFinished(params, reschedule);
                return;
            }
            case 18: {
                VideoChromeClient client = (VideoChromeClient) this.first;
                PermissionRequest request = (PermissionRequest) this.second;
                VideoCallActivity activity = client.activity;
                // The origin must be https on videocall.example, the host of the page
                // VideoCallActivity loads, with no explicit port. getPort() is
                // -1 only when the URL names no port, so the same host on any given port is
                // denied.
                Uri origin = request.getOrigin();
                boolean secure = "https".equals(origin.getScheme())
                        && "videocall.example".equals(origin.getHost())
                        && origin.getPort() == -1;
                if (secure && !activity.isFinishing()) {
                    // Only camera and microphone capture may be granted
                    for (String resource : request.getResources()) {
                        // A request that includes any other resource is denied as a whole, never
                        // partly granted.
                        if (!resource.equals(PermissionRequest.RESOURCE_AUDIO_CAPTURE)
                                && !resource.equals(PermissionRequest.RESOURCE_VIDEO_CAPTURE)) {
                            request.deny();
                            return;
                        }
                    }
                    // Only one request is kept pending. An older one is denied before being
                    // replaced, so it is never left unanswered.
                    PermissionRequest old = activity.pendingPermissionRequest;
                    if (old != null) {
                        old.deny();
                    }
                    activity.pendingPermissionRequest = request;
                    // If both runtime permissions are already granted, the request is granted at
                    // once. Otherwise the system prompt is shown and the stored request waits for
                    // the outcome.
                    if (activity.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                            && activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                        activity.grantPendingPermission();
                    } else {
                        activity.requestPermissions(
                                new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                                369
                        );
                    }
                } else {
                    // Requests from any other origin, or arriving while the activity is finishing,
                    // are denied.
                    request.deny();
                }
                return;
            }
            case 19: {
                ShareBridge bridge = (ShareBridge) this.first;
                String link = (String) this.second;
                VideoCallActivity activity = bridge.activity;
                // Shares the link as plain text through a chooser titled with the video_native
                // string, unless the activity is finishing.
                if (!activity.isFinishing()) {
                    Intent send = new Intent(Intent.ACTION_SEND)
                            .setType("text/plain")
                            .putExtra(Intent.EXTRA_TEXT, link);
                    activity.startActivity(Intent.createChooser(send, AppUtils.localize(activity, "video_native")));
                }
                return;
            }
            case 20: {
                VideoGuideActivity guideActivity = (VideoGuideActivity) this.first;
                String videoId = (String) this.second;
                // Picks the page language from the first locale. "iw" becomes "he", and any
                // language other than Russian or Hebrew falls back to English, so "de" gives "en".
                String lang = guideActivity.getResources().getConfiguration().getLocales().get(0).getLanguage();
                if (lang.equals("iw")) {
                    lang = "he";
                }
                if (!lang.equals("ru") && !lang.equals("he")) {
                    lang = "en";
                }
                // The query always asks for Russian audio. Only the interface language and the
                // video id vary.
                Uri uri = Uri.parse("https://video.example/videos").buildUpon()
                        .appendQueryParameter("project", "call369")
                        .appendQueryParameter("series", "scam-calls")
                        .appendQueryParameter("audio", "ru")
                        .appendQueryParameter("lang", lang)
                        .appendQueryParameter("video", videoId)
                        .build();
                try {
                    guideActivity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (ActivityNotFoundException | SecurityException ignored) {
                    Toast.makeText(guideActivity, guideActivity.getString(R.string.video_guide_no_browser), Toast.LENGTH_LONG).show();
                }
                return;
            }
            default: {
                // Any kind outside 0 to 20 lands here and starts a check of the given file.
                VoiceCheckActivity voiceCheckActivity = (VoiceCheckActivity) this.first;
                Uri uri = (Uri) this.second;
                voiceCheckActivity.startFileCheck(uri);
            }
        }
    }
}
