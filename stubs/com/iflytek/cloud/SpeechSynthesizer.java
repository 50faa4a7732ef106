package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for iFlytek MSC's text-to-speech engine (vendor SDK and cloud service, not served).
 * Nothing is spoken: the parameters are kept, and each utterance reports begin and
 * completion on the main thread, as the engine does once it has played.
 */
public class SpeechSynthesizer {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, String> parameters = new HashMap<>();
    private boolean paused;

    public static SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
        SpeechSynthesizer synthesizer = new SpeechSynthesizer();
        if (listener != null) {
            synthesizer.main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(0);
                }
            });
        }
        return synthesizer;
    }

    public boolean setParameter(String key, String value) {
        parameters.put(key, value);
        return true;
    }

    public int startSpeaking(String text, final SynthesizerListener listener) {
        paused = false;
        if (listener != null) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    // Only begin and completion are reported here; MSC also calls onBufferProgress
                    // and onSpeakProgress while it synthesizes and plays.
                    listener.onSpeakBegin();
                    listener.onCompleted(null);
                }
            });
        }
        return 0;
    }

    public void pauseSpeaking() {
        paused = true;
    }

    public boolean destroy() {
        main.removeCallbacksAndMessages(null);
        return true;
    }
}
