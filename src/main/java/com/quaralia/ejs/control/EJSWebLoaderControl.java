package com.quaralia.ejs.control;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.quaralia.core.util.common.Logger2;
import com.quaralia.core.util.common.NumberUtil;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.epth5.view.Epth5View;
import com.quaralia.ejs.jsbridge.JSBridge;
import com.quaralia.ejs.view.EJSPageView;
import com.quaralia.ejs.view.EJSWebLoader;
import com.quaralia.ejs.view.webview.EJSChromeCallback;
import com.quaralia.ejs.view.webview.EJSChromeClient;
import com.quaralia.ejs.view.webview.EJSWebCallback;
import com.quaralia.ejs.view.webview.EJSWebView;
import com.quaralia.ejs.view.webview.EJSWebViewClient;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives the web view of an EJS page: builds its clients, loads the page with its URL options,
 * serves the JS bridge and the page's events, back, refresh, file choosing and the page's life.
 */
public class EJSWebLoaderControl implements EJSWebCallback, EJSChromeCallback {
    public static final String BLANK_URL = "about:blank";
    /**
     * Request code of permissions asked for a page; EJSFragment hands their results to
     * onRequestPermissionsResult.
     */
    public static final int REQUEST_CODE_PERMISSION = 0x0E01;
    private static final int REQUEST_CODE_FILE = 0x0E02;

    /**
     * Null once released.
     */
    public EJSWebView webView;
    public EJSBean ejsBean;
    public final AuthHelper authHelper = new AuthHelper();
    /**
     * The page's event handlers.
     */
    public final JSEventHandler jsEventHandler = new JSEventHandler(this);
    /**
     * The page belongs to a mini program.
     */
    public boolean isEpth5;
    /**
     * Back closes the whole mini program, once.
     */
    public boolean closeOnBack;
    public boolean pageLoaded;
    /**
     * OnPageCreated / OnPageResume wait for the page to be loaded.
     */
    public boolean pendingCreated;
    public boolean pendingResume;

    private final EJSPageView pageView;
    private final JSBridge bridge = new JSBridge();
    private final List<String> historyUrls = new ArrayList<>();
    private ValueCallback<Uri> uploadFile;
    private ValueCallback<Uri[]> uploadFiles;

    public EJSWebLoaderControl(EJSPageView pageView, EJSBean ejsBean, EJSWebView webView) {
        this.pageView = pageView;
        this.ejsBean = ejsBean;
        this.webView = webView;
        isEpth5 = pageView instanceof Epth5View;
    }

    public JSBridge getBridge() {
        return bridge;
    }

    /**
     * Hooks the clients to the web view; a page of its own activity takes its orientation.
     */
    public void prepare() {
        webView.setWebChromeClient(new EJSChromeClient(this));
        webView.setWebViewClient(new EJSWebViewClient(this));
        Activity activity = pageView.getPageControl().getActivity();
        if (activity instanceof EJSWebLoader) {
            int orientation = NumberUtil.parseInt(option("ejs_orientation"), ejsBean.orientation);
            activity.setRequestedOrientation(orientation == 0 ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    : orientation == 2 ? ActivityInfo.SCREEN_ORIENTATION_SENSOR : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public void start() {
        loadApp();
    }

    public void loadApp() {
        loadPage(ejsBean.pageUrl);
    }

    public void loadPage(String url) {
        webView.loadUrl(resolveUrl(url));
    }

    /**
     * "local://dir/page.html" is the app's asset dir/page.html; other URLs load as they are.
     */
    public String resolveUrl(String url) {
        return url != null && url.startsWith("local://") ? "file:///android_asset/" + url.substring(8) : url;
    }

    /**
     * A query option of the page URL, null when absent.
     */
    private String option(String name) {
        Uri uri = Uri.parse(String.valueOf(ejsBean.pageUrl));
        return uri.isHierarchical() ? uri.getQueryParameter(name) : null;
    }

    public void resume() {
        if (webView != null) {
            webView.onResume();
            onPageResume();
        }
    }

    public void pause() {
        if (webView != null) {
            webView.onPause();
            pendingResume = true;
        }
    }

    protected void onPageCreated() {
        if (pageLoaded && pendingCreated && jsEventHandler.isRegistered("OnPageCreated")) {
            jsEventHandler.onPageCreated();
        }
    }

    protected void onPageResume() {
        if (pageLoaded && pendingResume && jsEventHandler.isRegistered("OnPageResume")) {
            jsEventHandler.onPageResume();
        }
    }

    /**
     * Before the activity closes: stops what the page plays or runs.
     */
    public void beforeFinish() {
        if (webView != null) {
            webView.loadUrl(BLANK_URL);
        }
    }

    /**
     * Frees the web view.
     */
    public void release() {
        if (webView != null) {
            if (webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.destroy();
            webView = null;
        }
    }

    public void destroy() {
        reset();
        release();
    }

    public boolean canGoBack() {
        return webView != null && webView.canGoBack();
    }

    /**
     * One page back in the web history.
     */
    public void goBack() {
        if (canGoBack()) {
            webView.goBack();
            if (!historyUrls.isEmpty()) {
                historyUrls.remove(historyUrls.size() - 1);
            }
        }
    }

    /**
     * Back without a page handler: a page back in the web history, else onBackPressed.
     *
     * @param close true leaves the page at once
     */
    public void goBack(boolean close) {
        if (!close && canGoBack()) {
            goBack();
        } else {
            onBackPressed();
        }
    }

    /**
     * No web history left: closes the page's activity.
     */
    public void onBackPressed() {
        pageView.getPageControl().getActivity().finish();
    }

    /**
     * The page handles the back key itself.
     */
    public boolean isInterceptBack() {
        return jsEventHandler.isRegistered("OnClickBack");
    }

    public void pullRefresh() {
        if (webView != null) {
            webView.reload();
        }
    }

    /**
     * The result of the file chooser; request codes of fragments come with their low 16 bits.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_FILE) {
            Uri uri = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
            if (uploadFile != null) {
                uploadFile.onReceiveValue(uri);
            }
            if (uploadFiles != null) {
                uploadFiles.onReceiveValue(uri == null ? null : new Uri[]{uri});
            }
            uploadFile = null;
            uploadFiles = null;
        }
    }

    /**
     * The container itself asks for no permission, so no request waits here.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    // ---- EJSChromeCallback: <input type="file"> of the page ----

    @Override
    public void openChooser(ValueCallback valueCallback, String acceptType) {
        openFileChooser(valueCallback, acceptType, null);
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
        reset();
        this.uploadFile = uploadFile;
        chooseFile(acceptType);
    }

    @Override
    public void showFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                WebChromeClient.FileChooserParams fileChooserParams) {
        reset();
        uploadFiles = filePathCallback;
        String[] types = fileChooserParams.getAcceptTypes();
        chooseFile(types != null && types.length > 0 ? types[0] : null);
    }

    private void chooseFile(String acceptType) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE)
                .setType(TextUtils.isEmpty(acceptType) ? "*/*" : acceptType);
        Fragment fragment = pageView.getPageControl().getFragment();
        if (fragment != null) {
            fragment.startActivityForResult(intent, REQUEST_CODE_FILE);
        } else {
            pageView.getPageControl().getActivity().startActivityForResult(intent, REQUEST_CODE_FILE);
        }
    }

    /**
     * Answers a pending file choice with nothing.
     */
    @Override
    public void reset() {
        onActivityResult(REQUEST_CODE_FILE, Activity.RESULT_CANCELED, null);
    }

    // ---- EJSWebCallback: the web view's clients ----

    @Override
    public void onProgressChanged(WebView webView, int newProgress) {
        pageView.getProgressBar().setProgress(newProgress);
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        pageLoaded = false;
        pendingCreated = true;
        jsEventHandler.clear();
        if (!BLANK_URL.equals(url) && (historyUrls.isEmpty() || !url.equals(historyUrls.get(historyUrls.size() - 1)))) {
            historyUrls.add(url);
        }
        pageView.getPageControl().getStatusPage().hide();
        if (!isEpth5) {
            pageView.getProgressBar().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        webView.getSettings().setBlockNetworkImage(false);
        pageLoaded = true;
        pageView.getProgressBar().setVisibility(View.GONE);
        pageView.setSwipeRefreshing(false);
        if (isEpth5) {
            ((Epth5View) pageView).getLoadingHolder().setVisibility(View.GONE);
        }
        onPageCreated();
    }

    /**
     * A page that fails to load shows the load-error status.
     */
    @Override
    public void onReceivedError(WebView rootView, String url, int code, String description) {
        Logger2.e("EJS load error " + code + " " + description + ": " + url);
        if (TextUtils.equals(url, rootView.getUrl())) {
            pageView.getPageControl().getStatusPage().showStatus(2);
        }
    }

    @Override
    public void onReceivedSslError(WebView rootView, SslErrorHandler sslErrorHandler, SslError sslError) {
        sslErrorHandler.cancel();
    }

    /**
     * Web links load in the page; other schemes (tel:, mailto: …) go to the apps that handle them.
     */
    @Override
    public void shouldOverrideUrl(WebView webView, String url) {
        String scheme = Uri.parse(url).getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme) || "file".equalsIgnoreCase(scheme)) {
            webView.loadUrl(url);
            return;
        }
        try {
            pageView.getPageControl().getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Logger2.e("EJS: no app for " + url);
        }
    }

    /**
     * The document's title goes to the nav bar, unless ejs_pagetitle or a mini program sets it.
     */
    @Override
    public void onReceivedTitle(String url, String title) {
        if (!isEpth5 && TextUtils.isEmpty(option("ejs_pagetitle")) && !TextUtils.isEmpty(title)
                && (url == null || !url.contains(title))) {
            pageView.getPageControl().setTitle(title);
        }
    }

    @Override
    public boolean hasJsEvent(String eventName) {
        return jsEventHandler.isRegistered(eventName);
    }

    @Override
    public WebResourceResponse interceptRequest(WebView rootView, String url) {
        return null;
    }

    @Override
    public EJSPageView getView() {
        return pageView;
    }

    @Override
    public EJSChromeCallback getChromeHandler() {
        return this;
    }

    @Override
    public void reserveStatusbar(boolean request) {
        pageView.reserveStatusbar(request);
    }

    @Override
    public List<String> getHistoryUrls() {
        return historyUrls;
    }

    /**
     * Whether the page passed the platform's check; mini programs are trusted from the start.
     */
    public static class AuthHelper {
        public boolean authSuccess;

        public void setAuthSuccess(boolean authSuccess) {
            this.authSuccess = authSuccess;
        }
    }
}
