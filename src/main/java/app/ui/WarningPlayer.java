/*
 * Gives a spoken warning, optionally preceded by a tone, only while the ringer and Do Not Disturb
 * settings allow sound. The constructor starts loading the tone into a one-stream SoundPool and
 * creates a TextToSpeech engine; either one is left null if it throws. Load completion and init
 * status arrive through WarningSoundLoadListener and TtsInitListener. warn bumps a generation
 * counter, plays or defers the tone, and posts delayed speech tagged with that generation.
 * speakPending ignores stale generations and parks text until TTS is ready. cancelWarnings and
 * close stop all of this, and close also releases both engines.
 */
package app.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import com.renmelio.call369.R;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public final class WarningPlayer implements AutoCloseable
{
    /**
     * Players are kept in a WeakHashMap-backed set, so an entry goes away on close or when the
     * player is garbage-collected.
     */
    public static final Set<WarningPlayer> instances =
            Collections.newSetFromMap(new WeakHashMap<>());

    public final Context context;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public SoundPool soundPool;
    public final int warningSoundId;
    public TextToSpeech tts;
    public boolean ttsReady;
    public String pendingText;
    public boolean tonePending;
    public boolean soundLoaded;
    public boolean closed;
    /**
     * Bumped by each warn and each cancelWarnings call. Speech queued under an older value is
     * ignored.
     */
    public int generation;
    /**
     * Holds 0 when no tone stream is tracked. SoundPool.play also returns 0 when it fails to play.
     */
    public int soundStreamId;

    public WarningPlayer(Context context)
    {
        this.context = context;
        instances.add(this);
        // If building the pool or loading the sound throws, warningSoundId stays 0 and soundPool
        // is null.
        int soundId = 0;
        try
        {
            soundPool = new SoundPool.Builder()
                    .setMaxStreams(1)
                    .setAudioAttributes(new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .build())
                    .build();
            soundPool.setOnLoadCompleteListener(new WarningSoundLoadListener(this));
            soundId = soundPool.load(context, R.raw.voice_warning, 1);
        }
        catch (RuntimeException ignored)
        {
            soundPool = null;
        }
        warningSoundId = soundId;
        try
        {
            tts = new TextToSpeech(context, new TtsInitListener(this));
        }
        catch (RuntimeException ignored)
        {
            tts = null;
        }
    }

    /**
     * Returns true only with a normal ringer mode, a notification volume above 0, and an
     * interruption filter of ALL, or when no NotificationManager is available. A missing
     * AudioManager gives false.
     */
    public static boolean isAudible(Context context)
    {
        AudioManager audio = context.getSystemService(AudioManager.class);
        NotificationManager notifications = context.getSystemService(NotificationManager.class);
        return audio != null && audio.getRingerMode() == AudioManager.RINGER_MODE_NORMAL
                && audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION) > 0
                && (notifications == null || notifications.getCurrentInterruptionFilter()
                == NotificationManager.INTERRUPTION_FILTER_ALL);
    }

    public final void warn(String text)
    {
        // Audibility is checked again inside speakPending, because the speech may run up to 850 ms
        // later.
        if (closed || !isAudible(context))
            return;
        // Each warning gets a new generation so stale delayed speech is dropped
        int currentGeneration = ++generation;
        pendingText = null;
        boolean sound = context.getSharedPreferences("settings",
                        Context.MODE_PRIVATE)
                .getBoolean("warning_sound", true)
                && isAudible(context)
                && soundPool != null;
        tonePending = sound && !soundLoaded;
        // Until the sound has loaded, tonePending leaves the tone to WarningSoundLoadListener.
        if (sound && soundLoaded)
            soundStreamId = soundPool.play(warningSoundId, 0.6F, 0.6F, 1, 0, 1);
        // Whenever the tone was wanted, speech is delayed by 850 ms, even if the tone is still
        // loading; otherwise it is posted at once.
        if (context.getSharedPreferences("settings", Context.MODE_PRIVATE)
                .getBoolean("warning_voice", true))
            handler.postDelayed(new UiUpdateRunnable(this, text,
                    currentGeneration, 4), sound ? 850 : 0);
    }

    /**
     * Speaks the localized text for a warning, using QUEUE_FLUSH to cut off any utterance already
     * playing. The utterance id embeds the generation, and exceptions from the engine are ignored.
     */
    public final void speakPending(String text, int expectedGeneration)
    {
        if (closed || expectedGeneration != generation || !isAudible(context)
                || !context.getSharedPreferences("settings", Context.MODE_PRIVATE)
                .getBoolean("warning_voice", true))
            return;
        // Before TTS init completes, only the latest text is kept in pendingText.
        if (!ttsReady)
        {
            pendingText = text;
            return;
        }
        try
        {
            tts.speak(AppUtils.localize(context, text), TextToSpeech.QUEUE_FLUSH, null,
                    "call369-warning-" + expectedGeneration);
        }
        catch (RuntimeException ignored)
        {
        }
    }

    /**
     * Stops the current tone stream and any speech, clears queued text and the pending tone, and
     * invalidates warnings already posted.
     */
    public final void cancelWarnings()
    {
        // Raising the generation makes any speech request that carries the old value return
        // without speaking.
        generation++;
        pendingText = null;
        tonePending = false;
        if (soundPool != null && soundStreamId != 0)
        {
            soundPool.stop(soundStreamId);
            soundStreamId = 0;
        }
        // This removes every callback posted to this player's own handler.
        handler.removeCallbacksAndMessages(null);
        if (tts != null)
        {
            try
            {
                tts.stop();
            }
            catch (RuntimeException ignored)
            {
            }
        }
    }

    /**
     * close can run twice, because the engines are null-checked and then nulled.
     */
    @Override
    public final void close()
    {
        instances.remove(this);
        // closed is set before cancelling, so warn and speakPending return early from then on.
        closed = true;
        cancelWarnings();
        if (soundPool != null)
        {
            soundPool.release();
            soundPool = null;
        }
        if (tts != null)
        {
            tts.shutdown();
            tts = null;
        }
    }
}
