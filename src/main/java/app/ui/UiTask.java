/*
 * Runs one of two UI follow-ups chosen by kind. Kind 0 switches the main activity to the tab given
 * by value. Any other kind treats value as a TextToSpeech init status for a WarningPlayer, picks a
 * voice and speaks text queued before the engine was ready.
 */
package app.ui;

import android.media.AudioAttributes;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.view.inputmethod.InputMethodManager;

import com.renmelio.call369.MainActivity;

import java.util.Locale;
import java.util.Set;

public final class UiTask implements Runnable {
  public final int kind;
  public final Object target;
  public final int value;

  public UiTask(Object target, int value, int kind) {
    this.kind = kind;
    this.target = target;
    this.value = value;
  }

  @Override
  public void run() {
    switch (kind) {
      case 0: {
        MainActivity activity = (MainActivity) target;
        activity.tab = value;
        activity.searchField.setText("");
        activity.getSystemService(InputMethodManager.class)
          .hideSoftInputFromWindow(activity.searchField.getWindowToken(), 0);
        activity.searchField.clearFocus();
        activity.buildTabs();
        activity.rebuildContent();
        // With motion enabled the content fades in from half opacity over 180 ms.
        if (FeedbackSounds.motionEnabled(activity)) {
          activity.contentLayout.setAlpha(0.5f);
          activity.contentLayout.animate().alpha(1f).setDuration(180).start();
        }
        break;
      }
      default: {
        WarningPlayer player = (WarningPlayer) target;
        // Stops when the player is closed, has no engine, or initialization failed.
        if (player.closed || player.tts == null || value != TextToSpeech.SUCCESS) break;
        Locale locale = player.context.getResources().getConfiguration().getLocales().get(0);
        try {
          Set<Voice> voices = player.tts.getVoices();
          // With no voice list the method returns, leaving any pending text unspoken.
          if (voices == null) return;
          // Pick the first offline voice in the UI language ("iw" and "he" both mean Hebrew).
          for (Voice voice : voices) {
            // A voice is used only if it is offline, its language matches and setVoice succeeds;
            // if none qualifies, ttsReady stays false.
            if (!voice.isNetworkConnectionRequired() && voice.getLocale().getLanguage().replace("iw", "he")
                .equals(locale.getLanguage().replace("iw", "he"))
                && player.tts.setVoice(voice) == TextToSpeech.SUCCESS) {
              player.ttsReady = true;
              player.tts.setAudioAttributes(new AudioAttributes.Builder()
                  .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                  .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build());
              break;
            }
          }
        } catch (RuntimeException ignored) {}
        // Text queued during initialization is taken once and spoken with the player's current
        // generation.
        if (player.ttsReady && player.pendingText != null) {
          String text = player.pendingText;
          player.pendingText = null;
          player.speakPending(text, player.generation);
        }
        break;
      }
    }
  }
}
