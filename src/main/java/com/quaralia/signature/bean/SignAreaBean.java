/*
 * Describes one signature area by its page and name, both kept as strings. It is Parcelable so a
 * list of areas can travel inside SignFileBean's parcel. writeToParcel and the Parcel constructor
 * handle nodePage first, then nodeName.
 */
package com.quaralia.signature.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 *
 * 签章区域数据
 */

public class SignAreaBean implements Parcelable {

    /**
     * nodePage : 1
     * nodeName : h5签1
     */
    //签章区域所在页
    private String nodePage;
    //签章区域名称
    private String nodeName;

    /**
     * Returns nodePage as the stored string, such as "1" in the class comment sample. Turning it
     * into a page index is left to the caller.
     */
    public String getNodePage() {
        return nodePage;
    }

    public void setNodePage(String nodePage) {
        this.nodePage = nodePage;
    }

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public SignAreaBean() {
    }

    protected SignAreaBean(Parcel in) {
        nodePage = in.readString();
        nodeName = in.readString();
    }

    public static final Creator<SignAreaBean> CREATOR = new Creator<SignAreaBean>() {
        @Override
        public SignAreaBean createFromParcel(Parcel in) {
            return new SignAreaBean(in);
        }

        @Override
        public SignAreaBean[] newArray(int size) {
            return new SignAreaBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nodePage);
        dest.writeString(nodeName);
    }
}
