// Stand-in for the vendor speech SDK (recognition and synthesis): the SDK's start with the app id.
// No engine is loaded; the recognizers here take their utterance as text (see SpeechRecognizer).
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private static SpeechUtility utility;

    public static SpeechUtility createUtility(Context context, String params) {
        utility = new SpeechUtility();
        return utility;
    }
}
