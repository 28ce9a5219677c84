package com.alveno.websdk.speech;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import com.alveno.websdk.AlveNoWebSDK;

import java.util.Locale;

/**
 * Reads the web map's texts aloud with the system TextToSpeech. One engine per process, made on
 * the first call; a text asked for before the engine is up is spoken once it is.
 */
public class VoiceManager {
    private static VoiceManager instance;

    private final TextToSpeech textToSpeech;
    private boolean ready;
    private String pendingText;

    public static synchronized VoiceManager getInstance(Context context) {
        if (instance == null) {
            instance = new VoiceManager(context.getApplicationContext());
        }
        return instance;
    }

    private VoiceManager(Context context) {
        textToSpeech = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status != TextToSpeech.SUCCESS) {
                    return;
                }
                textToSpeech.setLanguage(AlveNoWebSDK.locale != null ? AlveNoWebSDK.locale : Locale.getDefault());
                synchronized (VoiceManager.this) {
                    ready = true;
                    if (pendingText != null) {
                        textToSpeech.speak(pendingText, TextToSpeech.QUEUE_FLUSH, null, null);
                        pendingText = null;
                    }
                }
            }
        });
    }

    /**
     * interrupt true drops whatever is being spoken; false queues the text after it.
     */
    public synchronized void textToVoice(String text, boolean interrupt) {
        if (!ready) {
            pendingText = text;
            return;
        }
        textToSpeech.speak(text, interrupt ? TextToSpeech.QUEUE_FLUSH : TextToSpeech.QUEUE_ADD, null, null);
    }
}
