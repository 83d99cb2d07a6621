package com.fentato.xncity.news;

import android.os.Bundle;
import android.speech.tts.TextToSpeech;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTextToSpeech;

/**
 * Test shadow: Robolectric's TextToSpeech shadow plus an engine that is busy from speak() until stop()
 * or until the test says the piece is read (done()), as the read-aloud screens poll isSpeaking(). Until
 * ready, as before a slow engine's onInit, it refuses to speak.
 */
@Implements(TextToSpeech.class)
public class SpeakingTts extends ShadowTextToSpeech {
    static boolean speaking;
    static boolean ready = true;

    /** The engine has finished the piece it was reading. */
    static void done() {
        speaking = false;
    }

    @Implementation
    protected boolean isSpeaking() {
        return speaking;
    }

    @Implementation
    @Override
    protected int speak(CharSequence text, int queueMode, Bundle params, String utteranceId) {
        if (!ready) return TextToSpeech.ERROR;
        speaking = true;
        return super.speak(text, queueMode, params, utteranceId);
    }

    @Implementation
    @Override
    protected int stop() {
        speaking = false;
        return super.stop();
    }
}
