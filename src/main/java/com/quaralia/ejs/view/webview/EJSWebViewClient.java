/*
 * WebViewClient that forwards page start, page finish, errors, SSL errors, URL overrides and
 * request interception to an EJSWebCallback. All three error callbacks are reduced to the same
 * (view, url, code, description) call, with the HTTP status code passed as the code for HTTP
 * errors. It also keeps the callback's history list in step with in-page hash navigation. A URL is
 * appended only when its part up to '#' matches that of the last recorded one.
 */
package com.quaralia.ejs.view.webview;

import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.List;

import com.quaralia.ejs.control.EJSWebLoaderControl;

public class EJSWebViewClient extends WebViewClient {

    private EJSWebCallback webloaderControl;

    public EJSWebViewClient(EJSWebCallback webloaderControl) {
        this.webloaderControl = webloaderControl;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        WebResourceResponse response = webloaderControl.interceptRequest(view, url);
        if (response == null) {
            return super.shouldInterceptRequest(view, url);
        }
        return response;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // Every URL reaching this overload goes to the callback, and returning true means the
        // WebView never loads it itself; the request-based overload below keeps the default
        // behaviour.
        webloaderControl.shouldOverrideUrl(webView, url);
        return true;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return super.shouldOverrideUrlLoading(view, request);
    }

    /**
     * 页面开始加载
     */
    @Override
    public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        super.onPageStarted(webView, url, bitmap);
        webloaderControl.onPageStarted(webView, url, bitmap);
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        webloaderControl.onPageFinished(webView, url);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError webResourceError) {
        super.onReceivedError(webView, request, webResourceError);
        webloaderControl.onReceivedError(webView, request.getUrl().toString(), webResourceError.getErrorCode(),
                webResourceError.getDescription().toString());
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        super.onReceivedError(webView, errorCode, description, failingUrl);
        webloaderControl.onReceivedError(webView, failingUrl, errorCode, description);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        webloaderControl.onReceivedError(view, request.getUrl().toString(), errorResponse.getStatusCode(),
                errorResponse.getReasonPhrase());
    }

    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        // super is not called, so the callback must proceed or cancel the SslErrorHandler itself.
        webloaderControl.onReceivedSslError(webView, sslErrorHandler, sslError);
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        // Reloads and URLs without '#' are not recorded.
        if (!isReload) {
            if (url.contains("#"))
                addHistoryUrl(url);
        }
    }

    /********************* 私有方法 *************************/

    /**
     * 添加历史记录
     */
    private void addHistoryUrl(String url) {
        List<String> historyUrls = webloaderControl.getHistoryUrls();
        // An empty list is left untouched, since there is no last entry to compare with.
        if (historyUrls != null && historyUrls.size() > 0) {
            if (TextUtils.isEmpty(url) || EJSWebLoaderControl.BLANK_URL.equals(url)) {
                return;
            }
            if (TextUtils.equals(url, historyUrls.get(historyUrls.size() - 1))) {
                return;
            }
            // Example: the last entry is index.html#/list and the new url is index.html#/detail;
            // both simplify to index.html#, so the new url is appended, while a url for another
            // page is ignored.
            if (TextUtils.equals(simplifyUrl(url), simplifyUrl(historyUrls.get(historyUrls.size() - 1)))) {
                historyUrls.add(url);
            }
        }
    }

    /**
     * 拿到url中#及以前的字符串
     */
    private String simplifyUrl(String url) {
        // Keeps everything up to and including the first '#'; with no '#', indexOf returns -1 and
        // the result is the empty string.
        return url.substring(0, url.indexOf("#") + 1);
    }

}
