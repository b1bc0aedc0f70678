/*
 * A file upload's view, presenter and model, with files handled as java.io.File lists. The model
 * groups files into a List<List<File>>, which the view's showFileGroups takes together with an
 * int. Progress reaches the view as three ints, and the presenter's startUpload returns an int
 * rather than a boolean.
 */
package com.quaralia.app.contract;

import com.quaralia.core.net.ResponseCallback;
import com.quaralia.ui.baseactivity.control.BasePresenter;
import com.quaralia.ui.baseactivity.control.PageControl;

import java.io.File;
import java.util.List;

/**
 * file_upload module contract - MVP pattern
 */
public interface FileUploadContract {

    interface FileUploadView extends PageControl {
        void showUploadStart();
        /**
         * Progress arrives as three separate ints, not a single fraction.
         */
        void showUploadProgress(int data, int total, int progress);
        void showUploadError(String msg);
        void showFileGroups(List<List<File>> pendingFiles, int result);
        void showUploadResult(boolean success, int msg);
        void hideProgress();
    }

    interface FileUploadPresenter extends BasePresenter {
        void addFiles(List<File> pendingFiles);
        int startUpload();
        void retryUpload();
        void cancelUpload();
        void onFileClick(int position);
        void removeFile(int position);
        void renameFile(String result);
        void toggleEnabled(boolean msg);
        void setSelectAll(boolean selected);
        void setProgress(int msg);
    }

    interface FileUploadModel {
        List<List<File>> getFileGroups();
        void requestFiles(ResponseCallback callback);
        /**
         * The list to upload is passed in, while requestFiles takes only a callback.
         */
        void uploadFiles(List<File> pendingFiles, ResponseCallback callback);
        String getUploadUrl();
        void clearFiles();
        void resetState();
        boolean hasFiles();
        /**
         * hasFiles and isUploading answer synchronously, while requestFiles and uploadFiles answer
         * through a callback.
         */
        boolean isUploading();
        String[] getAllowedTypes();
    }
}
