/*
 * Plays tap and dialpad feedback: optional haptics, then a short sound from one SoundPool built on
 * first use and shared by every caller. The static pool, sound ids, loaded set and active stream
 * are read and written under the class lock. Each play call checks the app and system settings
 * with canPlaySound and builds the pool if needed. It then plays only an id found in loadedSounds,
 * and a dial tone stops the previous dial tone first.
 */
package app.ui;

import android.animation.ValueAnimator;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.provider.Settings;
import android.view.HapticFeedbackConstants;
import android.view.View;

import com.renmelio.call369.R;

import java.util.HashSet;

public abstract class FeedbackSounds {
    /**
     * Holds the sound ids that may be played; a play call for an id not yet in it does nothing.
     */
    public static final HashSet<Integer> loadedSounds = new HashSet<>();
    public static SoundPool soundPool;
    public static int crystalSoundId;
    public static int softSoundId;
    /**
     * The array is indexed by digit, so entry 7 holds the id loaded for key 7.
     */
    public static final int[] keySoundIds = new int[10];
    /**
     * A value of 0 means no dial tone stream is recorded to stop.
     */
    public static int activeStreamId;

    public static void setupTap(View view, Runnable action) {
        // The system click sound is turned off for the view, and the click goes through
        // DispatchClickListener to the action.
        view.setSoundEffectsEnabled(false);
        view.setOnTouchListener(new PressScaleTouchListener());
        view.setOnClickListener(new DispatchClickListener(action, 0));
        view.setFocusable(true);
    }

    public static boolean motionEnabled(Context context) {
        // Motion needs both the app's "motion" setting, which defaults to on, and the system
        // animator setting.
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("motion", true) && ValueAnimator.areAnimatorsEnabled();
    }

    public static void playTapSound(View view) {
        if (view.getContext().getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("haptics", true))
            view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_PRESS);
        Context context = view.getContext();
        // Haptics happen before this check, so a muted phone still vibrates when haptics are on.
        if (!canPlaySound(context, false)) return;
        loadSounds(context);
        synchronized (FeedbackSounds.class) {
            String style = context.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("sound_style", "crystal");
            // Any style other than "soft" uses the crystal sound.
            int id = "soft".equals(style) ? softSoundId : crystalSoundId;
            // The sound plays at volume 0.22 on both channels, with no loop and at normal rate.
            if (soundPool != null && loadedSounds.contains(id)) soundPool.play(id, 0.22f, 0.22f, 1, 0, 1f);
        }
    }

    public static void playDialTone(View view, String keypadText) {
        // Anything that is not a single digit, such as "*", "#" or "12", falls back to the tap
        // sound.
        if (keypadText.length() != 1 || keypadText.charAt(0) < '0' || keypadText.charAt(0) > '9') {
            playTapSound(view);
            return;
        }
        if (view.getContext().getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("haptics", true))
            view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_PRESS);
        Context context = view.getContext();
        if (!canPlaySound(context, true)) return;
        loadSounds(context);
        synchronized (FeedbackSounds.class) {
            // The digit character maps to its index: "7" minus '0' gives 7.
            int id = keySoundIds[keypadText.charAt(0) - '0'];
            if (soundPool != null && loadedSounds.contains(id)) {
                // The previous dial tone is stopped so fast key presses do not overlap.
                if (activeStreamId != 0) soundPool.stop(activeStreamId);
                activeStreamId = soundPool.play(id, 0.4f, 0.4f, 1, 0, 1f);
            }
        }
    }

    public static synchronized void loadSounds(Context context) {
        // Once the pool exists, this returns at once, so loading happens only once per process
        // unless it fails.
        if (soundPool != null) return;
        try {
            // The pool allows at most two streams at a time and uses sonification attributes.
            soundPool = new SoundPool.Builder().setMaxStreams(2).setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build()).build();
            soundPool.setOnLoadCompleteListener(new SoundLoadListener());
            crystalSoundId = soundPool.load(context, R.raw.tap_crystal, 1);
            softSoundId = soundPool.load(context, R.raw.tap_soft, 1);
            int[] keys = {R.raw.key_0, R.raw.key_1, R.raw.key_2, R.raw.key_3, R.raw.key_4, R.raw.key_5, R.raw.key_6, R.raw.key_7, R.raw.key_8, R.raw.key_9};
            for (int i = 0; i < keys.length; i++) keySoundIds[i] = soundPool.load(context, keys[i], 1);
        } catch (RuntimeException failure) {
            soundPool = null;
            loadedSounds.clear();
        }
    }

    public static boolean canPlaySound(Context context, boolean dial) {
        // Dial tones and tap sounds have separate app settings, "dial_tones" and "sounds", both on
        // by default.
        if (!context.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean(dial ? "dial_tones" : "sounds", true))
            return false;
        AudioManager am = context.getSystemService(AudioManager.class);
        NotificationManager nm = context.getSystemService(NotificationManager.class);
        // Sound needs normal ringer mode and no active interruption filter; a missing AudioManager
        // blocks sound, but a missing NotificationManager does not.
        if (am == null || am.getRingerMode() != AudioManager.RINGER_MODE_NORMAL ||
            (nm != null && nm.getCurrentInterruptionFilter() != NotificationManager.INTERRUPTION_FILTER_ALL))
            return false;
        // The system setting is "dtmf_tone" for dial keys and SOUND_EFFECTS_ENABLED otherwise; a
        // missing setting counts as enabled because the default is 1.
        return Settings.System.getInt(context.getContentResolver(), dial ? "dtmf_tone" : Settings.System.SOUND_EFFECTS_ENABLED, 1) != 0;
    }
}
