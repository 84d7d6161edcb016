/*
 * Delivers a finished voice check to VoiceCheckActivity. Mode 0 passes the samples on to
 * showAnalysisResult unchanged; any other mode applies a VoiceVerdict. The verdict path ignores
 * results whose requestId no longer matches activity.sessionId and clears busy. While the activity
 * is resumed it redraws the result card and status, and on the first synthetic verdict it sets
 * stopped, ends recording and sounds a warning.
 */
package app.ui;

import android.view.ViewGroup;

import com.renmelio.call369.VoiceCheckActivity;

// מציג במסך בדיקת הקול את תוצאת הניתוח (mode 0) או את תוצאת הסיווג (mode אחר).
public final class VoiceResultRunnable implements Runnable {
    public final int mode; // 0 = showAnalysisResult, אחרת הצגת תוצאת הסיווג
    public final Object payload; // float[] (mode 0) או VoiceVerdict
    public final VoiceCheckActivity activity;
    public final int requestId;
    /**
     * Once stopped is set, flag picks voice_live_stopped for the status line.
     */
    public final boolean flag;

    public VoiceResultRunnable(VoiceCheckActivity activity, int requestId, Object payload, boolean flag, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.requestId = requestId;
        this.payload = payload;
        this.flag = flag;
    }

    @Override
    public final void run() {
        // Mode 0 returns here, before the session and destroyed checks below.
        if (mode == 0) {
            VoiceCheckActivity.showAnalysisResult(activity, requestId, (float[]) payload, flag);
            return;
        }
        VoiceVerdict counts = (VoiceVerdict) payload;

        if (requestId != activity.sessionId || activity.isDestroyed()) {
            return;
        }
        // busy is cleared before the resumed check, so it is cleared even when the activity is not
        // resumed.
        activity.busy.set(false);

        if (activity.resumed) {
            boolean stopped = activity.stopped;
            String msg = "voice_synthetic";
            // Once stopped, the result card is redrawn only for a synthetic result (verdict == 1),
            // so later non-synthetic results do not replace a shown alert.
            if (!stopped || counts.verdict == 1) {
                activity.resultContainer.removeAllViews();
                ViewGroup card = activity.ui.createCard();
                // ממפה את סיווג הקול למפתח הטקסט המוצג
                String text = switch (DialogHelper.previous(counts.verdict)) {
                    case 0 -> msg;
                    case 1 -> "voice_no_flag";
                    case 3 -> "voice_quality";
                    default -> "voice_uncertain";
                };
                // The colour and the warning note test verdict directly, not the value mapped
                // through previous().
                boolean synthetic = counts.verdict == 1;
                card.addView(activity.ui.createText(AppUtils.localize(activity, text), 18f, synthetic ? activity.ui.dangerColor : activity.ui.accentColor, true));
                card.addView(activity.ui.createSpacer(12));
                // For verdict 4 the detail line with windowCount and spoofWindows is left out.
                if (counts.verdict != 4) {
                    card.addView(activity.ui.createText(AppUtils.localize(activity, "voice_result_detail", counts.windowCount, counts.spoofWindows), 13f, activity.ui.onAccentColor, false));
                }
                activity.resultContainer.addView(card);
                if (counts.verdict == 1) {
                    AppUtils.addWarningNote(activity, activity.ui, activity.resultContainer, "alert_synthetic");
                }
            }

            // Because stopped is set here, the warning and stopRecording run only once; later
            // synthetic results only redraw the card.
            if (counts.verdict == 1 && !activity.stopped) {
                activity.stopped = true;
                if (activity.recording.get()) {
                    activity.stopRecording();
                }
                activity.warningPlayer.warn("alert_synthetic");
            }
            // While recording continues, the status line is left unchanged.
            if (!activity.recording.get()) {
                activity.statusView.setText(AppUtils.localize(activity,
                        activity.stopped && flag ? "voice_live_stopped" : switch (DialogHelper.previous(counts.verdict)) {
                            case 0 -> msg;
                            case 1 -> "voice_no_flag";
                            case 3 -> "voice_quality";
                            default -> "voice_uncertain";
                        }));
            }
        }
        // updateControls runs for every current-session result, whether or not the activity is
        // resumed.
        activity.updateControls();
    }
}
