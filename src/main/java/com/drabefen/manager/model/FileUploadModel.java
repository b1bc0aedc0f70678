/*
 * Uploads a local document through the native RemoteFileConvert service, follows its upload,
 * conversion and save callbacks, and opens the result on the whiteboard; image files skip the
 * service and open directly. startUpload begins a job whose id is kept in fileId, and the native
 * side then reports through the three RemoteFileConvertNotify callbacks. UploadHandler supplies a
 * delayed first poll and a 30-second watchdog that each callback re-arms. A failed upload or
 * conversion is restarted at most twice per counter before the job is cancelled, and each end path
 * shown here clears fileId so the next startUpload is accepted. All outcomes reach the single
 * UploadCallback given to setListener.
 */
package com.drabefen.manager.model;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.drabefen.log.Logger2;
import com.drabefen.manager.util.AppStateUtils;
import com.drabefen.manager.util.FileTypeUtils;
import com.drabefen.manager.share.DocManager;
import com.drabefen.manager.share.ShareBeanManager;
import com.drabefen.manager.share.WhiteBoardManager;
import com.drabefen.manager.share.WhiteBoardModel;
import com.drabefen.nativeapi.adaptor.FileConvertInfo;
import com.drabefen.nativeapi.adaptor.FileListItem;
import com.drabefen.nativeapi.adaptor.RoomWndState;
import com.drabefen.nativeapi.interfaces.RemoteFileConvert;
import com.drabefen.nativeapi.interfaces.RemoteFileConvertNotify;

import java.io.File;
import java.util.List;

public class FileUploadModel implements RemoteFileConvertNotify {

    private static final String TAG = "UploadFileModel";

    private static FileUploadModel instance;
    private RemoteFileConvert remoteFileConvert;

    /**
     * The error argument of onUploadResult is the native upload state when the upload reports a
     * failure, and 0 when convert returns no id, the watchdog fires or retries run out; the poll
     * sends 5. onProgress(-1, 0) comes from the poll rather than from native progress.
     */
    public interface UploadCallback {
        void onUploadResult(boolean success, int error);

        void onProgress(long totalBytes, long uploadedBytes);

        void onWaiting(int count);

        void onConverting(String fileName);

        void onFinished(boolean success);

        void onSaveResult(boolean success);
    }

    /**
     * Id of the active native job; 0 means idle, and startUpload ignores new documents while it is
     * nonzero.
     */
    private long fileId = 0;
    /**
     * Id last reported with upload state 5; the poll compares it with fileId.
     */
    private long convertedFileId = 0;
    /**
     * Restart counters for unknown upload states and failed conversions; retryConvert gives up
     * once either reaches 3, and only resetState and openDocument zero them.
     */
    private int uploadRetries = 0;
    private int convertRetries = 0;
    /**
     * True from startUpload until the first scheduleTimeout, so that call keeps the pending poll
     * message instead of clearing it.
     */
    private boolean awaitingStart = false;
    private String fileName = "";
    private String filePath = "";

    /**
     * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
     * first calls getInstance.
     */
    private UploadHandler handler = new UploadHandler();

    private UploadCallback listener;

    public static FileUploadModel getInstance() {
        if (instance == null) {
            instance = new FileUploadModel();
        }
        return instance;
    }

    private FileUploadModel() {
        initConverter();
    }

    private void initConverter() {
        remoteFileConvert = new RemoteFileConvert();
        remoteFileConvert.init(this);
    }

    /**
     * The converter is released, but the singleton stays in place until clearInstance.
     */
    public void release() {
        cancelUpload(fileId != 0);
        remoteFileConvert.release();
    }

    public void setListener(UploadCallback listener) {
        this.listener = listener;
    }

    /**
     * Images need no conversion and open even while a document job is active; for other files a
     * second call is ignored until fileId is back to 0.
     */
    public void startUpload(File file) {
        if (!file.exists()) {
            return;
        }

        if (FileTypeUtils.isImage(file.getName())) {
            openImage(file.getAbsolutePath());
            return;
        }

        if (fileId != 0) {
            return;
        }

        filePath = file.getAbsolutePath();
        String rootDirGuid = DocManager.getRootDirGuid();
        fileId = remoteFileConvert.convert(rootDirGuid, filePath, true, "jpg", 320);
        Logger2.c(TAG, "start upload fileId : " + fileId + ", filePath: " + filePath + ", length:" + filePath.length());
        // An id of 0 means the job could not start; it is reported as onUploadResult(false, 0) and
        // no state is changed.
        if (fileId == 0) {
            if (listener != null) {
                listener.onUploadResult(false, 0);
            }
            return;
        }
        awaitingStart = true;
        fileName = file.getName();
        // The first poll runs after 100 ms; it re-arms the upload watchdog unless a state-5 report
        // for this job has already arrived.
        handler.sendEmptyMessageDelayed(UploadHandler.MSG_POLL_SAVE, 100);
    }

    /**
     * Reads only the image bounds, without decoding pixels, to pass its width and height to the
     * whiteboard.
     */
    private void openImage(String imagePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        WhiteBoardModel.getInstance().openWb(imagePath, options.outWidth, options.outHeight);

        updateLayout();
    }

    /**
     * native2ServerAPI decides whether the native job is cancelled too; callbacks that already
     * report an end pass false. Nothing happens when no job is active.
     */
    public void cancelUpload(boolean native2ServerAPI) {
        if (fileId != 0) {
            if (native2ServerAPI) {
                remoteFileConvert.cancel(fileId);
            }
            resetState();
        }
    }

    /**
     * Leaves convertedFileId, fileName and filePath untouched. Removing all handler messages stops
     * both the poll and the watchdog. updateLayout runs directly on the main thread and is
     * otherwise posted to the handler.
     */
    private void resetState() {
        fileId = 0;
        uploadRetries = 0;
        convertRetries = 0;
        handler.removeCallbacksAndMessages(null);
        if (AppStateUtils.isMainThread()) {
            updateLayout();
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    updateLayout();
                }
            });
        }
    }

    /**
     * Cultivate layout switches to data mode shown full screen; any other layout returns to normal
     * mode without full screen.
     */
    private void updateLayout() {
        if (MeetingModel.getInstance().getLayoutType() == MeetingModel.LayoutType.CULTIVATE_LAYOUT) {
            MeetingModel.getInstance().setLayoutMode(RoomWndState.LayoutMode.LAYOUT_MODE_DATA);
            MeetingModel.getInstance().setFullType(MeetingModel.FullType.DATA_FULL_SCREEN, false);
        } else {
            MeetingModel.getInstance().setFullType(MeetingModel.FullType.NOT_FULL_SCREEN, false);
            MeetingModel.getInstance().setLayoutMode(RoomWndState.LayoutMode.LAYOUT_MODE_NORMAL);
        }
    }

    public long getFileId() {
        return fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public boolean isUploading() {
        return fileId != 0;
    }

    public int getUploadRetries() {
        return uploadRetries;
    }

    public int getConvertRetries() {
        return convertRetries;
    }

    @Override
    public void onFileUploadState(long fileId, long totalBytes, long uploadedBytes, int state) {
        Logger2.c(TAG, "Upload fileId: " + fileId + ", totalBytes: " + totalBytes + ", UploadedBytes: " + uploadedBytes + ", state: " + state);
        if (listener == null) {
            return;
        }

        // Callbacks that arrive while no listener is set are dropped and do not re-arm the
        // watchdog.
        scheduleTimeout(UploadHandler.MSG_UPLOAD_TIMEOUT);
        // An unknown state starts the conversion again, counted in uploadRetries, and is
        // reported as success while the restarted job runs.
        if (state == FileConvertInfo.UploadState.UPLOAD_STATE_UNKNOWN.getValue()) {
            retryConvert(true);
            if (this.fileId == 0) {
                return;
            }
            listener.onUploadResult(true, state);
        } else if (state != FileConvertInfo.UploadState.UPLOAD_STATE_UPLOADING.getValue()) {
            // State 5 is stored, not reported. It uses the callback's fileId argument, which
            // shadows the field, and no progress is sent.
            if (state == 5) {
                convertedFileId = fileId;
                return;
            } else {
                // Any other state that is not uploading ends the job without a native cancel and
                // passes the state as the error.
                listener.onUploadResult(false, state);
                cancelUpload(false);
                return;
            }

        }
        listener.onProgress(totalBytes, uploadedBytes);
    }


    @Override
    public void onFileConvertState(long fileId, String guiFile, int state, int queueFiles, long timeRemain) {
        Logger2.c(TAG, "Convert fileId: " + fileId + ", state: " + state + ", queueFiles: " + queueFiles + ", remainTime: " + timeRemain);
        if (listener == null) {
            return;
        }

        // Convert states other than the four handled below only re-arm the watchdog.
        scheduleTimeout(UploadHandler.MSG_CONVERT_TIMEOUT);
        if (state == FileConvertInfo.ConvertState.CONVERT_STATE_WAITNG.getValue()) {
            listener.onWaiting(queueFiles);
        } else if (state == FileConvertInfo.ConvertState.CONVERT_STATE_CONVERTING.getValue()) {
            listener.onConverting(fileName);
        } else if (state == FileConvertInfo.ConvertState.CONVERT_STATE_FAILED.getValue()) {
            // Counted in convertRetries and reported as finished while the restarted job runs.
            retryConvert(false);
            if (this.fileId != 0) {
                listener.onFinished(true);
            }
        } else if (state == FileConvertInfo.ConvertState.CONVERT_STATE_CANCELED.getValue()) {
            listener.onFinished(false);
            cancelUpload(false);
        }
    }

    @Override
    public void onFileSaveState(long fileId, String guidFile, long saveResult) {
        Logger2.c(TAG, "SaveState, fileId : " + fileId + ", id : " + guidFile + ", result : " + saveResult);
        // The save report ends the job's timing, so the poll and watchdog are removed even when no
        // listener is set.
        handler.removeCallbacksAndMessages(null);
        if (saveResult != 0) {
            handleSaveFailure(false);
            return;
        }

        // A full whiteboard is the only case reported as onSaveResult(true).
        if (WhiteBoardManager.isFull()) {
            handleSaveFailure(true);
            return;
        }

        List<FileListItem> items = DocManager.getCurDocList(DocManager.getRootDirGuid());
        for (FileListItem listItem : items) {
            if (guidFile.equals(listItem.guidFile)) {
                // If no list item matches guidFile, the save is reported as failed.
                handler.post(() -> openDocument(listItem));
                return;
            }
        }
        handleSaveFailure(false);
    }

    /**
     * A negative whiteboard id is reported as a save failure, which also resets state through
     * cancelUpload while fileId is still set. Either way, the ids and counters are then zeroed on
     * the singleton without touching the handler.
     */
    private void openDocument(FileListItem item) {
        long id = WhiteBoardModel.getInstance().openWb(item);
        ShareBeanManager.setShowById(id);
        updateLayout();
        if (id < 0) {
            handleSaveFailure(false);
        }
        getInstance().fileId = 0;
        getInstance().convertedFileId = 0;
        getInstance().uploadRetries = 0;
        getInstance().convertRetries = 0;
    }

    private void handleSaveFailure(boolean boo) {
        if (listener != null) {
            listener.onSaveResult(boo);
        }
        cancelUpload(false);
    }

    /**
     * Example: the first two failures of one kind raise the counter to 1 and then 2, and each
     * restarts the conversion of the stored filePath under a new fileId. The third raises it to 3,
     * reports failure through onUploadResult or onFinished, and cancels without a native call. A
     * restart that returns id 0 reports onUploadResult(false, 0) and resets.
     */
    private void retryConvert(boolean isUpload) {
        int retries;
        if (isUpload) {
            retries = ++uploadRetries;
        } else {
            retries = ++convertRetries;
        }

        if (retries < 3) {
            fileId = remoteFileConvert.convert(DocManager.getRootDirGuid(), filePath, true, "jpg", 320);
            if (fileId == 0) {
                if (listener != null) {
                    listener.onUploadResult(false, 0);
                }
                resetState();
            }
        } else {
            if (listener != null) {
                if (isUpload) {
                    listener.onUploadResult(false, 0);
                } else {
                    listener.onFinished(false);
                }
            }
            cancelUpload(false);
        }
    }

    /**
     * Each call leaves one 30-second timeout pending, so 30 seconds without any callback fires it.
     * The first call after startUpload only clears awaitingStart, which keeps the 100 ms poll
     * alive alongside the timeout.
     */
    private void scheduleTimeout(int message) {
        if (awaitingStart) {
            awaitingStart = false;
        } else {
            handler.removeCallbacksAndMessages(null);
        }
        handler.sendEmptyMessageDelayed(message, 30 * 1000);
    }

    /**
     * The next getInstance builds a new model with a fresh converter; messages still queued on the
     * old handler act on that new instance.
     */
    public static void clearInstance() {
        if (instance != null) {
            instance.listener = null;
            instance = null;
        }
    }

    /**
     * Static, so it reaches the model only through getInstance; every message is ignored while no
     * listener is set.
     */
    private static class UploadHandler extends Handler {

        static final int MSG_UPLOAD_TIMEOUT = 1;
        static final int MSG_CONVERT_TIMEOUT = 2;
        static final int MSG_POLL_SAVE = 3;

        @Override
        public void handleMessage(Message msg) {
            Logger2.c(TAG, "UploadHandler msg : " + msg.what);
            FileUploadModel instance = FileUploadModel.getInstance();
            if (instance.listener == null) {
                return;
            }
            switch (msg.what) {
                // Both timeouts report failure and also cancel the job on the native side.
                case MSG_UPLOAD_TIMEOUT:
                    instance.listener.onUploadResult(false, 0);
                    instance.cancelUpload(true);
                    break;
                case MSG_CONVERT_TIMEOUT:
                    instance.listener.onFinished(false);
                    instance.cancelUpload(true);
                    break;
                case MSG_POLL_SAVE:
                    // Equal ids mean the native side sent state 5 for this job before the poll
                    // ran; the job is dropped and reported as onUploadResult(false, 5).
                    if (instance.convertedFileId == instance.fileId) {
                        removeCallbacksAndMessages(null);
                        instance.fileId = instance.convertedFileId = 0;
                        instance.listener.onUploadResult(false, 5);
                        break;
                    }
                    instance.scheduleTimeout(MSG_UPLOAD_TIMEOUT);
                    instance.updateLayout();
                    instance.listener.onProgress(-1, 0);
                    break;
            }
        }
    }

}
