/*
 * Two bridge handlers start and stop speech for text sent from a web page. Both post their work to
 * the WebView's thread and share one static SpeechUtil. voicePaly creates it lazily from the
 * fragment's activity on first use, and later calls reuse it along with that activity. Each
 * handler reports success once its posted work runs, even if the synthesizer then reports an
 * error.
 */
package com.quaralia.app.widget.voice.kdxf.bridge;

import android.util.Log;
import android.webkit.WebView;

import com.quaralia.ejs.jsbridge.Callback;
import com.quaralia.ejs.jsbridge.IBridgeImpl;
import com.quaralia.ejs.view.EJSFragment;

import org.json.JSONObject;

/**
 * 科大讯飞语音合成
 */

public class KDXF_YYHCBridegeImpl implements IBridgeImpl {
    static SpeechUtil util;

    public static void voicePaly(final EJSFragment webLoader, WebView mainThreadWebView, JSONObject paramJsonObject, final Callback callback) {
        final String text = paramJsonObject.optString("text");
        Log.d("voicetag", "voicePaly text=" + text);
        mainThreadWebView.post(new Runnable() {
            @Override
            public void run() {
                if (util == null) {
                    // Created only once, so a later play still uses the activity captured here.
                    util = new SpeechUtil(webLoader.getActivity());
                }
                util.play(text);
                callback.applySuccess();
            }
        });
    }


    public static void voiceStop(EJSFragment webLoader, WebView mainThreadWebView, JSONObject paramJsonObject, final Callback callback) {
        mainThreadWebView.post(new Runnable() {
            @Override
            public void run() {
                // A stop before any play does nothing but still reports success.
                if (util != null) {
                    util.endSpeek();
                }
                callback.applySuccess();
            }
        });
    }
}
