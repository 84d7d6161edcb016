package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.media.MediaRecorder;
import android.os.Build;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.renmelio.call369.GreetingActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;

/**
 * Serves two unrelated uses. Built with a ThemeViews host, it is the scam-message check sheet;
 * run() is its check button. Built with a GreetingActivity host, it records one greeting take.
 */
public final class ScamCheckDialog implements Runnable {
    /** The activity that shows the sheet, or the GreetingActivity of the take. */
    public final Activity activity;
    /** ThemeViews for the check sheet, GreetingActivity for a greeting take. */
    public final Object host;
    /** The greeting take's recorder; its owner releases it and sets it back to null. */
    public MediaRecorder recorder;
    private EditText input;
    private LinearLayout results;
    private WarningPlayer player;

    public ScamCheckDialog(Activity activity, ThemeViews theme) {
        this.activity = activity;
        this.host = theme;
    }

    public ScamCheckDialog(GreetingActivity activity) {
        this.activity = activity;
        this.host = activity;
    }

    /** Pads the content and wraps it in a scrolling bottom sheet; shown by showDialog. */
    public Dialog createDialog(LinearLayout content) {
        ThemeViews ui = (ThemeViews) host;
        ui.padView(content, 20);
        Dialog dialog = DialogHelper.createSheet(activity, ui, content);
        Window window = dialog.getWindow();
        if (window != null) window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return dialog;
    }

    /** Shows the sheet at full width; once laid out it is capped at 90% of the screen height. */
    public void showDialog(Dialog dialog) {
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.getDecorView().post(new WindowLayoutRunnable(window, (int) (activity.getResources().getDisplayMetrics().heightPixels * 0.9f), 0));
        }
    }

    /** Opens the check sheet with the message field prefilled with text. */
    public void showScamCheck(String text) {
        ThemeViews ui = (ThemeViews) host;
        LinearLayout content = ui.createColumn();
        Dialog dialog = createDialog(content);
        DialogHelper.addRow(content, ui.createText(AppUtils.localize(activity, "check_message"), 23, ui.accentColor, true), ui, 10);
        DialogHelper.addRow(content, ui.createText(AppUtils.localize(activity, "check_message_sub"), 13, ui.onAccentColor, false), ui, 14);
        input = new EditText(activity);
        input.setHint(AppUtils.localize(activity, "paste_message"));
        input.setText(text);
        input.setMinLines(4);
        input.setGravity(Gravity.TOP | Gravity.START);
        input.setTextSize(15);
        input.setTextColor(ui.accentColor);
        input.setHintTextColor(ui.onAccentColor);
        input.setBackground(ui.createRoundedDrawable(ui.primaryColor, 12));
        ui.padView(input, 12);
        content.addView(input);
        content.addView(ui.createSpacer(12));
        content.addView(ui.createButton(AppUtils.localize(activity, "check"), true, this));
        content.addView(ui.createSpacer(14));
        results = ui.createColumn();
        content.addView(results);
        // The player speaks the warning of a check; it is closed with the sheet.
        player = new WarningPlayer(activity);
        dialog.setOnDismissListener(new DismissHandler(player, 1));
        content.addView(ui.createButton(AppUtils.localize(activity, "scam_catalog"), false, new DispatchRunnable(this, 7)));
        content.addView(ui.createSpacer(7));
        content.addView(ui.createButton(AppUtils.localize(activity, "alert_options"), false, new ActionRunnable2(this, player, 13)));
        content.addView(ui.createSpacer(7));
        content.addView(ui.createButton(AppUtils.localize(activity, "close"), false, new DispatchRunnable(dialog, 3)));
        showDialog(dialog);
    }

    /**
     * Checks the message against every rule. A strict rule does not count where warning wording
     * (ScamPatterns.DISCLAIMER) stands just before or in its match, as in "never share your
     * password", so a quoted tactic in a warning is not taken for the request itself.
     */
    @Override
    public void run() {
        ThemeViews ui = (ThemeViews) host;
        String text = input.getText().toString();
        results.removeAllViews();
        if (text.trim().isEmpty()) {
            results.addView(ui.createText(AppUtils.localize(activity, "empty_message"), 14, ui.dangerColor, false));
            return;
        }
        ArrayList<ListItem> hits = new ArrayList<>();
        for (Object item : ScamPatterns.RULES) {
            RegexRule rule = (RegexRule) item;
            Matcher matcher = rule.compiled.matcher(text);
            if (matcher.find() && !(rule.enabled && ScamPatterns.DISCLAIMER.matcher(text.substring(Math.max(0, matcher.start() - 40), matcher.end())).find())) {
                hits.add(new ListItem(rule, matcher.group()));
            }
        }
        if (hits.isEmpty()) {
            DialogHelper.addRow(results, ui.createText(AppUtils.localize(activity, "no_risk_found"), 18, ui.successColor, true), ui, 8);
            DialogHelper.addRow(results, ui.createText(AppUtils.localize(activity, "scam_no_lie"), 14, ui.accentColor, false), ui, 10);
        } else {
            DialogHelper.addRow(results, ui.createText(AppUtils.localize(activity, "risk_found"), 18, ui.dangerColor, true), ui, 8);
            DialogHelper.addRow(results, ui.createText(AppUtils.localize(activity, "why_result"), 14, ui.onAccentColor, true), ui, 10);
            for (ListItem hit : hits) {
                LinearLayout card = ui.createCard();
                DialogHelper.addRow(card, ui.createText(AppUtils.localize(activity, "risk_".concat(hit.section.name)), 17, ui.accentColor, true), ui, 8);
                DialogHelper.addRow(card, ui.createText(AppUtils.localize(activity, "matched_phrase") + ": \u201c" + hit.label + "\u201d", 13, ui.textColor, false), ui, 8);
                DialogHelper.addRow(card, ui.createText(AppUtils.localize(activity, "advice_".concat(hit.section.name)), 13, ui.onAccentColor, false), ui, 10);
                card.addView(ui.createButton(AppUtils.localize(activity, "official_source"), false, new ActionRunnable2(this, hit.section, 14)));
                results.addView(card);
            }
            String alertKey = AppUtils.alertKeyFor(hits);
            AppUtils.addWarningNote(activity, ui, results, alertKey);
            player.warn(alertKey);
        }
        DialogHelper.addRow(results, ui.createText(AppUtils.localize(activity, "check_disclaimer"), 12, ui.onAccentColor, false), ui, 14);
    }

    /**
     * Records a greeting take into target: AAC in MP4, at most 60 s (info 800) or 2 MiB (info 801).
     * The recorder is stored before prepare, so the caller can release it when this throws.
     */
    public void startRecording(File target) throws IOException {
        // The Context constructor exists from API 31 on.
        recorder = Build.VERSION.SDK_INT >= 31 ? RecorderFactory.create(activity) : new MediaRecorder();
        recorder.setOnErrorListener(new RecorderErrorListener(this));
        recorder.setOnInfoListener(new RecorderInfoListener(this));
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setMaxDuration(60_000);
        recorder.setMaxFileSize(2_097_152);
        recorder.setOutputFile(target);
        recorder.prepare();
        recorder.start();
    }
}
