/*
 * Handler that EJSChromeClient forwards file chooser requests to, in the raw ValueCallback,
 * single-Uri and Uri-array forms. It also receives activity results passed on to it, and has a
 * reset call.
 */
package com.quaralia.ejs.view.webview;

import android.content.Intent;
import android.net.Uri;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

public interface EJSChromeCallback {

    /**
     * 选择文件
     */
    void openChooser(ValueCallback valueCallback, String acceptType);

    void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture);

    void showFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                WebChromeClient.FileChooserParams fileChooserParams);

    /**
     * 回调Activity Result
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void reset();
}
