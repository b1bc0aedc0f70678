package com.drabefen.nativeapi.interfaces;

import android.os.Handler;
import android.os.Looper;

import com.drabefen.nativeapi.adaptor.FileConvertInfo;
import com.drabefen.nativeapi.adaptor.FileListItem;

import java.io.File;
import java.util.UUID;

/**
 * Stand-in for the native core's upload of a document into the room, where the server converts it
 * to page images and saves it. No server is reached: a readable file is reported uploaded (half,
 * then all), converting, converted, then saved into the room's folder under a new guid, later on
 * the main thread; a missing file does not start (0). Outside a room nothing is saved.
 */
public class RemoteFileConvert {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private RemoteFileConvertNotify notify;
    private long nextId = 1;

    public void init(RemoteFileConvertNotify notify) {
        this.notify = notify;
    }

    public long convert(final String rootDirGuid, String filePath, boolean toImages, String format, int dpi) {
        File file = new File(filePath);
        final MeetingRoomConfState room = MeetingRoomConfState.current();
        if (!file.isFile() || room == null) {
            return 0;
        }
        final long fileId = nextId++;
        final long length = file.length();
        final FileListItem item = new FileListItem();
        item.guidFile = UUID.randomUUID().toString();
        handler.post(() -> {
            notify.onFileUploadState(fileId, length, length / 2,
                    FileConvertInfo.UploadState.UPLOAD_STATE_UPLOADING.getValue());
            notify.onFileUploadState(fileId, length, length,
                    FileConvertInfo.UploadState.UPLOAD_STATE_UPLOADING.getValue());
            notify.onFileConvertState(fileId, item.guidFile,
                    FileConvertInfo.ConvertState.CONVERT_STATE_CONVERTING.getValue(), 0, 0);
            notify.onFileUploadState(fileId, length, length,
                    FileConvertInfo.UploadState.UPLOAD_STATE_FINISHED.getValue());
            room.saveDoc(rootDirGuid, item);
        });
        handler.post(() -> handler.post(() -> notify.onFileSaveState(fileId, item.guidFile, 0)));
        return fileId;
    }

    /** Nothing more is reported for the cancelled upload. */
    public void cancel(long fileId) {
        handler.removeCallbacksAndMessages(null);
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        notify = null;
    }
}
