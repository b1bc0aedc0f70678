/*
 * X5 WebView subclass that configures its settings in every constructor and keeps horizontal drags
 * for itself. The settings field is filled by its initializer, which runs after the superclass
 * constructor and before settingWebView, so the setup sees a live WebSettings. Touch handling
 * records where a gesture starts. Once a move is more sideways than vertical, it asks the parent
 * views to stop intercepting.
 */
package com.quaralia.ejs.view.webview;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

public class EJSWebView extends WebView {

    WebSettings settings = getSettings();
    int touchStartX;
    int touchStartY;

    public EJSWebView(Context context) {
        super(context, null);
        settingWebView();
    }

    public EJSWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        settingWebView();
    }

    public EJSWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        settingWebView();
    }

    public void settingWebView() {
        String ua = settings.getUserAgentString();
        // Appends a fixed token to the existing user agent rather than replacing it.
        settings.setUserAgentString(ua + " EpointEJS/M7_3.5.1");
        // 启用js功能
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // 开启缩放功能
        settings.setBuiltInZoomControls(true);
        // 关闭加载图片
        settings.setBlockNetworkImage(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // 开启DOM存储API功能
        settings.setDomStorageEnabled(true);
        String appCachePath = getContext().getCacheDir().getAbsolutePath();
        // App cache files go into the app's private cache directory.
        settings.setAppCachePath(appCachePath);
        // 开启Application Cache功能
        settings.setAppCacheEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowUniversalAccessFromFileURLs(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(this, true);
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartX = (int) event.getX();
                touchStartY = (int) event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                int x2 = (int) (event.getX() - touchStartX);
                int y2 = (int) (event.getY() - touchStartY);
                // Example: a move of 30 px sideways and 10 px down keeps the gesture in the
                // WebView; a move of 10 sideways and 30 down leaves it open to the parents.
                if (Math.abs(x2) > Math.abs(y2)) {
                    // 当滑动的距离为x > y时交由WebView处理，y则交给外部的View处理（默认的支持竖向上下位移）
                    requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel lifts the block so parents can intercept the next gesture; it then falls
                // through to default, which does nothing.
                requestDisallowInterceptTouchEvent(false);
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }
}
