/*
 * Forwards the TextToSpeech init status to its WarningPlayer by posting a UiTask on the player's
 * main-looper handler.
 */
package app.ui;

import android.speech.tts.TextToSpeech;

public final class TtsInitListener implements TextToSpeech.OnInitListener
{
    public final WarningPlayer owner;

    public TtsInitListener(WarningPlayer owner)
    {
        this.owner = owner;
    }

    @Override
    public final void onInit(int status)
    {
        owner.handler.post(new UiTask(owner, status, 1));
    }
}
