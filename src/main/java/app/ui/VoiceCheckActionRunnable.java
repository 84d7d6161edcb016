/*
 * Runs one of the voice check screen's actions, chosen by the id given at construction. Each run()
 * switches on that id and calls into VoiceCheckActivity, its ui theme helper and its views. The
 * actions open dialogs, close the analyzer, finish the screen, toggle recording, or launch the
 * system document pickers. Any id without its own case shows the alert options.
 */
package app.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.renmelio.call369.VoiceCheckActivity;

public final class VoiceCheckActionRunnable
      implements Runnable {

    public final int actionId;

    public final VoiceCheckActivity activity;

    public VoiceCheckActionRunnable(
            final VoiceCheckActivity activity, final int actionId) {
      this.actionId = actionId;
      this.activity = activity;
    }

    @Override
    public void run() {
      switch (actionId) {
        case 0:
          {
            ScamCheckDialog dialog = new ScamCheckDialog(activity, activity.ui);

            dialog.showScamCheck("");
          }
          break;
        case 1:
          {
            new ThemedAlertBuilder(activity.ui)
                .setTitle(AppUtils.localize(activity, "voice_model_info"))
                .setMessage(AppUtils.localize(activity, "voice_model_detail"))
                .setPositiveButton(AppUtils.localize(activity, "close"), null)
                .show();
          }
          break;
        case 2:
          {
            CallClassifier analyzer = activity.analyzer;
            if (analyzer != null) {
              analyzer.close();
            }
          }
          break;
        case 3:
          activity.finish();
          break;
        case 4:
          // The same id toggles recording: while recording it stops, otherwise it starts.
          if (activity.recording.get()) {
            activity.stopRecording();
          } else {
            activity.startRecording();
          }
          break;
        case 5:
          {
            // The picker result returns to the activity with request code 410. If no app can
            // handle the intent, the status view shows no_handler instead.
            try {
              activity.startActivityForResult(
                  new Intent(Intent.ACTION_OPEN_DOCUMENT)
                      .setType("audio/*")
                      .addCategory(Intent.CATEGORY_OPENABLE),
                  410);
            } catch (ActivityNotFoundException ignored) {
              activity.statusView.setText(
                  AppUtils.localize(activity, "no_handler"));
            }
          }
          break;
        case 6:
          // Saving is offered only when samples from a recording exist; otherwise nothing happens.
          // The suggested file name is Call369-recording.wav, and the request code is 411.
          if (activity.lastSamples != null) {
            try {
              activity.startActivityForResult(
                  new Intent(Intent.ACTION_CREATE_DOCUMENT)
                      .setType("audio/wav")
                      .addCategory(Intent.CATEGORY_OPENABLE)
                      .putExtra(Intent.EXTRA_TITLE, "Call369-recording.wav"),
                  411);
            } catch (ActivityNotFoundException ignored) {
              activity.statusView.setText(
                  AppUtils.localize(activity, "no_handler"));
            }
          }
          break;
        default:
          AppUtils.showAlertOptions(
              activity, activity.ui, activity.warningPlayer);
          break;
      }
    }
  }
