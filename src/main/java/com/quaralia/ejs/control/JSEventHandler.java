package com.quaralia.ejs.control;

import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import com.quaralia.ejs.jsbridge.Callback;
import com.quaralia.ejs.jsbridge.IBridgeImpl;
import com.quaralia.ejs.view.EJSPageView;
import com.quaralia.ejs.view.webview.EJSWebView;

/**
 * The page's handlers of container events. The page registers one with the bridge call
 * "com.quaralia.ejs.control.JSEventHandler:&lt;port&gt;/registerEvent?{"key": "OnClickBack"}"; each
 * time the event happens that port is answered with the event's data. A new page load drops them.
 */
public class JSEventHandler implements IBridgeImpl {
    private final EJSWebLoaderControl control;
    private final Map<String, String> ports = new HashMap<>();

    JSEventHandler(EJSWebLoaderControl control) {
        this.control = control;
    }

    public static void registerEvent(EJSPageView view, EJSWebView webView, JSONObject params, Callback callback) {
        view.getWebloaderControl().jsEventHandler.ports.put(params.optString("key"), callback.port);
        // A page that registers OnPageCreated once it is loaded still gets it.
        view.getWebloaderControl().onPageCreated();
    }

    public boolean isRegistered(String event) {
        return ports.containsKey(event);
    }

    void clear() {
        ports.clear();
    }

    private void fire(String event, Map<String, Object> data) {
        String port = ports.get(event);
        if (port != null && control.webView != null) {
            new Callback(port, control.webView).applySuccess(data);
        }
    }

    private static Map<String, Object> which(int which) {
        return Collections.<String, Object>singletonMap("which", which);
    }

    /**
     * The nav bar's back icon.
     */
    public void goBack() {
        fire("OnClickNbBack", null);
    }

    /**
     * The back key.
     */
    public void onClickBack() {
        fire("OnClickBack", null);
    }

    public void onLeftClick() {
        fire("OnClickNbLeft", null);
    }

    public void onRightClick(int which) {
        fire("OnClickNbRight", which(which));
    }

    /**
     * The right button of the card the page sits in.
     */
    public void onCardRightClick(int which) {
        fire("OnClickCardRight", which(which));
    }

    public void onTitleClick(int which) {
        fire("OnClickNbTitle", which(which));
    }

    public void onSearch(Map<String, Object> params) {
        fire("OnSearch", params);
    }

    public void onNetChanged(Map<String, Object> params) {
        fire("OnNetChanged", params);
    }

    /**
     * Pull to refresh: the page's handler, else a reload.
     */
    public void refresh() {
        if (isRegistered("OnSwipeRefresh")) {
            fire("OnSwipeRefresh", null);
        } else {
            control.pullRefresh();
        }
    }

    public void onPageCreated() {
        control.pendingCreated = false;
        fire("OnPageCreated", null);
    }

    public void onPageResume() {
        control.pendingResume = false;
        fire("OnPageResume", null);
    }

    /**
     * The close button of a mini program.
     */
    public void onClickMiniH5Close() {
        fire("OnClickMiniH5Close", null);
    }
}
