/*
 * Holds a value and a guid as strings and makes them Parcelable so a list of them can travel
 * inside SignFileBean's parcel. value is written before guid, and the Parcel constructor reads
 * them in that same order.
 */
package com.quaralia.signature.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 *
 * 按钮数据
 */

public class TemplateDataBean implements Parcelable {
    /**
     * 按钮值
     */
    private String value;
    /**
     * 按钮名称
     */
    private String guid;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getguid() {
        return guid;
    }

    public void setguid(String guid) {
        this.guid = guid;
    }

    public TemplateDataBean() {
    }

    /**
     * Reads value and then guid to match writeToParcel. Both are strings, so reading them in
     * swapped order would not fail; it would silently exchange them.
     */
    protected TemplateDataBean(Parcel in) {
        value = in.readString();
        guid = in.readString();
    }

    public static final Creator<TemplateDataBean> CREATOR = new Creator<TemplateDataBean>() {
        @Override
        public TemplateDataBean createFromParcel(Parcel in) {
            return new TemplateDataBean(in);
        }

        @Override
        public TemplateDataBean[] newArray(int size) {
            return new TemplateDataBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(value);
        dest.writeString(guid);
    }
}
