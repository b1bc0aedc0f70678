package com.drabefen.nativeapi.adaptor;

/**
 * Stand-in for the native core's states of a document uploaded into the room and converted there.
 */
public class FileConvertInfo {

    public enum UploadState {
        UPLOAD_STATE_UNKNOWN, UPLOAD_STATE_UPLOADING, UPLOAD_STATE_FAILED, UPLOAD_STATE_CANCELED,
        UPLOAD_STATE_UPLOADED, UPLOAD_STATE_FINISHED;

        public int getValue() {
            return ordinal();
        }
    }

    public enum ConvertState {
        CONVERT_STATE_WAITNG, CONVERT_STATE_CONVERTING, CONVERT_STATE_FAILED, CONVERT_STATE_CANCELED,
        CONVERT_STATE_FINISHED;

        public int getValue() {
            return ordinal();
        }
    }
}
