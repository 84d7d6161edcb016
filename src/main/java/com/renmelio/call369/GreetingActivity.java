/*
 * Builds a screen for recording, playing, exporting and deleting a greeting, and turns a finished
 * microphone take into the saved greeting file. Taps go through GreetingAction objects that carry
 * numeric codes. Recording state lives in activeRecording, whose recorder field holds the
 * MediaRecorder, and in recordStartTime. While a take runs, tickRecordingTimer refreshes the
 * status every 250 ms and ends the take at 60 seconds or when the phone leaves normal audio mode.
 * finishRecording then checks the pending file and atomically replaces the greeting. updateButtons
 * must follow any change to recording, playback, export or greeting state so labels and enabled
 * states stay in step.
 */
package com.renmelio.call369;

import app.ui.ActionRunnable2;
import app.ui.ButtonTextView;
import app.ui.CallBlockUtils;
import app.ui.FeedbackSounds;
import app.ui.GradientBackground;
import app.ui.GreetingAction;
import app.ui.ScamCheckDialog;
import app.ui.SystemBarsPaddingListener;
import app.ui.ThemeViews;
import app.ui.AppUtils;
import app.ui.WindowHelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AtomicFile;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class GreetingActivity extends Activity {
    /**
     * onRequestPermissionsResult and onActivityResult compare against these codes to tell the
     * microphone-permission flow from the audio-export flow, so whatever starts those flows must
     * use the same values.
     */
    public static final int REQUEST_RECORD_AUDIO = 451;
    public static final int REQUEST_EXPORT_AUDIO = 452;
    /**
     * Takes shorter than 750 ms count as failed: a 500 ms take leaves valid false and the status
     * shows greeting_failed. The 60 s cap is checked only by tickRecordingTimer, so a take can run
     * up to about 250 ms past it.
     */
    private static final long MIN_RECORDING_MS = 750;
    private static final long MAX_RECORDING_MS = 60_000;

    /**
     * Main-thread handler for the recording timer; finishRecording and onDestroy clear every
     * pending message on it, not only the timer post.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public ThemeViews uiBuilder;
    /**
     * Non-null while a take is in progress; its recorder field holds the MediaRecorder that
     * finishRecording stops and releases.
     */
    public ScamCheckDialog activeRecording;
    public MediaPlayer mediaPlayer;
    public AudioFocusRequest audioFocusRequest;
    public ButtonTextView recordButton;
    public ButtonTextView playButton;
    public ButtonTextView exportButton;
    public ButtonTextView deleteButton;
    public TextView statusText;
    /**
     * Start of the current take on the SystemClock.elapsedRealtime clock; tickRecordingTimer and
     * finishRecording both subtract it from that clock, so it must be set from the same clock.
     */
    public long recordStartTime;
    public boolean resumed;
    /**
     * While true, updateButtons disables all four greeting buttons; onActivityResult sets it when
     * an export starts.
     */
    public boolean exporting;

    @Override
    public final void attachBaseContext(Context context) {
        // Wraps the base context with CallBlockUtils.createLocalizedContext, so resources and
        // AppUtils.localize lookups made through this activity use that context.
        super.attachBaseContext(CallBlockUtils.createLocalizedContext(context));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uiBuilder = new ThemeViews(this);
        FeedbackSounds.loadSounds(this);
        LinearLayout root = uiBuilder.createColumn();
        root.setLayoutDirection(getResources().getConfiguration().getLayoutDirection());
        // The glass style gets a GradientBackground built from the dark flag; every other style
        // gets a flat primary color.
        if (uiBuilder.palette.name.equals("glass")) {
            root.setBackground(new GradientBackground(uiBuilder.dark));
        } else {
            root.setBackgroundColor(uiBuilder.primaryColor);
        }
        LinearLayout header = uiBuilder.createRow();
        header.setPadding(uiBuilder.dp(12), uiBuilder.dp(10), uiBuilder.dp(12), uiBuilder.dp(10));
        header.addView(uiBuilder.createIconButton("back",
                AppUtils.localize(this, "back"), new GreetingAction(this, 1)));
        header.addView(uiBuilder.createText(AppUtils.localize(this, "greeting_title"),
                        20, uiBuilder.accentColor, true),
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(header);
        ScrollView scrollView = new ScrollView(this);
        LinearLayout content = uiBuilder.createColumn();
        content.setPadding(uiBuilder.dp(18), uiBuilder.dp(12), uiBuilder.dp(18), uiBuilder.dp(24));
        scrollView.addView(content);
        root.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        ViewGroup card = uiBuilder.createCard();
        card.addView(uiBuilder.createText(AppUtils.localize(this, "greeting_intro"),
                15, uiBuilder.accentColor, false));
        card.addView(uiBuilder.createSpacer(16));
        // The first status text depends on whether a greeting file already exists.
        statusText = uiBuilder.createText(AppUtils.localize(this,
                        AppUtils.hasGreeting(this) ? "greeting_ready" : "greeting_empty"),
                15, uiBuilder.textColor, true);
        statusText.setTag("greeting-status");
        // A polite live region lets screen readers announce each status change, such as the
        // elapsed seconds, without interrupting the user.
        statusText.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);
        card.addView(statusText);
        card.addView(uiBuilder.createSpacer(16));
        recordButton = uiBuilder.createButton(AppUtils.localize(this, "greeting_record"),
                true, new GreetingAction(this, 2));
        recordButton.setTag("greeting-record");
        card.addView(recordButton);
        card.addView(uiBuilder.createSpacer(10));
        playButton = uiBuilder.createButton(AppUtils.localize(this, "greeting_play"),
                false, new GreetingAction(this, 3));
        playButton.setTag("greeting-play");
        card.addView(playButton);
        card.addView(uiBuilder.createSpacer(10));
        exportButton = uiBuilder.createButton(AppUtils.localize(this, "greeting_export"),
                false, new GreetingAction(this, 4));
        exportButton.setTag("greeting-export");
        card.addView(exportButton);
        card.addView(uiBuilder.createSpacer(10));
        deleteButton = uiBuilder.createButton(AppUtils.localize(this, "delete"),
                false, new GreetingAction(this, 5));
        card.addView(deleteButton);
        content.addView(card);
        ViewGroup voicemailCard = uiBuilder.createCard();
        voicemailCard.addView(uiBuilder.createText(AppUtils.localize(this, "greeting_carrier"),
                14, uiBuilder.onAccentColor, false));
        voicemailCard.addView(uiBuilder.createSpacer(14));
        voicemailCard.addView(uiBuilder.createButton(AppUtils.localize(this, "voicemail_setup"),
                false, new GreetingAction(this, 6)));
        voicemailCard.addView(uiBuilder.createSpacer(10));
        voicemailCard.addView(uiBuilder.createButton(AppUtils.localize(this, "voicemail_listen"),
                false, new GreetingAction(this, 7)));
        content.addView(voicemailCard);
        content.addView(uiBuilder.createText(AppUtils.localize(this, "greeting_private"),
                12, uiBuilder.onAccentColor, false));
        // On API 30 and up the window draws behind the system bars and SystemBarsPaddingListener
        // pads the root from the insets; older versions only tint the bars with the primary color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowHelper.disableFitsSystemWindows(getWindow());
            root.setOnApplyWindowInsetsListener(new SystemBarsPaddingListener(1));
        } else {
            getWindow().setStatusBarColor(uiBuilder.primaryColor);
            getWindow().setNavigationBarColor(uiBuilder.primaryColor);
        }
        setContentView(root);
        // Insets are requested after setContentView, so the listener receives them once the root
        // is attached.
        root.requestApplyInsets();
        // Sets the first labels and enabled states now that every button exists.
        updateButtons();
    }

    @Override
    public final void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public final void onPause() {
        // Leaving the screen ends any take with cancel false, so a take of at least 750 ms is
        // still kept. It also releases the player and audio focus.
        resumed = false;
        finishRecording(false);
        stopPlayback();
        super.onPause();
    }

    @Override
    public final void onDestroy() {
        // Pending timer posts are removed first, so none runs against a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        finishRecording(false);
        stopPlayback();
        super.onDestroy();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_RECORD_AUDIO) {
            // An empty results array, as when the request is interrupted, counts as denied.
            boolean granted = grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            statusText.setText(AppUtils.localize(this,
                    granted ? "greeting_permission_ready" : "voice_mic_permission"));
        }
    }

    public final void finishRecording(boolean cancel) {
        // Reading and clearing activeRecording first makes a second call a no-op, so onPause
        // followed by onDestroy finishes a take only once.
        ScamCheckDialog active = activeRecording;
        if (active == null) {
            return;
        }
        activeRecording = null;
        // Drops the pending timer post, so tickRecordingTimer does nothing more for this take.
        handler.removeCallbacksAndMessages(null);
        long duration = SystemClock.elapsedRealtime() - recordStartTime;
        boolean valid = duration >= MIN_RECORDING_MS;
        try {
            // With cancel true, stop() is skipped and the recorder is only released. A
            // RuntimeException from stop(), which MediaRecorder throws when no valid data was
            // captured, marks the take invalid.
            if (!cancel) {
                MediaRecorder recorder = (MediaRecorder) active.recorder;
                if (recorder != null) {
                    recorder.stop();
                }
            }
        } catch (RuntimeException e) {
            valid = false;
        } finally {
            MediaRecorder recorder = (MediaRecorder) active.recorder;
            if (recorder != null) {
                recorder.release();
                active.recorder = null;
            }
        }
        boolean saved = false;
        if (valid) {
            // The AppUtils class lock is held while the pending file is checked and copied, so
            // other code synchronized on that class cannot interleave with the copy.
            synchronized (AppUtils.class) {
                File pending = AppUtils.pendingGreetingFile(this);
                // Accepts 129 up to 2,097,152 bytes (2 MiB); a missing pending file reports length
                // 0 and fails here.
                if (pending.length() > 128L && pending.length() <= 2097152L) {
                    // AtomicFile writes to a side file and swaps it in on finishWrite, so the old
                    // greeting survives any failure before that point.
                    AtomicFile target = new AtomicFile(AppUtils.greetingFile(this));
                    FileOutputStream output = null;
                    try {
                        boolean copied = false;
                        try (FileInputStream input = new FileInputStream(pending)) {
                            byte[] header = new byte[8];
                            // Only MP4 data is kept: bytes 4..7 hold the "ftyp" box type
                            if (input.read(header) == 8 && header[4] == 'f' && header[5] == 't'
                                    && header[6] == 'y' && header[7] == 'p') {
                                output = target.startWrite();
                                output.write(header);
                                byte[] buffer = new byte[8192];
                                int read;
                                while ((read = input.read(buffer)) != -1) {
                                    output.write(buffer, 0, read);
                                }
                                target.finishWrite(output);
                                pending.delete();
                                copied = true;
                            }
                        }
                        // A file whose header is not ftyp closes the input without writing
                        // anything and leaves saved false.
                        saved = copied;
                    } catch (IOException e) {
                        // A failure before startWrite leaves nothing to roll back; otherwise
                        // failWrite discards the partial new file.
                        if (output != null) {
                            target.failWrite(output);
                        }
                    }
                }
            }
        }
        // The pending file is deleted on every path, including rejected or failed copies.
        AppUtils.pendingGreetingFile(this).delete();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        statusText.setText(AppUtils.localize(this, saved ? "greeting_saved" : "greeting_failed"));
        updateButtons();
    }

    public final void tickRecordingTimer() {
        if (activeRecording == null) {
            return;
        }
        long elapsed = SystemClock.elapsedRealtime() - recordStartTime;
        // Example: at 61,000 ms elapsed the take ends; at 2,600 ms the status shows 2 seconds
        // because the division truncates.
        if (elapsed >= MAX_RECORDING_MS || isInCall()) {
            finishRecording(false);
            return;
        }
        statusText.setText(AppUtils.localize(this, "greeting_recording",
                (int) (elapsed / 1000)));
        // GreetingAction code 0 is posted 250 ms later; finishRecording and onDestroy drop it by
        // clearing the handler.
        handler.postDelayed(new GreetingAction(this, 0), 250);
    }

    public final boolean isInCall() {
        AudioManager audioManager = getSystemService(AudioManager.class);
        // Any mode other than MODE_NORMAL, such as ringtone, in-call or in-communication, counts
        // as a call; a missing AudioManager counts as no call.
        return audioManager != null && audioManager.getMode() != AudioManager.MODE_NORMAL;
    }

    public final void stopPlayback() {
        // Fields that are already null are skipped, so this can run on every pause and destroy.
        // The final updateButtons call puts the play label back to greeting_play.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (audioFocusRequest != null) {
            AudioManager audioManager = getSystemService(AudioManager.class);
            if (audioManager != null) {
                audioManager.abandonAudioFocusRequest(audioFocusRequest);
            }
            audioFocusRequest = null;
        }
        updateButtons();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, a missing result or a result without a URI is ignored.
        if (requestCode == REQUEST_EXPORT_AUDIO && resultCode == RESULT_OK
                && data != null && data.getData() != null) {
            Uri source = data.getData();
            // exporting is set and the buttons refreshed before the work is queued, so the buttons
            // are blocked as soon as the picker returns.
            exporting = true;
            updateButtons();
            // The URI goes to ActionRunnable2 with code 7 on CallApp.threadPool, off the main
            // thread.
            CallApp.threadPool.execute(new ActionRunnable2(this, source, 7));
        }
    }

    public final void updateButtons() {
        // Returns early if the views have not been built yet.
        if (recordButton == null) {
            return;
        }
        boolean recording = activeRecording != null;
        boolean present = AppUtils.hasGreeting(this);
        recordButton.setText(AppUtils.localize(this, recording ? "voice_stop"
                : present ? "greeting_rerecord" : "greeting_record"));
        // During a take the record button stays enabled and its label switches to voice_stop; only
        // an export disables it.
        recordButton.setEnabled(!exporting);
        playButton.setText(AppUtils.localize(this,
                mediaPlayer == null ? "greeting_play" : "greeting_stop_play"));
        // Play, export and delete need an existing greeting, no take in progress and no export.
        playButton.setEnabled(present && !recording && !exporting);
        exportButton.setEnabled(present && !recording && !exporting);
        deleteButton.setEnabled(present && !recording && !exporting);
    }
}
