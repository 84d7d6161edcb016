package app.ui;

import com.renmelio.call369.VoiceCheckActivity;

/** Updates recording progress only if its session is still recording and the activity is alive. */
public final class RecordingCountRunnable implements Runnable {
    public final VoiceCheckActivity activity;
    public final int count;
    public final int session;

    public RecordingCountRunnable(VoiceCheckActivity activity, int session, int count) {
        this.activity = activity;
        this.session = session;
        this.count = count;
    }

    @Override
    public final void run() {
        // Checks the session, the recording flag and that the activity is alive, so late counts
        // from an earlier session do not overwrite the status.
        if (session == activity.sessionId && activity.recording.get() && !activity.isDestroyed()) {
            activity.statusView.setText(AppUtils.localize(activity, "voice_recording", count));
        }
    }
}
