// Stand-in for the vendor speech SDK (recognition and synthesis). There is no microphone or speech
// engine: what the user says is given as text to hear(), which hands it, as the SDK's result, to
// the recognizer (or recognizer dialog) that is listening.
package com.iflytek.cloud;

import android.content.Context;

import com.iflytek.cloud.ui.RecognizerDialog;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
    private static SpeechRecognizer listening;
    private static int sessions;
    private final Map<String, String> params = new HashMap<>();
    private RecognizerListener listener;

    public static SpeechRecognizer createRecognizer(Context context, InitListener initListener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (initListener != null) {
            initListener.onInit(0);
        }
        return recognizer;
    }

    public boolean setParameter(String key, String value) {
        params.put(key, value);
        return true;
    }

    public int startListening(RecognizerListener listener) {
        this.listener = listener;
        listening = this;
        listener.onBeginOfSpeech();
        return 0;
    }

    public void stopListening() {
        if (listening == this) {
            listening = null;
        }
    }

    /**
     * Ends listening without a result.
     */
    public void cancel() {
        stopListening();
    }

    /**
     * The user says text: the listening recognizer, else the showing dialog, gets it as its last
     * result. Returns false when nothing listens.
     */
    public static boolean hear(String text) {
        RecognizerResult result = RecognizerResult.of(++sessions, text);
        SpeechRecognizer recognizer = listening;
        if (recognizer != null) {
            recognizer.listener.onEndOfSpeech();
            recognizer.listener.onResult(result, true);
            return true;
        }
        return RecognizerDialog.deliver(result);
    }
}
