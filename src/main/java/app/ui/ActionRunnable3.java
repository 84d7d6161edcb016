/*
 * Carries out one main-screen action, chosen by an integer code fixed at construction. run()
 * switches on that code and either opens another activity, shows a toast and rebuilds content,
 * requests a permission or role, opens a confirmation or choice dialog, or builds a dialog in
 * place. Most branches only call MainActivity methods. The speed-dial list (26) and the palette
 * picker are assembled here from ThemeViews helpers. Any code outside 0..28 reaches the default
 * branch, which shows the reminders screen.
 */
package app.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renmelio.call369.AccountActivity;
import com.renmelio.call369.CallApp;
import com.renmelio.call369.GreetingActivity;
import com.renmelio.call369.MainActivity;
import com.renmelio.call369.VideoCallActivity;
import com.renmelio.call369.VoiceCheckActivity;

public final class ActionRunnable3 implements Runnable {
    /**
     * Chooses the branch in run(); it never changes after construction.
     */
    public final int actionId;
    public final MainActivity activity;

    public ActionRunnable3(MainActivity activity, int i) {
        this.actionId = i;
        this.activity = activity;
    }

    /**
     * Always runs action 0, which opens VideoCallActivity; the CallInfo argument is not kept.
     */
    public ActionRunnable3(MainActivity activity, CallInfo callInfo) {
        this.actionId = 0;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.actionId) {
            case 0:
                this.activity.startActivity(new Intent(this.activity, VideoCallActivity.class));
                return;
            case 1:
                this.activity.startActivity(new Intent(this.activity, VoiceCheckActivity.class));
                return;
            case 2:
                // Skips the failure dialog once the activity is destroyed, since a dialog can't be
                // shown on a window that no longer exists.
                if (!this.activity.isDestroyed()) {
                    this.activity.newDialogBuilder().setTitle(AppUtils.localize(this.activity, "spam_import")).setMessage(AppUtils.localize(this.activity, "spam_failed")).setPositiveButton(AppUtils.localize(this.activity, "close"), null).show();
                }
                return;
            case 3:
                // After a delete, restore or successful import the content is rebuilt so the lists
                // show the changed data; failed imports (5 and 7) only show a toast.
                this.activity.showToast("deleted");
                this.activity.rebuildContent();
                return;
            case 4:
                this.activity.showToast("restore_done");
                this.activity.rebuildContent();
                return;
            case 5:
                this.activity.showToast("import_failed");
                return;
            case 6:
                this.activity.showToast("import_done");
                this.activity.rebuildContent();
                return;
            case 7:
                this.activity.showToast("import_failed");
                return;
            case 8:
                this.activity.requestScreeningRole();
                return;
            case 9:
                // Request code 101 is what the activity's permission result callback receives for
                // this contacts request.
                this.activity.requestPermissions(new String[]{"android.permission.READ_CONTACTS"}, 101);
                return;
            case 10:
                this.activity.requestNotificationPermission();
                return;
            case 11:
                // The export confirmation's Save button goes to SettingsDialogListener code 6; the
                // builder is handed to DialogHelper together with the cancel label key, which
                // shows it.
                DialogHelper.showNegativeDialog(this.activity, "cancel", new Object[0], this.activity.newDialogBuilder().setTitle(AppUtils.localize(this.activity, "export")).setMessage(AppUtils.localize(this.activity, "privacy_export")).setPositiveButton(AppUtils.localize(this.activity, "save"), new SettingsDialogListener(this.activity, 6)), null);
                return;
            case 12:
                this.activity.openFilePicker(203);
                return;
            case 13:
                this.activity.confirmClear("events");
                return;
            case 14:
                this.activity.rebuildContent();
                return;
            case 15:
                this.activity.confirmClear("directory");
                return;
            case 16:
                this.activity.confirmClear("all");
                return;
            case 17:
                this.activity.showInfoDialog("privacy", "privacy_body");
                return;
            case 18:
                this.activity.showInfoDialog("about", "about_body");
                return;
            case 19:
                this.activity.startActivity(new Intent(this.activity, AccountActivity.class));
                return;
            case 20:
                // Opens the system details page for this app, naming it by a package: URI built
                // from its own package name, through startSafely rather than startActivity.
                this.activity.startSafely(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + this.activity.getPackageName())));
                return;
            case 21:
                showPaletteDialog();
                return;
            case 22:
                // Each choice dialog pairs stored values with labels index by index, so both
                // arrays must keep the same length and order; the last flag is true for theme and
                // language and false for country.
                this.activity.showChoiceDialog("theme", new String[]{"auto", "light", "dark"}, new String[]{AppUtils.localize(this.activity, "auto"), AppUtils.localize(this.activity, "light"), AppUtils.localize(this.activity, "dark")}, true);
                return;
            case 23:
                // Only the auto label goes through localize(); the other language labels are
                // literal strings.
                this.activity.showChoiceDialog("language", new String[]{"auto", "ru", "he", "en"}, new String[]{AppUtils.localize(this.activity, "auto"), "\u0420\u0443\u0441\u0441\u043a\u0438\u0439", "\u05e2\u05d1\u05e8\u05d9\u05ea", "English"}, true);
                return;
            case 24:
                this.activity.showChoiceDialog("country", new String[]{"IL", "US", "INT"}, new String[]{AppUtils.localize(this.activity, "israel"), AppUtils.localize(this.activity, "usa"), AppUtils.localize(this.activity, "international")}, false);
                return;
            case 25:
                // Marks the intro as seen before building the main UI, then handles the activity's
                // intent again now that the main UI exists.
                this.activity.prefs.edit().putBoolean("intro", true).apply();
                this.activity.buildMainUi();
                this.activity.handleIntent(this.activity.getIntent());
                return;
            case 26:
                // Speed dial list: one row per digit 2..9, then a close button
                ReminderDialogs reminderDialogs = this.activity.createReminderScheduler();
                MainActivity ownerActivity = reminderDialogs.activity;
                ThemeViews views = reminderDialogs.theme;
                LinearLayout speedDialLayout = reminderDialogs.createDialogLayout("speed_dial", "speed_dial_sub");
                Dialog speedDialDialog = reminderDialogs.createDialog(speedDialLayout);
                for (int digit = 2; digit <= 9; digit++) {
                    // An empty string means no number is assigned for that digit, and then the
                    // database lookup is skipped.
                    String number = CallBlockUtils.getSpeedDial(reminderDialogs.prefs, digit);
                    // For example, digit 5 with a stored number gives the label "5  ·  " followed
                    // by the display name the database lookup returns, and the row's
                    // DismissDialogTask is given the digit 5.
                    speedDialLayout.addView(views.createButton(digit + "  \u00b7  " + (number.isEmpty() ? AppUtils.localize(ownerActivity, "not_assigned") : CallApp.getDatabase(ownerActivity).lookup(number).displayName()), false, new DismissDialogTask(reminderDialogs, speedDialDialog, digit)));
                    speedDialLayout.addView(views.createSpacer(7));
                }
                speedDialLayout.addView(views.createButton(AppUtils.localize(ownerActivity, "close"), false, new DispatchRunnable(speedDialDialog, 3)));
                reminderDialogs.showDialog(speedDialDialog);
                return;
            case 27:
                this.activity.startActivity(new Intent(this.activity, GreetingActivity.class));
                return;
            case 28:
                // The positive label follows the unanswered_reminders pref, which defaults to
                // false and so shows ena_reminder; the positive and neutral buttons go to
                // SettingsDialogListener codes 4 and 5.
                DialogHelper.showNegativeDialog(this.activity, "cancel", new Object[0], this.activity.newDialogBuilder().setTitle(AppUtils.localize(this.activity, "unanswered_title")).setMessage(AppUtils.localize(this.activity, "unanswered_help")).setPositiveButton(AppUtils.localize(this.activity, this.activity.prefs.getBoolean("unanswered_reminders", false) ? "dis_reminder" : "ena_reminder"), new SettingsDialogListener(this.activity, 4)).setNeutralButton(AppUtils.localize(this.activity, "unanswered_delay"), new SettingsDialogListener(this.activity, 5)), null);
                return;
            default:
                this.activity.createReminderScheduler().showReminders();
                return;
        }
    }

    /**
     * Builds a dialog anchored to the bottom of the screen that lists six palettes from
     * Theme.themeNames, each previewed with a gradient swatch in the current dark mode. The
     * current palette's row gets secondaryColor, a check icon and a selected suffix in its content
     * description. A tap runs ActionRunnable with the palette name, the dialog and whether that
     * row was already selected.
     */
    private void showPaletteDialog() {
        MainActivity mainActivity = this.activity;
        ThemeViews themeViews = mainActivity.viewFactory;
        Dialog dialog = new Dialog(mainActivity);
        LinearLayout content = themeViews.createColumn();
        content.setPadding(themeViews.dp(22.0f), themeViews.dp(22.0f), themeViews.dp(22.0f), themeViews.dp(26.0f));
        // Copies the configuration's layout direction so the rows mirror in right-to-left locales.
        content.setLayoutDirection(mainActivity.getResources().getConfiguration().getLayoutDirection());
        LinearLayout header = themeViews.createRow();
        header.addView(themeViews.createText(AppUtils.localize(mainActivity, "palette"), 24.0f, themeViews.accentColor, true), new LinearLayout.LayoutParams(0, -2, 1.0f));
        header.addView(themeViews.createIconButton("close", AppUtils.localize(mainActivity, "close"), new DispatchRunnable(dialog, 3)));
        content.addView(header);
        content.addView(themeViews.createSpacer(10));
        DialogHelper.addRow(content, themeViews.createText(AppUtils.localize(mainActivity, "palette_hint"), 14.0f, themeViews.onAccentColor, false), themeViews, 20);
        // Reads the first six entries of Theme.themeNames.
        for (int i = 0; i < 6; i++) {
            String name = Theme.themeNames[i];
            // Each preview Theme is built with the current dark flag, so the swatch matches the
            // mode in use.
            Theme theme = new Theme(name, themeViews.dark);
            boolean selected = name.equals(themeViews.palette.name);
            LinearLayout row = themeViews.createRow();
            // The tag is "palette-" followed by the palette name, which marks each row by its
            // palette.
            row.setTag("palette-".concat(name));
            row.setPadding(themeViews.dp(14.0f), themeViews.dp(12.0f), themeViews.dp(14.0f), themeViews.dp(12.0f));
            row.setMinimumHeight(themeViews.dp(68.0f));
            row.setSelected(selected);
            row.setBackground(themeViews.createRoundedDrawable(selected ? themeViews.secondaryColor : themeViews.primaryColor, 18));
            View view = new View(mainActivity);
            GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{theme.highlight, theme.highlightAlt});
            gradientDrawable.setCornerRadius(themeViews.dp(14.0f));
            view.setBackground(gradientDrawable);
            // Hidden from accessibility: the swatch is decorative, and the
            // row's content description already names the palette.
            view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            row.addView(view, new LinearLayout.LayoutParams(themeViews.dp(40.0f), themeViews.dp(40.0f)));
            TextView textView = themeViews.createText(AppUtils.localize(mainActivity, "palette_".concat(name)), 16.0f, themeViews.accentColor, true);
            // Width 0 with weight 1 gives the label the space left between the swatch and the
            // optional check icon; -2 is WRAP_CONTENT.
            ViewGroup.MarginLayoutParams marginLayoutParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
            marginLayoutParams.setMarginStart(themeViews.dp(14.0f));
            marginLayoutParams.setMarginEnd(themeViews.dp(12.0f));
            row.addView(textView, marginLayoutParams);
            if (selected) {
                row.addView(themeViews.createIcon("check", themeViews.textColor), new LinearLayout.LayoutParams(themeViews.dp(22.0f), themeViews.dp(22.0f)));
            }
            row.setContentDescription(AppUtils.localize(mainActivity, "palette_".concat(name)) + (selected ? ", " + AppUtils.localize(mainActivity, "palette_selected") : ""));
            FeedbackSounds.setupTap(row, new ActionRunnable(mainActivity, name, dialog, selected));
            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
            content.addView(row, new LinearLayout.LayoutParams(-1, -2));
            content.addView(themeViews.createSpacer(8));
        }
        // The ScrollView lets the header and six rows scroll when they are taller than the screen.
        ScrollView scrollView = new ScrollView(mainActivity);
        scrollView.addView(content);
        dialog.setContentView(scrollView);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(themeViews.createRoundedDrawable(themeViews.secondaryColor, 26));
            // Gravity.BOTTOM anchors the dialog to the bottom of the
            // screen.
            window.setGravity(Gravity.BOTTOM);
        }
        dialog.show();
        if (window != null) {
            // The full-width layout is applied after show(). Posting to the decor view runs
            // ActionRunnable2 code 0 only once the current message queue work, including the first
            // layout, has been handled.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.getDecorView().post(new ActionRunnable2(mainActivity, window, 0));
        }
    }
}
