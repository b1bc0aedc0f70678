/*
 * Listener for start, finish and cancel events; the nested adapter leaves only onStart to
 * implement.
 */
package com.quaralia.ejs.image.callback;

public interface DownloadListener {
    void onStart();

    void onFinish();

    void onCancel();

    abstract class DownloadListenerAdapter implements DownloadListener {
        @Override
        public void onFinish() {

        }

        @Override
        public void onCancel() {

        }
    }
}
