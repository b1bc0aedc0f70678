package com.drabefen.nativeapi.interfaces;

/**
 * Stand-in for the native core's listener of a document upload: upload progress, conversion
 * progress and the saved document.
 */
public interface RemoteFileConvertNotify {
    void onFileUploadState(long fileId, long totalBytes, long uploadedBytes, int state);

    void onFileConvertState(long fileId, String guidFile, int state, int queueFiles, long timeRemain);

    /** saveResult 0: saved. */
    void onFileSaveState(long fileId, String guidFile, long saveResult);
}
