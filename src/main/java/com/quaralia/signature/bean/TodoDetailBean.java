/*
 * Carries a process guid, a main URL, a messageitemguid and lists of ButtonDataBean and
 * FileDataBean entries, and is Parcelable so it can pass between components. The no-arg
 * constructor makes every string "" and every list empty. The Parcel path restores exactly what
 * was written, in the order mainUrl, messageitemguid, pviguid, fileList, buttonList.
 */
package com.quaralia.signature.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class TodoDetailBean implements Parcelable {

    /**
     * 业务流程GUID
     */
    private String pviguid;
    private String mainUrl;
    // 按钮数据
    private List<ButtonDataBean> buttonList;
    // 材料数据
    private List<FileDataBean> fileList;

    public String getPviguid() {
        return pviguid;
    }

    public void setPviguid(String pviguid) {
        this.pviguid = pviguid;
    }

    public String getMainUrl() {
        return mainUrl;
    }

    public void setMainUrl(String mainUrl) {
        this.mainUrl = mainUrl;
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

    public TodoDetailBean() {
        this.mainUrl = "";
        // messageitemguid is declared near the end of the class, but Java field declarations apply
        // class-wide, so the constructor can assign it here.
        this.messageitemguid = "";
        this.pviguid = "";
        this.fileList = new ArrayList<>();
        this.buttonList = new ArrayList<>();
    }

    protected TodoDetailBean(Parcel in) {
        mainUrl = in.readString();
        messageitemguid = in.readString();
        pviguid = in.readString();
        // Each list is read with its element class's loader. A null list written by writeList
        // comes back null, so unlike the no-arg constructor this path can leave fileList or
        // buttonList null.
        fileList = in.readArrayList(FileDataBean.class.getClassLoader());
        buttonList = in.readArrayList(ButtonDataBean.class.getClassLoader());
    }

    public static final Creator<TodoDetailBean> CREATOR = new Creator<TodoDetailBean>() {
        @Override
        public TodoDetailBean createFromParcel(Parcel in) {
            return new TodoDetailBean(in);
        }

        @Override
        public TodoDetailBean[] newArray(int size) {
            return new TodoDetailBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mainUrl);
        dest.writeString(messageitemguid);
        dest.writeString(pviguid);
        dest.writeList(fileList);
        dest.writeList(buttonList);
    }

    //消息所在的消息表GUID	登陆契合中产生，请求数据详情中的参数之一	MessageItemGUID	String
    private String messageitemguid;

    public String getMessageitemguid() {
        return messageitemguid;
    }

    public void setMessageitemguid(String messageitemguid) {
        this.messageitemguid = messageitemguid;
    }

}
