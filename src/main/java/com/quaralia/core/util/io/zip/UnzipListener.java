package com.quaralia.core.util.io.zip;

/**
 * Progress of {@link ZipUtil#unzip}: onProgress gets the entries done and the entry count.
 */
public interface UnzipListener {

    void onStart();

    void onProgress(int done, int total);

    void onFinish();
}
