/*
 * Builds and shows a bottom-sheet Dialog with three cards, then a limits note and a close button.
 * The cards hold a community number list, a blocklist account that is either connected or offers a
 * token field, and the automatic spam-update switches. show() reads current state once, from
 * SharedPreferences "settings", CallBlockUtils and BlocklistCache, to set labels, switch states
 * and whether the sync button is enabled. Later changes are handled by listener and task objects
 * that receive this builder and the views they need. context must be an Activity and uiFactory a
 * ThemeViews, since both are cast without checks.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import java.text.DateFormat;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Date;

// דיאלוג המקורות החינמיים: רשימת הקהילה, PhoneBlock ועדכון אוטומטי של רשימת הספאם.
public final class SourcesDialogBuilder {
    public final Object context;
    public final Object uiFactory;
    public final Object extra;

    public SourcesDialogBuilder(Object context, Object uiFactory, Object extra) {
        this.context = context;
        this.uiFactory = uiFactory;
        this.extra = extra;
    }

    /**
     * Builds the connected-account status from one BlocklistCache.getStatus read. With no snapshot
     * it returns the empty notice. Otherwise it returns the count with its update time, then the
     * second count on a new line, then a stale line when needed. For example, 1200 numbers with 80
     * matched, updated 8 days ago, gives three lines, the last being source_stale.
     */
    public String buildCacheStatus() {
        Activity activity = (Activity) this.context;
        PhoneBlockStatus status = BlocklistCache.getStatus(activity, System.currentTimeMillis());
        long updated = status.updatedMillis;
        long version = status.version;
        int numbers = status.numberCount;
        int israeliNumbers = status.israeliCount;
        // A negative version means no local PhoneBlock snapshot.
        if (version < 0L) return AppUtils.localize(activity, "phoneblock_empty");
        long now = System.currentTimeMillis();
        // 604800000 ms is 7 days; a snapshot whose updatedMillis is older than that gets the stale
        // note.
        String stale = version >= 0L && now - updated > 604800000L ? "\n" + AppUtils.localize(activity, "source_stale") : "";
        return AppUtils.localize(activity, "source_count", numbers, formatDate(updated)) + "\n" + AppUtils.localize(activity, "israel_count", israeliNumbers) + stale;
    }

    /**
     * Every timestamp in the dialog goes through here. millis is epoch milliseconds, formatted in
     * the JVM default time zone.
     */
    public String formatDate(long millis) {
        // Short date and time, in the first configured locale.
        return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, ((Activity) context).getResources().getConfiguration().getLocales().get(0)).format(new Date(millis));
    }

    public void show() {
        Activity activity = (Activity) context;
        // This one Dialog is shared by the close icon, the bottom close button and every task that
        // takes dialog, so they all act on this sheet.
        Dialog dialog = new Dialog(activity);
        ThemeViews ui = (ThemeViews) uiFactory;

        LinearLayout column = ui.createColumn();
        // The column follows the configuration's layout direction, so it mirrors in right-to-left
        // locales.
        column.setLayoutDirection(activity.getResources().getConfiguration().getLayoutDirection());
        column.setPadding(ui.dp(22f), ui.dp(20f), ui.dp(22f), ui.dp(24f));

        LinearLayout row = ui.createRow();
        row.addView(ui.createText(AppUtils.localize(activity, "free_sources"), 22f, ui.accentColor, true), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        // DispatchRunnable(dialog, 3) is the close action here and again on the bottom button.
        IconView closeButton = ui.createIconButton("close", AppUtils.localize(activity, "close"), new DispatchRunnable(dialog, 3));
        row.addView(closeButton);
        column.addView(row);
        column.addView(ui.createSpacer(16));

        LinearLayout card = ui.createCard();
        DialogHelper.addRow(card, ui.createText("CallShield · FCC / FTC", 17f, ui.accentColor, true), ui, 10);
        card.addView(ui.createText(AppUtils.localize(activity, "community_explain"), 13f, ui.onAccentColor, false));
        card.addView(ui.createSpacer(12));
        Snapshot snapshot = CallBlockUtils.loadCommunityList(activity);
        // The community snapshot is stale when its text, parsed as an ISO date, falls more than 30
        // days before today's UTC date. A date 31 days back adds the source_stale suffix; one
        // exactly 30 days back does not. A null snapshot shows source_unavailable instead.
        String sourceText = snapshot == null ? AppUtils.localize(activity, "source_unavailable") : AppUtils.localize(activity, "source_count", snapshot.flags.size(), snapshot.text) + (LocalDate.parse(snapshot.text).isBefore(LocalDate.now(ZoneOffset.UTC).minusDays(30L)) ? " · " + AppUtils.localize(activity, "source_stale") : "");
        // The number shown under israel_count is how many snapshot flags pass StringPredicate(0),
        // or 0 when there is no snapshot.
        long israeliNumbers = snapshot == null ? 0L : snapshot.flags.stream().filter(new StringPredicate(0)).count();
        TextView source = ui.createText(sourceText, 13f, ui.textColor, true);
        DialogHelper.addRow(card, source, ui, 8);
        card.addView(ui.createText(AppUtils.localize(activity, "israel_count", israeliNumbers), 13f, ui.onAccentColor, false));
        card.addView(ui.createSpacer(12));
        Switch enableSwitch = new Switch(activity);
        ui.styleSwitch(enableSwitch);
        enableSwitch.setText(AppUtils.localize(activity, "community_enabled"));
        enableSwitch.setTextColor(ui.accentColor);
        enableSwitch.setTextSize(14f);
        // community_enabled defaults to true when never saved. PrefToggleListener kind 0 handles
        // its changes.
        enableSwitch.setChecked(activity.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("community_enabled", true));
        enableSwitch.setOnCheckedChangeListener(new PrefToggleListener(this, 0));
        card.addView(enableSwitch);
        card.addView(ui.createSpacer(12));
        // The button is created with OptionalTask(0) and gets its real tap action from
        // FeedbackSounds.setupTap. The same pattern is used for the later buttons.
        // SourceUpdateTask receives the button, the source line and the dialog.
        ButtonTextView updateButton = ui.createButton(AppUtils.localize(activity, "source_update"), false, new OptionalTask(0));
        FeedbackSounds.setupTap(updateButton, new SourceUpdateTask(this, updateButton, source, dialog));
        card.addView(updateButton);
        card.addView(ui.createSpacer(8));
        ButtonTextView licenseButton = ui.createButton(AppUtils.localize(activity, "source_licenses"), false, new LicenseDialogRunnable(this, 0));
        card.addView(licenseButton);
        column.addView(card);

        LinearLayout phoneBlockCard = ui.createCard();
        DialogHelper.addRow(phoneBlockCard, ui.createText("PhoneBlock", 17f, ui.accentColor, true), ui, 10);
        phoneBlockCard.addView(ui.createText(AppUtils.localize(activity, "phoneblock_explain"), 13f, ui.onAccentColor, false));
        phoneBlockCard.addView(ui.createSpacer(12));
        // The card has two forms. With an account connected it shows cache status, the offline
        // switch, threshold, sync and disconnect. Otherwise it shows an account button, a token
        // field and a connect button.
        if (CallBlockUtils.isPhoneBlockEnabled(activity)) {
            phoneBlockCard.addView(ui.createText(AppUtils.localize(activity, "phoneblock_connected"), 14f, ui.textColor, true));
            phoneBlockCard.addView(ui.createSpacer(12));
            // cacheStatus is handed to both the threshold task and the sync task.
            TextView cacheStatus = ui.createText(buildCacheStatus(), 14f, ui.accentColor, true);
            cacheStatus.setTag("phoneblock-cache-status");
            DialogHelper.addRow(phoneBlockCard, cacheStatus, ui, 10);
            phoneBlockCard.addView(ui.createText(AppUtils.localize(activity, "phoneblock_offline_notice"), 12f, ui.onAccentColor, false));
            phoneBlockCard.addView(ui.createSpacer(12));
            Switch offlineSwitch = new Switch(activity);
            ui.styleSwitch(offlineSwitch);
            offlineSwitch.setText(AppUtils.localize(activity, "phoneblock_offline"));
            offlineSwitch.setTextSize(14f);
            offlineSwitch.setTextColor(ui.accentColor);
            // The offline switch also defaults to true. PrefToggleListener kind 1 handles it.
            offlineSwitch.setChecked(activity.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("phoneblock_offline", true));
            offlineSwitch.setOnCheckedChangeListener(new PrefToggleListener(this, 1));
            phoneBlockCard.addView(offlineSwitch);
            phoneBlockCard.addView(ui.createSpacer(12));
            ButtonTextView thresholdButton = ui.createButton(AppUtils.localize(activity, "phoneblock_threshold", BlocklistCache.getThreshold(activity)), false, new OptionalTask(0));
            FeedbackSounds.setupTap(thresholdButton, new DialogTask(this, thresholdButton, cacheStatus, 2));
            phoneBlockCard.addView(thresholdButton);
            phoneBlockCard.addView(ui.createSpacer(12));
            // Status is read again here, separately from the read inside buildCacheStatus above.
            PhoneBlockStatus phoneBlockStatus = BlocklistCache.getStatus(activity, System.currentTimeMillis());
            // nextAttemptMillis is the earliest time the next download is allowed; while it is in the
            // future the button is disabled and the next time is shown.
            long nextAllowed = phoneBlockStatus.nextAttemptMillis;
            boolean hasLocalSnapshot = phoneBlockStatus.version >= 0L;
            // Without a local snapshot (version below 0) the label offers a first download instead
            // of an update.
            ButtonTextView syncButton = ui.createButton(AppUtils.localize(activity, hasLocalSnapshot ? "source_update" : "phoneblock_download"), true, new OptionalTask(0));
            syncButton.setTag("phoneblock-download");
            // nextLine stays in the layout even when its text is empty, and SourceSyncTask
            // receives it.
            String nextText = nextAllowed > System.currentTimeMillis() ? AppUtils.localize(activity, "phoneblock_next", formatDate(nextAllowed)) : "";
            TextView nextLine = ui.createText(nextText, 12f, ui.onAccentColor, false);
            // The button is enabled only when BlocklistCache.syncRunning is false and the current
            // time has reached nextAllowed. With nextAllowed 0 and no sync running it is enabled;
            // any running sync disables it whatever the time. Disabled buttons are drawn at half
            // alpha.
            boolean enabled = !BlocklistCache.syncRunning.get() && System.currentTimeMillis() >= nextAllowed;
            syncButton.setEnabled(enabled);
            syncButton.setAlpha(syncButton.isEnabled() ? 1.0f : 0.5f);
            FeedbackSounds.setupTap(syncButton, new SourceSyncTask(this, syncButton, cacheStatus, dialog, nextLine));
            phoneBlockCard.addView(syncButton);
            phoneBlockCard.addView(ui.createSpacer(8));
            phoneBlockCard.addView(nextLine);
            phoneBlockCard.addView(ui.createSpacer(12));
            ButtonTextView disconnectButton = ui.createButton(AppUtils.localize(activity, "phoneblock_disconnect"), false, new OptionalTask(0));
            // The three-argument DialogTask is the disconnect action; the four-argument one above,
            // kind 2, belongs to the threshold button.
            FeedbackSounds.setupTap(disconnectButton, new DialogTask(this, disconnectButton, dialog));
            phoneBlockCard.addView(disconnectButton);
        } else {
            // LicenseDialogRunnable kind 1 here; kind 0 is the license button in the first card.
            ButtonTextView phoneBlockAccountButton = ui.createButton(AppUtils.localize(activity, "phoneblock_account"), false, new LicenseDialogRunnable(this, 1));
            phoneBlockCard.addView(phoneBlockAccountButton);
            phoneBlockCard.addView(ui.createSpacer(10));
            phoneBlockCard.addView(ui.createText(AppUtils.localize(activity, "phoneblock_token_hint"), 13f, ui.onAccentColor, false));
            phoneBlockCard.addView(ui.createSpacer(8));
            EditText tokenField = new EditText(activity);
            tokenField.setTag("phoneblock-token");
            // Text with password variation, so the token is masked.
            tokenField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            // The token is typed left to right even in a right-to-left layout.
            tokenField.setTextDirection(View.TEXT_DIRECTION_LTR);
            tokenField.setSingleLine();
            tokenField.setTextColor(ui.accentColor);
            tokenField.setHintTextColor(ui.onAccentColor);
            tokenField.setHint(AppUtils.localize(activity, "phoneblock_token"));
            // Autofill is turned off and the state is not saved, so the token is not kept
            // by autofill or restored on rotation.
            tokenField.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
            tokenField.setSaveEnabled(false);
            tokenField.setBackground(ui.createRoundedDrawable(ui.primaryColor, 14));
            tokenField.setPadding(ui.dp(14f), ui.dp(14f), ui.dp(14f), ui.dp(14f));
            phoneBlockCard.addView(tokenField);
            phoneBlockCard.addView(ui.createSpacer(10));
            TextView status = ui.createText("", 13f, ui.onAccentColor, false);
            ButtonTextView connectButton = ui.createButton(AppUtils.localize(activity, "phoneblock_connect"), true, new OptionalTask(0));
            // TaskRunnable receives the token field itself, not its text, together with the
            // connect button, status line and dialog.
            TaskRunnable connectTask = new TaskRunnable(this, tokenField, connectButton, status, dialog);
            FeedbackSounds.setupTap(connectButton, connectTask);
            phoneBlockCard.addView(connectButton);
            phoneBlockCard.addView(ui.createSpacer(8));
            phoneBlockCard.addView(status);
        }
        column.addView(phoneBlockCard);

        // This reads the same "settings" file that the switches above read through their own
        // getSharedPreferences calls.
        SharedPreferences prefs = activity.getSharedPreferences("settings", Context.MODE_PRIVATE);
        LinearLayout spamCard = ui.createCard();
        DialogHelper.addRow(spamCard, ui.createText(AppUtils.localize(activity, "spam_auto_title"), 18f, ui.accentColor, true), ui, 8);
        spamCard.addView(ui.createText(AppUtils.localize(activity, "spam_auto_help"), 13f, ui.onAccentColor, false));
        String[] keys = {"spam_auto_update", "spam_wifi_only"};
        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];
            Switch toggle = new Switch(activity);
            ui.styleSwitch(toggle);
            toggle.setText(AppUtils.localize(activity, key));
            toggle.setTextColor(ui.accentColor);
            toggle.setTextSize(14f);
            // The default is true only for spam_wifi_only, so with nothing saved auto update shows
            // off and Wi-Fi only shows on.
            toggle.setChecked(prefs.getBoolean(key, key.equals("spam_wifi_only")));
            // Each switch gets its own SourceToggleListener with its key and the shared prefs.
            toggle.setOnCheckedChangeListener(new SourceToggleListener(this, prefs, key));
            spamCard.addView(toggle);
        }
        // A stored 0, or no value, shows spam_no_update. Any positive timestamp is formatted as
        // the last successful update.
        long lastUpdate = prefs.getLong("spam_update_success", 0L);
        TextView updateStatus = ui.createText(lastUpdate > 0L ? AppUtils.localize(activity, "spam_last_update", formatDate(lastUpdate)) : AppUtils.localize(activity, "spam_no_update"), 13f, ui.onAccentColor, false);
        spamCard.addView(updateStatus);
        // The retry note appears only while spam_update_failed is true; nothing in this dialog
        // clears it.
        if (prefs.getBoolean("spam_update_failed", false)) {
            spamCard.addView(ui.createText(AppUtils.localize(activity, "spam_update_retry"), 13f, ui.onAccentColor, false));
        }
        column.addView(spamCard);

        TextView limitsNote = ui.createText(AppUtils.localize(activity, "free_sources_limits"), 13f, ui.onAccentColor, false);
        DialogHelper.addRow(column, limitsNote, ui, 14);
        ButtonTextView cancelButton = ui.createButton(AppUtils.localize(activity, "close"), false, new DispatchRunnable(dialog, 3));
        column.addView(cancelButton);

        // The ScrollView lets the tall column scroll inside the sheet, whose height is capped
        // below.
        ScrollView scrollView = new ScrollView(activity);
        scrollView.addView(column);
        dialog.setContentView(scrollView);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(ui.createRoundedDrawable(ui.secondaryColor, 24));
            // Gravity BOTTOM shows the dialog as a bottom sheet.
            window.setGravity(Gravity.BOTTOM);
        }
        dialog.show();
        if (window != null) {
            // The sheet fills the width and 90% of the display height. For heightPixels 2400 the
            // cast gives 2160, and any fraction is truncated.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, (int) (activity.getResources().getDisplayMetrics().heightPixels * 0.9f));
        }
    }
}
