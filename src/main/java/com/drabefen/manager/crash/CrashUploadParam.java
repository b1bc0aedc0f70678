/*
 * Holds FTP upload settings and report identifiers as public strings. When an instance is passed
 * to CrashHandler2, its five ftp fields replace the asset lookup and are used as plain text,
 * without the asset path's decryption. The other five fields are not read by the crash code shown
 * here.
 */
package com.drabefen.manager.crash;

public class CrashUploadParam {
    /**
     * ftp服务器地址
     */
    public String ftpServer;
    /**
     * ftp用户名
     */
    public String ftpUserName;
    /**
     * ftp密码
     */
    public String ftpUserPwd;

    /**
     * ftp服务器根目录
     */
    public String ftpCrashDir;
    /**
     * 错误日志上传时xmlFile名字
     */
    public String ftpReportName;

    /**
     * 公司ID
     */
    public String companyId;
    /**
     * 用户信息ID
     */
    public String userId;
    /**
     * 房间号ID
     */
    public String roomId;
    /**
     * 错误日志分析前绥地址
     */
    public String analysisBaseUrl;
    /**
     * 应用唯一标识
     */
    public String appKey;

    /**
     * Lists all ten fields in an order that differs from their declarations, with appKey labelled
     * "appkey".
     */
    @Override
    public String toString() {
        return "CrashUploadParam{" +
                "ftpServer='" + ftpServer + '\'' +
                ", ftpUserName='" + ftpUserName + '\'' +
                ", ftpUserPwd='" + ftpUserPwd + '\'' +
                ", ftpCrashDir='" + ftpCrashDir + '\'' +
                ", appkey='" + appKey + '\'' +
                ", userId='" + userId + '\'' +
                ", roomId='" + roomId + '\'' +
                ", companyId='" + companyId + '\'' +
                ", analysisBaseUrl='" + analysisBaseUrl + '\'' +
                ", ftpReportName='" + ftpReportName + '\'' +
                '}';
    }
}
