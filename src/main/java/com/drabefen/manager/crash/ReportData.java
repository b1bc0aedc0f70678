/*
 * Plain holder for one crash report. buildCrashReport fills every field through the setters, and
 * buildReportJson reads them back into JSON under its own key names. Nothing is validated, and any
 * field left unset stays null.
 */
package com.drabefen.manager.crash;

public class ReportData {
    private String appKey;
    private String version;
    private String deviceId;
    /**
     * Already formatted as text by CrashInfo.getCrashTime, not epoch millis.
     */
    private String time;
    /**
     * The exception's simple name, or null when the log held no match.
     */
    private String crashAddress;
    /**
     * Absolute path of the crash log on the device.
     */
    private String crashFile;
    private String crashDesc;
    private String downloadUrl;


    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getCrashAddress() {
        return crashAddress;
    }

    public void setCrashAddress(String crashAddress) {
        this.crashAddress = crashAddress;
    }

    public String getCrashFile() {
        return crashFile;
    }

    public void setCrashFile(String crashFile) {
        this.crashFile = crashFile;
    }

    public String getCrashDesc() {
        return crashDesc;
    }

    public void setCrashDesc(String crashDesc) {
        this.crashDesc = crashDesc;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
}
