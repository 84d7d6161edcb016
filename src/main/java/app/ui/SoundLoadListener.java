package app.ui;

import android.media.SoundPool;

/** Records successfully loaded sounds after SoundPool finishes decoding them. */
public final class SoundLoadListener implements SoundPool.OnLoadCompleteListener {
    @Override
    public final void onLoadComplete(SoundPool pool, int sampleId, int status) {
        // Locks on FeedbackSounds.class so other code that locks on it sees a consistent set.
        synchronized (FeedbackSounds.class) {
            // A status of 0 means the sample loaded successfully.
            if (status == 0) {
                FeedbackSounds.loadedSounds.add(sampleId);
            }
        }
    }
}
