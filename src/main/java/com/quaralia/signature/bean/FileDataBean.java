/*
 * Describes one material file with seven string fields: name, download address, local path,
 * description, preview path, type and a must-download flag. It is Parcelable so instances can
 * travel in Intents or Bundles. The Parcel constructor and writeToParcel share one fixed order of
 * seven strings, and CREATOR rebuilds instances through that constructor.
 */
package com.quaralia.signature.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 *
 * 文件数据
 */

public class FileDataBean implements Parcelable {
    /**
     * 材料名称
     */
    private String fileName;
    /**
     * 下载地址
     */
    private String filePath;
    /**
     * 本地地址
     */
    private String fileLocalPath;
    /**
     * fileDesc and filePrevPath have no marker comments. Like the other fields, they are plain
     * strings that stay null until set.
     */
    private String fileDesc;
    private String filePrevPath;
    /**
     * 材料类型
     */
    private String materialType;
    /**
     * 是否必须下载
     */
    private String mustDownload;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getMaterialType() {
        return materialType;
    }

    public void setMaterialType(String materialType) {
        this.materialType = materialType;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePrevPath() {
        return filePrevPath;
    }

    public void setFilePrevPath(String filePrevPath) {
        this.filePrevPath = filePrevPath;
    }

    public String getFileLocalPath() {
        return fileLocalPath;
    }

    public void setFileLocalPath(String fileLocalPath) {
        this.fileLocalPath = fileLocalPath;
    }

    public String getFileDesc() {
        return fileDesc;
    }

    public void setFileDesc(String fileDesc) {
        this.fileDesc = fileDesc;
    }

    public String getMustDownload() {
        return mustDownload;
    }

    public void setMustDownload(String mustDownload) {
        this.mustDownload = mustDownload;
    }

    /**
     * Only mustDownload gets a default, "0". Every other field starts null, so callers reading
     * them after this constructor must handle null.
     */
    public FileDataBean() {
        this.mustDownload = "0";
    }

    /**
     * The seven readString calls mirror the seven writeString calls in writeToParcel. Adding a
     * field means adding it at the same position in both, or every later field is read shifted by
     * one. A null that was written comes back as null, so the "0" default is not reapplied on this
     * path.
     */
    protected FileDataBean(Parcel in) {
        fileName = in.readString();
        filePath = in.readString();
        fileLocalPath = in.readString();
        fileDesc = in.readString();
        filePrevPath = in.readString();
        materialType = in.readString();
        mustDownload = in.readString();
    }

    public static final Creator<FileDataBean> CREATOR = new Creator<FileDataBean>() {
        @Override
        public FileDataBean createFromParcel(Parcel in) {
            return new FileDataBean(in);
        }

        @Override
        public FileDataBean[] newArray(int size) {
            return new FileDataBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileName);
        dest.writeString(filePath);
        dest.writeString(fileLocalPath);
        dest.writeString(fileDesc);
        dest.writeString(filePrevPath);
        dest.writeString(materialType);
        dest.writeString(mustDownload);
    }
}
