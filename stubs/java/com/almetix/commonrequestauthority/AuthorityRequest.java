package com.almetix.commonrequestauthority;

import android.app.Activity;
import android.util.SparseArray;

/**
 * Stand-in for the handwriting vendor's licence request. There is no licence server here: once
 * ready it reports a refusal for the given app key to onResult, every time.
 */
public class AuthorityRequest {
    public static boolean debug = false;

    private final String appKey;
    private final String serial;

    public AuthorityRequest(Activity activity, String appKey, String type, String extra, String serial, String url) {
        this.appKey = appKey;
        this.serial = serial;
    }

    public interface OnReadyListener {
        void onReady();
    }

    public void setOnReadyListener(OnReadyListener listener) {
        if (listener != null) {
            listener.onReady();
        }
    }

    public void request(Activity activity) {
        SparseArray<String> data = new SparseArray<>();
        data.put(0, "0,licence refused," + appKey + "," + serial);
        onResult(data);
    }

    protected void onResult(SparseArray<String> data) {
    }
}
