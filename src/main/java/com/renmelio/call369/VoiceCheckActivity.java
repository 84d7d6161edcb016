/*
 * Voice check screen: records from the microphone (VoiceRecordTask on its own thread) or checks a
 * picked audio file, and runs CallClassifier on a single-thread executor. Buttons are
 * VoiceCheckActionRunnable codes. sessionId is bumped for every recording or file check, so late
 * results of an older session are dropped; busy marks an analysis in flight.
 */
package com.renmelio.call369;

import app.ui.ActionRunnable2;
import app.ui.AppUtils;
import app.ui.ButtonTextView;
import app.ui.CallBlockUtils;
import app.ui.CallClassifier;
import app.ui.DialogTask;
import app.ui.FeedbackSounds;
import app.ui.GradientBackground;
import app.ui.SystemBarsPaddingListener;
import app.ui.ThemeViews;
import app.ui.UiUpdateRunnable;
import app.ui.VoiceCheckActionRunnable;
import app.ui.VoiceCheckRunnable;
import app.ui.VoiceRecordTask;
import app.ui.VoiceResultRunnable;
import app.ui.WarningPlayer;
import app.ui.WindowHelper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioRecord;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class VoiceCheckActivity extends Activity {
    // Distinct from 410 (check a file) and 411 (save WAV).
    private static final int REQUEST_RECORD_AUDIO = 412;

    /** Single thread, so inference is serialized and the close on destroy runs after it. */
    public final ExecutorService analysisExecutor = Executors.newSingleThreadExecutor();
    public final AtomicBoolean recording = new AtomicBoolean();
    public final AtomicBoolean busy = new AtomicBoolean();
    public ThemeViews ui;
    public WarningPlayer warningPlayer;
    /** Created lazily on the analysis thread; stays null while the model cannot be loaded. */
    public CallClassifier analyzer;
    /** Set and cleared by the capture thread. */
    public volatile AudioRecord recorder;
    /** The last capture at 16 kHz; enables saving it as WAV. */
    public float[] lastSamples;
    public TextView statusView;
    public LinearLayout resultContainer;
    public ButtonTextView recordButton;
    public ButtonTextView pickButton;
    public ButtonTextView saveButton;
    public int sessionId;
    public boolean resumed;
    /** A synthetic verdict already stopped this session. */
    public boolean stopped;
    /** Failures of live windows stay silent while false. */
    public boolean reportTimeout;

    @Override public final void attachBaseContext(Context base) { super.attachBaseContext(CallBlockUtils.createLocalizedContext(base)); }

    @Override public final void onCreate(Bundle state) {
        super.onCreate(state); ui = new ThemeViews(this); FeedbackSounds.loadSounds(this); warningPlayer = new WarningPlayer(this);
        LinearLayout root = ui.createColumn();
        root.setLayoutDirection(getResources().getConfiguration().getLayoutDirection());
        if (ui.palette.name.equals("glass")) root.setBackground(new GradientBackground(ui.dark)); else root.setBackgroundColor(ui.primaryColor);
        LinearLayout bar = ui.createRow(); bar.setPadding(ui.dp(12), ui.dp(10), ui.dp(12), ui.dp(10));
        bar.addView(ui.createIconButton("back", AppUtils.localize(this, "back"), new VoiceCheckActionRunnable(this, 3)));
        bar.addView(ui.createText(AppUtils.localize(this, "voice_title"), 20, ui.accentColor, true), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(ui.createIconButton("info", AppUtils.localize(this, "voice_model_info"), new VoiceCheckActionRunnable(this, 1)));
        root.addView(bar);
        ScrollView scroll = new ScrollView(this); LinearLayout content = ui.createColumn(); content.setPadding(ui.dp(18), ui.dp(12), ui.dp(18), ui.dp(24)); scroll.addView(content);
        root.addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1));
        content.addView(ui.createText(AppUtils.localize(this, "voice_sub"), 16, ui.onAccentColor, false)); content.addView(ui.createSpacer(14));
        ViewGroup card = ui.createCard();
        card.addView(ui.createText(AppUtils.localize(this, "voice_intro"), 15, ui.accentColor, false)); card.addView(ui.createSpacer(16));
        statusView = ui.createText(AppUtils.localize(this, "voice_idle"), 15, ui.textColor, true);
        // A polite live region lets screen readers announce each status change.
        statusView.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE); card.addView(statusView); card.addView(ui.createSpacer(16));
        recordButton = ui.createButton(AppUtils.localize(this, "voice_record"), true, new VoiceCheckActionRunnable(this, 4)); card.addView(recordButton); card.addView(ui.createSpacer(10));
        pickButton = ui.createButton(AppUtils.localize(this, "voice_pick"), false, new VoiceCheckActionRunnable(this, 5)); card.addView(pickButton); card.addView(ui.createSpacer(10));
        saveButton = ui.createButton(AppUtils.localize(this, "voice_save"), false, new VoiceCheckActionRunnable(this, 6)); card.addView(saveButton); card.addView(ui.createSpacer(12));
        card.addView(ui.createText(AppUtils.localize(this, "voice_record_notice"), 13, ui.onAccentColor, false)); content.addView(card);
        resultContainer = ui.createColumn(); content.addView(resultContainer);
        content.addView(ui.createButton(AppUtils.localize(this, "check_message"), false, new VoiceCheckActionRunnable(this, 0))); content.addView(ui.createSpacer(10));
        content.addView(ui.createButton(AppUtils.localize(this, "alert_options"), false, new VoiceCheckActionRunnable(this, 7))); content.addView(ui.createSpacer(14));
        content.addView(ui.createText(AppUtils.localize(this, "voice_mode_note"), 12, ui.onAccentColor, false));
        content.addView(ui.createText(AppUtils.localize(this, "voice_private"), 12, ui.onAccentColor, false));
        // On API 30 and later, content is laid out edge to edge and insets (with the keyboard)
        // become padding. Older versions tint the system bars instead.
        if (Build.VERSION.SDK_INT >= 30) { WindowHelper.disableFitsSystemWindows(getWindow()); root.setOnApplyWindowInsetsListener(new SystemBarsPaddingListener(5)); }
        else { getWindow().setStatusBarColor(ui.primaryColor); getWindow().setNavigationBarColor(ui.primaryColor); }
        setContentView(root); root.requestApplyInsets(); updateControls();
    }

    @Override public final void onResume() { super.onResume(); resumed = true; }

    @Override public final void onPause() {
        // Leaving the screen ends a recording; its samples are still delivered and checked.
        resumed = false; stopRecording(); super.onPause();
    }

    @Override public final void onDestroy() {
        recording.set(false);
        // Closes the analyzer after any running window, then lets the executor thread end.
        analysisExecutor.execute(new VoiceCheckActionRunnable(this, 2)); analysisExecutor.shutdown();
        warningPlayer.close(); super.onDestroy();
    }

    @Override public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_RECORD_AUDIO) {
            boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            statusView.setText(AppUtils.localize(this, granted ? "voice_idle" : "voice_mic_permission"));
        }
    }

    @Override public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null || data.getData() == null) return;
        if (requestCode == 410) statusView.post(new ActionRunnable2(this, data.getData(), 21));
        // DialogTask wipes the array it writes, so it gets a copy.
        else if (requestCode == 411 && lastSamples != null) CallApp.threadPool.execute(new DialogTask(this, data.getData(), lastSamples.clone(), 4));
    }

    public final void startRecording() {
        if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
            return;
        }
        sessionId++; stopped = false;
        if (lastSamples != null) Arrays.fill(lastSamples, 0f);
        lastSamples = null; resultContainer.removeAllViews(); recording.set(true);
        statusView.setText(AppUtils.localize(this, "voice_recording", 0));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); updateControls();
        // Capture blocks for up to 60 s and posts live windows to analysisExecutor, so it runs on
        // its own thread.
        new Thread(new VoiceRecordTask(this, sessionId, 2)).start();
    }

    public final void stopRecording() {
        // The capture loop sees the flag within one 0.1 s read and delivers the samples.
        recording.set(false); getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); updateControls();
    }

    public static void showAnalysisResult(VoiceCheckActivity a, int session, float[] samples, boolean captureFailed) {
        if (session != a.sessionId || a.isDestroyed()) { Arrays.fill(samples, 0f); return; }
        a.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (captureFailed) { a.statusView.setText(AppUtils.localize(a, "voice_failed")); a.updateControls(); return; }
        a.lastSamples = samples;
        // After a synthetic verdict stopped the session, the final capture is only kept for saving.
        if (!a.stopped) {
            a.busy.set(true); a.statusView.setText(AppUtils.localize(a, "voice_working"));
            a.analysisExecutor.execute(new VoiceCheckRunnable(a, samples, session, 2));
        }
        a.updateControls();
    }

    /** Runs on analysisExecutor and wipes samples when done. */
    public final void analyzeSamples(float[] samples, int session, boolean live) {
        try {
            if (analyzer == null) analyzer = new CallClassifier(this);
            runOnUiThread(new VoiceResultRunnable(this, session, analyzer.runInference(samples), live, 1));
        } catch (Throwable e) {
            // Throwable, since a failed ONNX Runtime native load is an Error; busy must still be
            // cleared. A missing or mismatched model asset also ends here (voice_failed).
            runOnUiThread(new VoiceRecordTask(this, session, live ? 0 : 1));
        } finally {
            Arrays.fill(samples, 0f);
        }
    }

    public final void startFileCheck(Uri uri) {
        if (recording.get() || !busy.compareAndSet(false, true)) return;
        sessionId++; stopped = false; resultContainer.removeAllViews();
        statusView.setText(AppUtils.localize(this, "voice_working")); updateControls();
        // Decoding runs off the UI thread, then queues the analysis.
        CallApp.threadPool.execute(new UiUpdateRunnable(this, uri, sessionId, 3));
    }

    public final void updateControls() {
        if (recordButton == null) return;
        boolean rec = recording.get(), idle = !rec && !busy.get();
        recordButton.setText(AppUtils.localize(this, rec ? "voice_stop" : "voice_record"));
        // A new recording would orphan the busy flag of a running check, so it waits for it.
        recordButton.setEnabled(rec || idle);
        pickButton.setEnabled(idle);
        saveButton.setEnabled(idle && lastSamples != null);
    }
}
