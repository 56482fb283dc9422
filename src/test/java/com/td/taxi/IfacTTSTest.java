/*
 * Starts the IfacTTS service with a text in its TTS extra. It then checks, through Robolectric's
 * TextToSpeech shadow, that the last TextToSpeech instance spoke exactly that text.
 */
package com.td.taxi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class IfacTTSTest {

    /** Job 18: the text BravoService.speakTts starts the voice service with is spoken. */
    @Test
    public void startedWithTextSpeaksIt() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IfacTTS.class)
                .putExtra("TTS", "Servicio anulado").putExtra("STOP", "0").putExtra("CHECK", "0");
        // create followed by startCommand delivers the intent the way a started service receives
        // it.
        Robolectric.buildService(IfacTTS.class, intent).create().startCommand(0, 1);
        // Lets whatever the service posted to the main thread run before the spoken text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Servicio anulado", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
    }
}
