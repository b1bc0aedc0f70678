/*
 * Gathers the data displayed for signing: a process guid, sign and view modes, a file path, and
 * four lists of templates, buttons, material files and signature areas. The no-arg constructor
 * gives every field a non-null default. The object is Parcelable so the whole bundle, nested lists
 * included, can be passed between components. writeToParcel writes four strings and then four
 * lists, and the Parcel constructor must read them back in that same order.
 */
package com.quaralia.signature.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 *
 *展示数据
 */

public class SignFileBean implements Parcelable {
    /**
     * 业务流程GUID
     */
    private String pviguid;
    /**
     * 签批或签章
     */
    private String signMode;
    /**
     * 文件地址
     */
    private String filePath;
    /**
     * 顶部按钮
     */
    private List<TemplateDataBean> templateList;

    /**
     * 底部按钮
     */
    private List<ButtonDataBean> buttonList;
    /**
     * 材料列表
     */
    private List<FileDataBean> fileList;
    /**
     * 签章域
     */
    private List<SignAreaBean> areaList;

    public String getPviguid() {
        return pviguid;
    }

    public void setPviguid(String pviguid) {
        this.pviguid = pviguid;
    }

    /**
     * viewMod只读模式
     */
    private String viewMode;

    public String getViewMode() {
        return viewMode;
    }

    public void setViewMode(String viewMode) {
        this.viewMode = viewMode;
    }

    public String getSignMode() {
        return signMode;
    }

    public void setSignMode(String signMode) {
        this.signMode = signMode;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }

    public List<TemplateDataBean> getTemplateList() {
        return templateList;
    }

    public void setTemplateList(List<TemplateDataBean> templateList) {
        this.templateList = templateList;
    }

    public List<ButtonDataBean> getButtonList() {
        return buttonList;
    }

    public void setButtonList(List<ButtonDataBean> buttonList) {
        this.buttonList = buttonList;
    }

    public List<FileDataBean> getFileList() {
        return fileList;
    }

    public void setFileList(List<FileDataBean> fileList) {
        this.fileList = fileList;
    }

    public List<SignAreaBean> getAreaList() {
        return areaList;
    }

    public void setAreaList(List<SignAreaBean> areaList) {
        this.areaList = areaList;
    }

    /**
     * These defaults mean a fresh instance has no null fields: both modes are "0", the two strings
     * are "", and each list is an empty ArrayList. Callers can therefore add to getFileList()
     * without a null check.
     */
    public SignFileBean() {
        this.viewMode = "0";
        this.signMode = "0";
        this.filePath = "";
        this.pviguid = "";
        this.fileList = new ArrayList<>();
        this.areaList = new ArrayList<>();
        this.templateList = new ArrayList<>();
        this.buttonList = new ArrayList<>();
    }

    /**
     * The read order is viewMode, signMode, filePath, pviguid, then fileList, areaList,
     * templateList, buttonList. This differs from the field declaration order but matches
     * writeToParcel exactly. Each readArrayList gets the element class's loader so the nested
     * Parcelable items can be found by class name. A list written as null comes back as null, so
     * the non-null defaults of the no-arg constructor do not hold after unparcelling.
     */
    protected SignFileBean(Parcel in) {
        viewMode = in.readString();
        signMode = in.readString();
        filePath = in.readString();
        pviguid = in.readString();
        fileList = in.readArrayList(FileDataBean.class.getClassLoader());
        areaList = in.readArrayList(SignAreaBean.class.getClassLoader());
        templateList = in.readArrayList(TemplateDataBean.class.getClassLoader());
        buttonList = in.readArrayList(ButtonDataBean.class.getClassLoader());
    }

    public static final Creator<SignFileBean> CREATOR = new Creator<SignFileBean>() {
        @Override
        public SignFileBean createFromParcel(Parcel in) {
            return new SignFileBean(in);
        }

        @Override
        public SignFileBean[] newArray(int size) {
            return new SignFileBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(viewMode);
        dest.writeString(signMode);
        dest.writeString(filePath);
        dest.writeString(pviguid);
        // writeList stores each element together with its class name. The elements here are
        // Parcelable beans, so on read each is rebuilt through its own CREATOR.
        dest.writeList(fileList);
        dest.writeList(areaList);
        dest.writeList(templateList);
        dest.writeList(buttonList);
    }

    @Override
    public String toString() {
        return "{" +
                "pviguid='" + pviguid + '\'' +
                ", viewMode='" + viewMode + '\'' +
                ", signMode='" + signMode + '\'' +
                ", filePath='" + filePath + '\'' +
                ", templateList=" + templateList +
                ", buttonList=" + buttonList +
                ", fileList=" + fileList +
                ", areaList=" + areaList +
                '}';
    }
}
