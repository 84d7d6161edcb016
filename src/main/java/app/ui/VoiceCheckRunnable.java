/*
 * Passes sample-analysis work to VoiceCheckActivity. Code 0 shows an analysis result, and every
 * other code calls analyzeSamples with a flag that is true only for code 1. Code 2 passes a clone
 * of the sample array, so later changes to the original buffer and changes made during the
 * analysis do not affect each other.
 */
package app.ui;

import com.renmelio.call369.VoiceCheckActivity;

/** Hosts several straightforward Runnable call sites, distinguished by an action code. */
public final class VoiceCheckRunnable implements Runnable {
    public final int action;
    public final VoiceCheckActivity activity;
    public final int considered;
    public final float[] samples;

    public VoiceCheckRunnable(VoiceCheckActivity activity, int considered, float[] samples) {
        // The first constructor is always code 0, the result display.
        action = 0;
        this.activity = activity;
        this.considered = considered;
        this.samples = samples;
    }

    public VoiceCheckRunnable(VoiceCheckActivity activity, float[] samples, int considered, int action) {
        this.action = action;
        this.activity = activity;
        this.samples = samples;
        this.considered = considered;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0 -> VoiceCheckActivity.showAnalysisResult(activity, considered, samples, false);
            case 1 -> activity.analyzeSamples(samples, considered, true);
            case 2 -> {
                activity.analyzeSamples(samples.clone(), considered, false);
            }
            default -> activity.analyzeSamples(samples, considered, false);
        }
    }
}
