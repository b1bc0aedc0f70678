/*
 * Contract the loader control fulfils for EJSChromeClient and EJSWebViewClient. The clients
 * forward page lifecycle, progress, title, error, SSL, URL override and request interception
 * events to it, and reach the page view and file chooser handler through it.
 */
package com.quaralia.ejs.view.webview;

import android.graphics.Bitmap;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;

import java.util.List;

import com.quaralia.ejs.view.EJSPageView;

/**
 * @description：EJS类和EJSChrome类、EJSWebClient类间绑定通信
 */

public interface EJSWebCallback {

    @Deprecated
    boolean canGoBack();

    void onProgressChanged(WebView webView, int newProgress);

    void onPageStarted(WebView webView, String url, Bitmap bitmap);

    void onPageFinished(WebView webView, String url);

    void onReceivedError(WebView rootView, String url, int code, String description);

    void onReceivedSslError(WebView rootView, SslErrorHandler sslErrorHandler, SslError sslError);

    void shouldOverrideUrl(WebView webView, String url);

    void onReceivedTitle(String url, String title);

    boolean hasJsEvent(String eventName);

    /**
     * A null result makes EJSWebViewClient fall back to the WebView's default loading.
     */
    WebResourceResponse interceptRequest(WebView rootView, String url);

    EJSPageView getView();

    EJSChromeCallback getChromeHandler();

    @Deprecated
    void reserveStatusbar(boolean request);

    /**
     * EJSWebViewClient appends hash-route URLs directly to the returned list.
     */
    List<String> getHistoryUrls();
}
