/*
 * Holds a list of material entries, each a set of string fields for preview URLs, type, upload
 * time, download URL, length, instance name and canqp. The setters for downloadurl, materiallength
 * and materialinstancename pass input through checkNullData, so once set those three hold ""
 * instead of null. The other setters store values as given. toString renders the list through each
 * entry's own toString.
 */
package com.quaralia.signature.bean;

import android.text.TextUtils;

import java.util.List;

public class FileListBean {

    /**
     * Null until setInfolist is called. toString then prints "infolist=null" rather than failing,
     * because string concatenation accepts null.
     */
    private List<InfolistBean> infolist;

    @Override
    public String toString() {
        return "{" +
                "infolist=" + infolist +
                '}';
    }

    public List<InfolistBean> getInfolist() {
        return infolist;
    }

    public void setInfolist(List<InfolistBean> infolist) {
        this.infolist = infolist;
    }

    public static class InfolistBean {
        /**
         * 材料预览的url
         */
        private String previewurl;
        /**
         * Every entry field is a String, including materiallength and uploaddatetime, so any
         * numeric or date meaning is left to the code that reads them.
         */
        private String onlinepreviewurl;
        private String materialtype;
        private String uploaddatetime;
        private String downloadurl;
        private String materiallength;
        private String materialinstancename;
        private String canqp;

        @Override
        public String toString() {
            return "{" +
                    "onlinepreviewurl='" + onlinepreviewurl + '\'' +
                    ", materialtype='" + materialtype + '\'' +
                    ", uploaddatetime='" + uploaddatetime + '\'' +
                    ", downloadurl='" + downloadurl + '\'' +
                    ", materiallength='" + materiallength + '\'' +
                    ", materialinstancename='" + materialinstancename + '\'' +
                    ", canqp='" + canqp + '\'' +
                    '}';
        }

        public String getPreviewurl() {
            return previewurl;
        }

        public void setPreviewurl(String previewurl) {
            this.previewurl = previewurl;
        }

        public String getOnlinepreviewurl() {
            return onlinepreviewurl;
        }

        public void setOnlinepreviewurl(String onlinepreviewurl) {
            this.onlinepreviewurl = onlinepreviewurl;
        }

        public String getMaterialtype() {
            return materialtype;
        }

        public void setMaterialtype(String materialtype) {
            this.materialtype = materialtype;
        }

        public String getUploaddatetime() {
            return uploaddatetime;
        }

        public void setUploaddatetime(String uploaddatetime) {
            this.uploaddatetime = uploaddatetime;
        }

        public String getDownloadurl() {
            return downloadurl;
        }

        public void setDownloadurl(String downloadurl) {
            // Routing through checkNullData stores a null or empty argument as "". For example,
            // setDownloadurl(null) leaves getDownloadurl() returning "", not null.
            this.downloadurl = checkNullData(downloadurl);
        }

        public String getMateriallength() {
            return materiallength;
        }

        public void setMateriallength(String materiallength) {
            this.materiallength = checkNullData(materiallength);
        }

        public String getMaterialinstancename() {
            return materialinstancename;
        }

        public void setMaterialinstancename(String materialinstancename) {
            this.materialinstancename = checkNullData(materialinstancename);
        }

        public String getCanqp() {
            return canqp;
        }

        public void setCanqp(String canqp) {
            this.canqp = canqp;
        }

        /**
         * TextUtils.isEmpty is true for null and for a zero-length string, so both map to "". Any
         * other string, even one made only of spaces, is returned unchanged.
         */
        public String checkNullData(String data) {
            return TextUtils.isEmpty(data) ? "" : data;
        }
    }
}
