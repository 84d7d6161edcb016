/*
 * Acts on a VoiceCheckActivity according to mode: modes 0 and 1 end an analysis by clearing the
 * activity's busy flag and refreshing its controls, while any other mode captures up to 60 seconds
 * of 16 kHz mono microphone audio. During capture the loop posts elapsed-second updates to the UI
 * thread and hands the latest window of samples to the activity's analysis executor, using the
 * shared busy flag so only one analysis is in flight. Capture ends when the recording flag clears,
 * the buffer fills, the thread is interrupted or a step fails, and the collected samples are then
 * posted to the UI thread as a result or a failure.
 */
package app.ui;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.renmelio.call369.VoiceCheckActivity;

import java.io.IOException;
import java.util.Arrays;

public final class VoiceRecordTask implements Runnable {
    /**
     * 0 and 1 select the UI-thread completion paths; any other value runs the capture loop.
     */
    public final int mode;
    public final VoiceCheckActivity activity;
    /**
     * Compared with the activity's current sessionId so that updates from an older session are
     * dropped.
     */
    public final int sessionId;

    public VoiceRecordTask(VoiceCheckActivity activity, int sessionId, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.sessionId = sessionId;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                // The failure text appears here only when the activity's reportTimeout flag is
                // set.
                if (this.sessionId == activity.sessionId && !activity.isDestroyed()) {
                    activity.busy.set(false);
                    if (activity.reportTimeout) {
                        activity.statusView.setText(AppUtils.localize(activity, "voice_failed"));
                    }
                    activity.updateControls();
                }
                return;
            }
            case 1: {
                if (this.sessionId == activity.sessionId && !activity.isDestroyed()) {
                    activity.busy.set(false);
                    // Unlike mode 0, the failure text is always shown.
                    activity.statusView.setText(AppUtils.localize(activity, "voice_failed"));
                    activity.updateControls();
                }
                return;
            }
            default: {
                // 960,000 samples at 16,000 per second caps a capture at 60 seconds.
                float[] samples = new float[960_000];
                AudioRecord record = null;
                int count = 0;
                boolean failure = false;
                boolean requested = false;
                try {
                    int min = AudioRecord.getMinBufferSize(
                            16_000,
                            AudioFormat.CHANNEL_IN_MONO,
                            AudioFormat.ENCODING_PCM_16BIT);
                    if (min <= 0) {
                        throw new IOException("Microphone unavailable");
                    }
                    // The buffer size is in bytes: 6,400 bytes hold 3,200 16-bit mono samples, or
                    // 0.2 s.
                    record = new AudioRecord(
                            MediaRecorder.AudioSource.MIC,
                            16_000,
                            AudioFormat.CHANNEL_IN_MONO,
                            AudioFormat.ENCODING_PCM_16BIT,
                            Math.max(min * 2, 6_400));
                    activity.recorder = record;
                    if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                        throw new IOException("Microphone unavailable");
                    }
                    // Returning here still runs the finally block, which posts an empty result.
                    if (!activity.recording.get()) {
                        return;
                    }
                    record.startRecording();
                    if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                        throw new IOException("Capture failed");
                    }

                    // Each read takes at most 1,600 samples, or 0.1 s of audio.
                    short[] pcm = new short[1_600];
                    // Each analysis window is 129,200 samples, about 8.08 s.
                    int nextAnalysis = 129_200;
                    int lastSecond = -1;
                    while (activity.recording.get()
                            && count < samples.length
                            && !Thread.currentThread().isInterrupted()) {
                        // Clamping the length to the remaining space keeps count from passing
                        // samples.length.
                        int read = record.read(pcm, 0, Math.min(pcm.length, samples.length - count),
                                AudioRecord.READ_BLOCKING);
                        if (read < 0) {
                            throw new IOException("Capture interrupted");
                        }
                        if (read == 0) {
                            continue;
                        }
                        for (int i = 0; i < read; i++) {
                            samples[count++] = pcm[i] / 32_768f;
                        }
                        // For example, count 16,000 gives second 1, so the counter updates once
                        // per elapsed second.
                        int second = count / 16_000;
                        if (second != lastSecond) {
                            activity.runOnUiThread(new RecordingCountRunnable(
                                    activity,
                                    sessionId,
                                    second));
                            lastSecond = second;
                        }
                        // Hand the latest window of samples to the analyser when it is idle
                        if (count >= nextAnalysis) {
                            // With full 1,600-sample reads, count first reaches 129,600, so the
                            // slice covers [400, 129,600) and the next analysis waits for 258,800.
                            int next = count + 129_200;
                            // If an analysis is still running, this window is skipped, but
                            // nextAnalysis still advances.
                            if (activity.busy.compareAndSet(false, true)) {
                                float[] slice = Arrays.copyOfRange(
                                        samples,
                                        count - 129_200,
                                        count);
                                VoiceCheckRunnable request = new VoiceCheckRunnable(
                                        activity,
                                        slice,
                                        sessionId,
                                        1);
                                activity.analysisExecutor.execute(request);
                            }
                            nextAnalysis = next;
                        }
                    }
                } catch (Exception ignored) {
                    failure = true;
                    // Read before the finally block clears the flag, so it records whether
                    // recording was still wanted when the failure happened.
                    requested = activity.recording.get();
                } finally {
                    activity.recording.set(false);
                    if (record != null) {
                        try {
                            // stop can throw when capture never started; ignoring that lets
                            // release still run.
                            record.stop();
                        } catch (RuntimeException ignored) {
                        }
                        record.release();
                    }
                    activity.recorder = null;
                    // The trimmed copy is what gets posted, and the shared buffer is then zeroed.
                    float[] result = Arrays.copyOf(samples, count);
                    Arrays.fill(samples, 0f);
                    if (failure) {
                        activity.runOnUiThread(new VoiceResultRunnable(
                                activity,
                                sessionId,
                                result,
                                requested,
                                0));
                    } else {
                        activity.runOnUiThread(new VoiceCheckRunnable(
                                activity,
                                sessionId,
                                result));
                    }
                }
                return;
            }
        }
    }
}
