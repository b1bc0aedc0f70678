/*
 * Chrome client for the Tencent X5 WebView that hands file chooser requests to the callback's
 * chrome handler, reports progress and titles to the callback, and answers script dialogs.
 * JavaScript prompts double as the bridge channel. Each prompt message first goes through
 * parseBridgeUrl, which may replace it with a payload rebuilt from CacheStore. It is then passed
 * to the loader control's bridge, and the bridge's return value becomes the prompt's answer.
 * Alerts and confirms are shown with DialogUtil instead of the WebView's own dialogs.
 */
package com.quaralia.ejs.view.webview;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import com.quaralia.core.cache.CacheStore;
import com.quaralia.core.util.task.TaskExecutor;
import com.quaralia.ejs.control.EJSWebLoaderControl;
import com.quaralia.ui.widget.dialog.DialogUtil;

public class EJSChromeClient extends WebChromeClient {

    private EJSWebCallback webloaderControl;
    /**
     * Created on first use in parseBridgeUrl and reused for later cache cleanups.
     */
    private TaskExecutor asyncHelper;

    public EJSChromeClient(EJSWebCallback webloaderControl) {
        this.webloaderControl = webloaderControl;
    }

    public void openChooser(ValueCallback uploadFile, String acceptType) {
        webloaderControl.getChromeHandler().openChooser(uploadFile, acceptType);
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
        webloaderControl.getChromeHandler().openFileChooser(uploadFile, acceptType, capture);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public boolean onShowFileChooser(
            WebView webView, ValueCallback<Uri[]> filePathCallback,
            WebChromeClient.FileChooserParams fileChooserParams) {
        webloaderControl.getChromeHandler().showFileChooser(webView, filePathCallback, fileChooserParams);
        // Returning true tells the WebView that the chooser is handled here and that the handler
        // will answer filePathCallback.
        return true;
    }

    @Override
    public void onProgressChanged(WebView webView, int newProgress) {
        super.onProgressChanged(webView, newProgress);
        webloaderControl.onProgressChanged(webView, newProgress);
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
        // Grants geolocation to the requesting origin; the last argument asks the WebView not to
        // remember the choice.
        callback.invoke(origin, true, false);
        super.onGeolocationPermissionsShowPrompt(origin, callback);
    }

    /**
     * 标题回调
     */
    @Override
    public void onReceivedTitle(WebView webView, String title) {
        super.onReceivedTitle(webView, title);
        // The title is paired with the WebView's current URL.
        webloaderControl.onReceivedTitle(webView.getUrl(), title);
    }

    /**
     * 拦截定义的Js事件
     */
    @Override
    public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult result) {
        message = parseBridgeUrl(message);
        // With no loader control there is no bridge to call, so the view is sent to BLANK_URL and
        // the prompt is answered empty.
        if (webloaderControl.getView().getWebloaderControl() != null) {
            result.confirm(webloaderControl.getView().getWebloaderControl().getBridge().callJava(webloaderControl.getView(), message));
        } else {
            webloaderControl.getView().getEjsWebView().loadUrl(EJSWebLoaderControl.BLANK_URL);
            result.confirm();
        }
        // Returning true keeps the WebView from showing its own prompt dialog.
        return true;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        DialogUtil.showAlert(view.getContext(), null, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                result.confirm();
            }
        });
        result.cancel();
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        // The dialog's two buttons map to confirm and cancel on the JsResult, which the page's
        // confirm() receives as true or false.
        DialogUtil.showConfirmDialog(view.getContext(), null, message, false, "确定", "取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.cancel();
                    }
                });
        return true;
    }

    /**
     * 解析上传的数据
     */
    private String parseBridgeUrl(String message) {
        if (message.startsWith("EpointJSBridge://veryLongString")) {
            String data = message.substring(message.indexOf("veryLongString?") + 15);
            try {
                //判断是否使用Cache传递数据
                final Map<String, List<String>> parameter = new Gson().fromJson(data, new TypeToken<Map<String, List<String>>>() {
                }.getType());
                // JSON without storageKey leaves the message as it came; malformed JSON or a null
                // parse ends in the catch block with the same result.
                if (parameter.containsKey("storageKey")) {
                    StringBuilder stringBuilder = new StringBuilder();
                    /* 读取数据 */
                    final List<String> value = parameter.get("storageKey");
                    for (String key : value) {
                        stringBuilder.append(CacheStore.getValue("ejs_" + key));
                    }
                    if (asyncHelper == null) {
                        asyncHelper = new TaskExecutor();
                    }
                    // The cache entries are removed on a background task only after their values
                    // have been read into the builder.
                    asyncHelper.execute(new Callable() {
                        @Override
                        public Object call() throws Exception {
                            /* 清理cache数据 */
                            for (String key : value) {
                                CacheStore.remove("ejs_" + key);
                            }
                            return null;
                        }
                    }, null);
                    message = stringBuilder.toString();
                }
            } catch (Exception ignored) {
            }
        }

        return message;
    }
}
