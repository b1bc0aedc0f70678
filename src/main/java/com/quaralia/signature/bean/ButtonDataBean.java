/*
 * Holds one button's label and target link and makes them Parcelable so they can cross Android
 * component boundaries. writeToParcel and the Parcel constructor move the two strings in the same
 * order: text first, then h5Url.
 */
package com.quaralia.signature.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 *
 * 按钮数据
 */

public class ButtonDataBean implements Parcelable {

    //按钮名称
    private String text;
    //按钮跳转链接
    private String h5Url;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getH5Url() {
        return h5Url;
    }

    public void setH5Url(String h5Url) {
        this.h5Url = h5Url;
    }

    public ButtonDataBean() {
    }

    /**
     * Reads the fields in the exact order writeToParcel wrote them. Swapping the two reads would
     * not fail; it would silently put the link into text and the label into h5Url.
     */
    protected ButtonDataBean(Parcel in) {
        text = in.readString();
        h5Url = in.readString();
    }

    public static final Creator<ButtonDataBean> CREATOR = new Creator<ButtonDataBean>() {
        @Override
        public ButtonDataBean createFromParcel(Parcel in) {
            return new ButtonDataBean(in);
        }

        @Override
        public ButtonDataBean[] newArray(int size) {
            return new ButtonDataBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeString(h5Url);
    }
}
