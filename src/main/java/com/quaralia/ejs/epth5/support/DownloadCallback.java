/*
 * Callback for a package download followed by its unzip, receiving start, progress, error and
 * finish events.
 */
package com.quaralia.ejs.epth5.support;

public interface DownloadCallback {
    void onStart();

    void onUnzipProgress(int current, int all);

    void onDownloadProgress(long current, long all);

    void onError(String msg);

    void onUnzipStart();

    void onUnzipFinish();
}
