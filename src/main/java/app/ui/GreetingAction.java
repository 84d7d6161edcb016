/*
 * Runs one action of the greeting screen, chosen by the code given at construction, against the
 * fields of a GreetingActivity. The actions are a timer tick, closing the screen, toggling
 * recording, toggling playback, exporting, confirming deletion, opening voicemail settings and
 * dialing voicemail. Recording and playback share the activity's activeRecording, mediaPlayer and
 * audioFocusRequest fields and exclude each other: starting a recording stops playback first, and
 * playback does not start while activeRecording is set. Failures are shown through
 * activity.statusText with localized keys rather than thrown.
 */
package app.ui;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.renmelio.call369.GreetingActivity;

import java.io.IOException;

public final class GreetingAction implements Runnable {
    public final int action;
    public final GreetingActivity activity;

    public GreetingAction(GreetingActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                activity.tickRecordingTimer();
                break;
            case 1:
                activity.finish();
                break;
            case 2:
                ScamCheckDialog recording = activity.activeRecording;
                // A second press while a recording is in progress ends it through
                // finishRecording(false).
                if (recording != null) {
                    activity.finishRecording(false);
                } else {
                    // Nothing happens while the activity is not resumed or an export is running.
                    if (!activity.resumed || recording != null || activity.exporting) {

                    } else {
                        activity.stopPlayback();
                        if (activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                            // Without the microphone permission, this press only asks for it and
                            // records nothing.
                            activity.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, GreetingActivity.REQUEST_RECORD_AUDIO);
                        } else if (activity.isInCall()) {
                            activity.statusText.setText(AppUtils.localize(activity, "voice_call_unavailable"));
                        } else {
                            // The pending take file is deleted before recording, so a failed start
                            // leaves no stale file behind; the saved greeting is kept.
                            AppUtils.pendingGreetingFile(activity).delete();
                            recording = new ScamCheckDialog(activity);
                            // activeRecording is set before startRecording so the activity already
                            // sees a recording in progress; the catch below resets it if starting
                            // fails.
                            activity.activeRecording = recording;
                            try {
                                recording.startRecording(AppUtils.pendingGreetingFile(activity));
                                // The start time is taken only after startRecording returns, so
                                // the timer measures from the actual start.
                                activity.recordStartTime = SystemClock.elapsedRealtime();
                                // Keeps the screen on while the take is being recorded.
                                activity.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                activity.tickRecordingTimer();
                            } catch (IOException | RuntimeException e) {
                                activity.activeRecording = null;
                                // startRecording may have created the MediaRecorder before
                                // failing, so it is released here to free the microphone and the
                                // field is cleared.
                                MediaRecorder recorder = (MediaRecorder) recording.recorder;
                                if (recorder != null) {
                                    recorder.release();
                                    recording.recorder = null;
                                }
                                // The partial take file is deleted, so only the previously saved
                                // greeting remains.
                                AppUtils.pendingGreetingFile(activity).delete();
                                activity.statusText.setText(AppUtils.localize(activity, "greeting_failed"));
                            }
                            // Buttons are refreshed on both the success path and the failure path.
                            activity.updateButtons();
                        }
                    }
                }
                break;
            case 3:
                // Pressing while a player exists stops it, which makes this action a play/stop
                // toggle.
                if (activity.mediaPlayer != null) {
                    activity.stopPlayback();
                    activity.statusText.setText(AppUtils.localize(activity, "greeting_ready"));
                } else if (activity.activeRecording != null || !AppUtils.hasGreeting(activity)
                        || activity.isInCall()) {

                } else {
                    // Reached only when no recording is active, a greeting exists and no call is
                    // in progress.
                    try {
                        AudioManager audio = activity.getSystemService(AudioManager.class);
                        AudioAttributes attrs = new AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_MEDIA)
                                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                                .build();
                        // Requests transient focus with speech attributes; GreetingFocusListener
                        // stops playback on any loss of focus while the greeting plays.
                        activity.audioFocusRequest = new AudioFocusRequest.Builder(
                                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                                .setAudioAttributes(attrs)
                                .setOnAudioFocusChangeListener(new GreetingFocusListener(activity))
                                .build();
                        // A missing AudioManager is handled the same as a denied focus request.
                        boolean granted = audio != null
                                && audio.requestAudioFocus(activity.audioFocusRequest)
                                == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
                        if (!granted) {
                            activity.stopPlayback();
                            activity.statusText.setText(AppUtils.localize(activity, "greeting_play_failed"));
                        } else {
                            MediaPlayer player = new MediaPlayer();
                            // The player is stored before setup so that, if setDataSource or
                            // prepare throws, the stopPlayback in the catch can still reach it
                            // through activity.mediaPlayer.
                            activity.mediaPlayer = player;
                            player.setAudioAttributes(attrs);
                            player.setDataSource(AppUtils.greetingFile(activity).getAbsolutePath());
                            player.setOnCompletionListener(new GreetingCompletionListener(activity));
                            player.setOnErrorListener(new GreetingErrorListener(activity));
                            // prepare() is synchronous, so start() runs only once the file is
                            // ready.
                            player.prepare();
                            player.start();
                            activity.statusText.setText(AppUtils.localize(activity, "greeting_playing"));
                            activity.updateButtons();
                        }
                    } catch (IOException | RuntimeException e) {
                        activity.stopPlayback();
                        activity.statusText.setText(AppUtils.localize(activity, "greeting_play_failed"));
                    }
                }
                break;
            case 4:
                // Playback stops before the document picker opens; the chosen target comes back
                // under REQUEST_EXPORT_AUDIO.
                activity.stopPlayback();
                try {
                    activity.startActivityForResult(new Intent(Intent.ACTION_CREATE_DOCUMENT)
                            .addCategory(Intent.CATEGORY_OPENABLE).setType("audio/mp4")
                            .putExtra(Intent.EXTRA_TITLE, "Call369-greeting.m4a"), GreetingActivity.REQUEST_EXPORT_AUDIO);
                } catch (ActivityNotFoundException e) {
                    activity.statusText.setText(AppUtils.localize(activity, "no_handler"));
                }
                break;
            case 5:
                // The Delete button uses DialogActionListener mode 1, which stops playback, clears
                // the greeting and refreshes the status and buttons; Cancel only dismisses the
                // dialog.
                new ThemedAlertBuilder(activity.uiBuilder).setTitle(AppUtils.localize(activity, "greeting_delete")).setMessage(AppUtils.localize(activity, "greeting_delete_note")).setPositiveButton(AppUtils.localize(activity, "delete"), new DialogActionListener(activity, 1)).setNegativeButton(AppUtils.localize(activity, "cancel"), null).show();
                break;
            case 6:
                Intent setup = new Intent(TelephonyManager.ACTION_CONFIGURE_VOICEMAIL);
                try {
                    activity.startActivity(setup);
                } catch (ActivityNotFoundException | SecurityException e) {
                    activity.statusText.setText(AppUtils.localize(activity, "voicemail_unavailable"));
                }
                break;
            default:
                // ACTION_DIAL only opens the dialer on the voicemail: URI and the user still
                // places the call, so no call permission is needed.
                Intent call = new Intent(Intent.ACTION_DIAL, Uri.parse("voicemail:"));
                try {
                    activity.startActivity(call);
                } catch (ActivityNotFoundException | SecurityException e) {
                    activity.statusText.setText(AppUtils.localize(activity, "voicemail_unavailable"));
                }
        }
    }
}
