// Stand-in for the vendor speech SDK (recognition and synthesis). There is no speech engine or
// audio: speaking reports its start, its progress over the text and its end on the main thread.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {
    private final Map<String, String> params = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean destroyed;
    private SynthesizerListener speaking;

    public static SpeechSynthesizer createSynthesizer(Context context, InitListener initListener) {
        SpeechSynthesizer synthesizer = new SpeechSynthesizer();
        if (initListener != null) {
            initListener.onInit(0);
        }
        return synthesizer;
    }

    /**
     * "params" with null clears every parameter.
     */
    public boolean setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            params.clear();
        } else {
            params.put(key, value);
        }
        return true;
    }

    /**
     * Returns 0, or an error code when the synthesizer was destroyed or the text is empty.
     */
    public int startSpeaking(final String text, final SynthesizerListener listener) {
        if (destroyed) {
            return 21001;
        }
        if (text == null || text.isEmpty()) {
            return 20009;
        }
        speaking = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (speaking != listener) {
                    return;
                }
                listener.onSpeakBegin();
                listener.onSpeakProgress(100, 0, text.length());
                speaking = null;
                listener.onCompleted(null);
            }
        });
        return 0;
    }

    public void stopSpeaking() {
        speaking = null;
    }

    public boolean destroy() {
        destroyed = true;
        speaking = null;
        return true;
    }
}
