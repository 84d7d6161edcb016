package app.ui;

import android.content.Context;
import android.media.SoundPool;

public final class WarningSoundLoadListener implements SoundPool.OnLoadCompleteListener {
  public final WarningPlayer owner;

  public WarningSoundLoadListener(WarningPlayer owner) {
    this.owner = owner;
  }

  @Override
  public void onLoadComplete(SoundPool pool, int sampleId, int status) {
    if (owner.closed) return;
    // Status 0 means the sample loaded. A play request made before loading sets tonePending, and the
    // sound then starts here if settings and audio allow it.
    owner.soundLoaded = status == 0;
    if (!owner.soundLoaded || !owner.tonePending ||
        !owner.context.getSharedPreferences("settings", Context.MODE_PRIVATE)
            .getBoolean("warning_sound", true) || !WarningPlayer.isAudible(owner.context))
      return;
    // Clears the request first so the sound plays only once.
    owner.tonePending = false;
    owner.soundStreamId = owner.soundPool.play(owner.warningSoundId, 0.6f, 0.6f, 1, 0, 1);
  }
}
