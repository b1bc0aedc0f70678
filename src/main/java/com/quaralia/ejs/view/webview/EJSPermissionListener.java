/*
 * Callback interface that receives the outcome of a dynamic permission request.
 */
package com.quaralia.ejs.view.webview;

/**
 * @description：权限动态申请回调
 */

public interface EJSPermissionListener {
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
