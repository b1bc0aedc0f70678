/*
 * Callback that receives an activity's request code, result code and returned intent.
 */
package com.quaralia.ejs.view.webview;

import android.content.Intent;

/**
 * @description：ActivityResult回调
 */

public interface EJSActivityResultListener {

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
