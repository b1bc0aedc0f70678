package com.quaralia.ejs.jsbridge;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.Map;

import com.quaralia.ejs.view.webview.EJSWebView;

/**
 * Answers a port of the page: a JS bridge call or a registered page event. The page's
 * JSBridge._handleMessageFromNative gets {port, code, msg, result}, code 1 for success, 0 for an
 * error.
 */
public class Callback {
    public final String port;
    private final EJSWebView webView;

    public Callback(String port, EJSWebView webView) {
        this.port = port;
        this.webView = webView;
    }

    public void applySuccess() {
        applySuccess(null);
    }

    public void applySuccess(Map<String, Object> result) {
        apply(1, "", result == null ? new JSONObject() : new JSONObject(result));
    }

    /**
     * An error on the native side while serving the page at url.
     */
    public void applyNativeError(String url, String msg) {
        apply(0, msg, new JSONObject(Collections.singletonMap("url", url)));
    }

    private void apply(int code, String msg, JSONObject result) {
        final JSONObject answer = new JSONObject();
        try {
            answer.put("port", port).put("code", code).put("msg", msg).put("result", result);
        } catch (JSONException ignored) {
            // only thrown for non-finite numbers
        }
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:JSBridge._handleMessageFromNative(" + answer + ")");
            }
        });
    }
}
