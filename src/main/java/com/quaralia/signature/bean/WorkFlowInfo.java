/*
 * Models a workflow description as plain string fields and four nested holder classes, following
 * the key layout of the sample in the class comment. The holders cover workflow URLs and the
 * process guid, the current activity, the pending-item details, and a list of archive buttons.
 * Nothing here is Parcelable and no setter transforms its input, so values, including nulls, are
 * kept exactly as set. toString builds one brace-wrapped line that nests the toString output of
 * each holder and each archive button, so the whole object can be logged in one call.
 */
package com.quaralia.signature.bean;

import java.util.List;

public class WorkFlowInfo {

    /**
     * workflowinfo : {"aipdownloadurl":"","processguid":"3c0d8aed-2a96-4a43-bf02-e3eb7e719bfa","formshowurl":"","pdfdownloadurl":""}
     * canhandle : 1
     * filetype : 1
     * activityinfo : {"activityguid":"eb2f7917-30a9-4a7d-a708-4c9ee2a017c1","activitydispname":"承办人","activityname":"承办人","splittype":"2"}
     * aiparea : 1
     * isgw2 : 1
     * isalreadyhandle : 2
     * waithandleinfo : {"processversioninstanceguid":"3c0d8aed-2a96-4a43-bf02-e3eb7e719bfa","messageitemguid":"bb29e979-d2ea-491f-ae55-a373e58970ee","generatedate":"2018-08-08 12:29:03","workitemguid":"6fb7862f-babe-4c5b-95f8-1d888feb3d1a","title":"财政业务协同(金格)"}
     * editzwurl :
     * archivebtnlist : [{"name":"取消归档","value":"2","key":"cancelarchive"},{"name":"归档","value":"1","key":"archive"}]
     */

    private WorkflowinfoBean workflowinfo;
    /**
     * Flags such as canhandle, filetype, aiparea, isgw2 and isalreadyhandle are Strings; the
     * sample shows values like "1" and "2". Comparisons against them must use string equality, not
     * numeric checks.
     */
    private String canhandle;
    private String filetype;
    /**
     * activityinfo and waithandleinfo are nested objects rather than strings, so each is null
     * until set. Callers chaining getActivityinfo().getActivityname() need a null check first.
     */
    private ActivityinfoBean activityinfo;
    private String aiparea;
    private String isgw2;
    private String isalreadyhandle;
    private WaithandleinfoBean waithandleinfo;
    /**
     * editzwurl is empty in the sample, so an empty string is a value this field is shown to take,
     * distinct from the null it holds when unset.
     */
    private String editzwurl;
    /**
     * Holds the archive button entries. The sample lists two, each with a name, a value and a key.
     */
    private List<ArchivebtnlistBean> archivebtnlist;

    @Override
    public String toString() {
        // String concatenation turns null fields and null nested objects into "null" without
        // calling their toString, so this method does not throw on a partly filled instance.
        return "{" +
                "workflowinfo=" + workflowinfo +
                ", canhandle='" + canhandle + '\'' +
                ", filetype='" + filetype + '\'' +
                ", activityinfo=" + activityinfo +
                ", aiparea='" + aiparea + '\'' +
                ", isgw2='" + isgw2 + '\'' +
                ", isalreadyhandle='" + isalreadyhandle + '\'' +
                ", waithandleinfo=" + waithandleinfo +
                ", editzwurl='" + editzwurl + '\'' +
                ", archivebtnlist=" + archivebtnlist +
                '}';
    }

    /**
     * Returns the stored holder itself, so changes made through it are visible in this
     * WorkFlowInfo.
     */
    public WorkflowinfoBean getWorkflowinfo() {
        return workflowinfo;
    }

    public void setWorkflowinfo(WorkflowinfoBean workflowinfo) {
        this.workflowinfo = workflowinfo;
    }

    public String getCanhandle() {
        return canhandle;
    }

    public void setCanhandle(String canhandle) {
        this.canhandle = canhandle;
    }

    public String getFiletype() {
        return filetype;
    }

    public void setFiletype(String filetype) {
        this.filetype = filetype;
    }

    public ActivityinfoBean getActivityinfo() {
        return activityinfo;
    }

    public void setActivityinfo(ActivityinfoBean activityinfo) {
        this.activityinfo = activityinfo;
    }

    public String getAiparea() {
        return aiparea;
    }

    public void setAiparea(String aiparea) {
        this.aiparea = aiparea;
    }

    public String getIsgw2() {
        return isgw2;
    }

    public void setIsgw2(String isgw2) {
        this.isgw2 = isgw2;
    }

    public String getIsalreadyhandle() {
        return isalreadyhandle;
    }

    public void setIsalreadyhandle(String isalreadyhandle) {
        this.isalreadyhandle = isalreadyhandle;
    }

    public WaithandleinfoBean getWaithandleinfo() {
        return waithandleinfo;
    }

    public void setWaithandleinfo(WaithandleinfoBean waithandleinfo) {
        this.waithandleinfo = waithandleinfo;
    }

    public String getEditzwurl() {
        return editzwurl;
    }

    public void setEditzwurl(String editzwurl) {
        this.editzwurl = editzwurl;
    }

    /**
     * Returns the list as stored, not a copy. It is null until setArchivebtnlist is called.
     */
    public List<ArchivebtnlistBean> getArchivebtnlist() {
        return archivebtnlist;
    }

    public void setArchivebtnlist(List<ArchivebtnlistBean> archivebtnlist) {
        this.archivebtnlist = archivebtnlist;
    }

    /**
     * Groups three URL fields and the process guid of one workflow. In the sample all three URL
     * fields are empty strings while processguid is filled.
     */
    public static class WorkflowinfoBean {
        /**
         * aipdownloadurl :
         * processguid : 3c0d8aed-2a96-4a43-bf02-e3eb7e719bfa
         * formshowurl :
         * pdfdownloadurl :
         */

        private String aipdownloadurl;
        private String processguid;
        private String formshowurl;
        private String pdfdownloadurl;

        public String getAipdownloadurl() {
            return aipdownloadurl;
        }

        public void setAipdownloadurl(String aipdownloadurl) {
            this.aipdownloadurl = aipdownloadurl;
        }

        public String getProcessguid() {
            return processguid;
        }

        public void setProcessguid(String processguid) {
            this.processguid = processguid;
        }

        public String getFormshowurl() {
            return formshowurl;
        }

        public void setFormshowurl(String formshowurl) {
            this.formshowurl = formshowurl;
        }

        public String getPdfdownloadurl() {
            return pdfdownloadurl;
        }

        public void setPdfdownloadurl(String pdfdownloadurl) {
            this.pdfdownloadurl = pdfdownloadurl;
        }

        /**
         * Prints all four fields in declaration order, each in quotes, so an empty URL shows as ''
         * and an unset one as 'null'.
         */
        @Override
        public String toString() {
            return "{" +
                    "aipdownloadurl='" + aipdownloadurl + '\'' +
                    ", processguid='" + processguid + '\'' +
                    ", formshowurl='" + formshowurl + '\'' +
                    ", pdfdownloadurl='" + pdfdownloadurl + '\'' +
                    '}';
        }
    }

    /**
     * Describes the current activity with a guid, a name, a display name and splittype. In the
     * sample the two names are equal, but they are separate fields and each is set on its own.
     */
    public static class ActivityinfoBean {
        /**
         * activityguid : eb2f7917-30a9-4a7d-a708-4c9ee2a017c1
         * activitydispname : 承办人
         * activityname : 承办人
         * splittype : 2
         */

        private String activityguid;
        private String activitydispname;
        private String activityname;
        /**
         * splittype is a numeric-looking String, "2" in the sample, and this class does no parsing
         * of it.
         */
        private String splittype;

        public String getActivityguid() {
            return activityguid;
        }

        public void setActivityguid(String activityguid) {
            this.activityguid = activityguid;
        }

        public String getActivitydispname() {
            return activitydispname;
        }

        public void setActivitydispname(String activitydispname) {
            this.activitydispname = activitydispname;
        }

        public String getActivityname() {
            return activityname;
        }

        public void setActivityname(String activityname) {
            this.activityname = activityname;
        }

        public String getSplittype() {
            return splittype;
        }

        public void setSplittype(String splittype) {
            this.splittype = splittype;
        }

        @Override
        public String toString() {
            return "{" +
                    "activityguid='" + activityguid + '\'' +
                    ", activitydispname='" + activitydispname + '\'' +
                    ", activityname='" + activityname + '\'' +
                    ", splittype='" + splittype + '\'' +
                    '}';
        }
    }

    /**
     * Holds the pending-item details as six strings. The sample in the class comment shows five of
     * them; fromdispname does not appear there.
     */
    public static class WaithandleinfoBean {
        /**
         * processversioninstanceguid : 3c0d8aed-2a96-4a43-bf02-e3eb7e719bfa
         * messageitemguid : bb29e979-d2ea-491f-ae55-a373e58970ee
         * generatedate : 2018-08-08 12:29:03
         * workitemguid : 6fb7862f-babe-4c5b-95f8-1d888feb3d1a
         * title : 财政业务协同(金格)
         */

        private String processversioninstanceguid;
        private String messageitemguid;
        /**
         * generatedate is kept as raw text, so no date parsing or time zone handling happens in
         * this class.
         */
        private String generatedate;
        private String workitemguid;
        private String title;
        /**
         * fromdispname is absent from the sample above, yet it is stored and printed like the
         * other fields.
         */
        private String fromdispname;

        public String getProcessversioninstanceguid() {
            return processversioninstanceguid;
        }

        public void setProcessversioninstanceguid(String processversioninstanceguid) {
            this.processversioninstanceguid = processversioninstanceguid;
        }

        public String getMessageitemguid() {
            return messageitemguid;
        }

        public void setMessageitemguid(String messageitemguid) {
            this.messageitemguid = messageitemguid;
        }

        public String getGeneratedate() {
            return generatedate;
        }

        public void setGeneratedate(String generatedate) {
            this.generatedate = generatedate;
        }

        public String getWorkitemguid() {
            return workitemguid;
        }

        public void setWorkitemguid(String workitemguid) {
            this.workitemguid = workitemguid;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getFromdispname() {
            return fromdispname;
        }

        public void setFromdispname(String fromdispname) {
            this.fromdispname = fromdispname;
        }

        /**
         * Includes fromdispname as the last entry, so logs show whether that field was filled.
         */
        @Override
        public String toString() {
            return "{" +
                    "processversioninstanceguid='" + processversioninstanceguid + '\'' +
                    ", messageitemguid='" + messageitemguid + '\'' +
                    ", generatedate='" + generatedate + '\'' +
                    ", workitemguid='" + workitemguid + '\'' +
                    ", title='" + title + '\'' +
                    ", fromdispname='" + fromdispname + '\'' +
                    '}';
        }
    }

    /**
     * One archive action entry with name, value and key, all strings. The sample pairs value "1"
     * with key archive and value "2" with key cancelarchive.
     */
    public static class ArchivebtnlistBean {
        /**
         * name : 取消归档
         * value : 2
         * key : cancelarchive
         */

        private String name;
        private String value;
        /**
         * All three fields start null and are stored unchanged by their setters. Nothing checks
         * value and key against each other.
         */
        private String key;


        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        /**
         * Prints name, value and key in quotes. Inside WorkFlowInfo.toString, the list's own
         * toString places each of these strings in its output.
         */
        @Override
        public String toString() {
            return "{" +
                    "name='" + name + '\'' +
                    ", value='" + value + '\'' +
                    ", key='" + key + '\'' +
                    '}';
        }
    }
}
