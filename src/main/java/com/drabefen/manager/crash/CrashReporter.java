/*
 * Turns the last recorded crash into a JSON report and posts it as a form field.
 * prepareCrashReport unpacks cached zip archives into the crash directory and loads upload
 * settings from a CrashUploadParam or an XML asset. It then gathers the fields through CrashInfo
 * into a ReportData and stores the JSON in a static slot. uploadCrashReport later sends and clears
 * that slot. Preparation must therefore come first, and because the slot is static, any instance
 * can upload what another instance prepared.
 */
package com.drabefen.manager.crash;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.drabefen.log.Logger2;
import com.drabefen.manager.config.ServerConfig;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import org.zeroturnaround.zip.ZipUtil;

public class CrashReporter {
    /**
     * These defaults are sent in the report unless a CrashUploadParam supplies values; the asset
     * XML path never changes them.
     */
    private String userId = "0";
    private String roomId = "0";
    private String companyId = "0";

    private String ftpDir;
    private String appKey;
    private String analysisUrl;

    /**
     * Static, so the prepared JSON outlives this instance. Null means nothing is waiting for
     * upload.
     */
    private static String pendingCrashMsg;

    /**
     * Prepares nothing when external storage is not mounted, the recorded crash time is negative,
     * the cache directory cannot be listed, or the expected crash log is still absent after
     * unpacking.
     */
    public void prepareCrashReport(Context context, String configFileName, CrashUploadParam uploadParam) {
        if (!isSdCardMounted()) {
            Logger2.i("CrashHandler", "sd is not exist!");
            return;
        }

        // 获取最新一次crash时间
        long crashTime = CrashPrefs.getCrashTime(context);

        Logger2.i("CrashHandler", "getCrashTime : " + crashTime);
        if (crashTime < 0) {
            Logger2.i("CrashHandler", "crashTime < 0 return");
            return;
        } else {
            // 解压缩cache目录下的zip文件
            String crashLogFileName = CrashPrefs.getCrashLogFileName(crashTime);
            // The log name is derived from the crash time. That file must exist in CRASH_DIR,
            // either directly or unpacked from an archive below, before a report is built.
            File crashLogFile = new File(CrashHandler.CRASH_DIR + File.separator + crashLogFileName);
            File crashLogZipDir = new File(CrashHandler.CACHE_DIR);
            if (crashLogZipDir.exists() && crashLogZipDir.isDirectory()) {
                File[] files = crashLogZipDir.listFiles();
                if (files == null) {
                    Logger2.i("CrashHandler", "crashLogZipDir listFile null so return");
                    return;
                }

                // 解压缩所有文件名包含zip的文件
                for (int i = 0; i < files.length; i++) {
                    File zipFile = files[i];
                    // Any non-empty file whose name contains "zip" anywhere qualifies, not only
                    // names ending in .zip.
                    if (zipFile.isFile() && zipFile.getName().contains("zip") && zipFile.length() > 0) {
                        try {
                            // Unpacks into CRASH_DIR, where crashLogFile is looked up afterwards.
                            // The archive is deleted even when unpacking throws, so a bad archive
                            // is not tried again.
                            ZipUtil.unpack(zipFile, new File(CrashHandler.CRASH_DIR));
                            Logger2.e("CrashHandler", "unzip : " + zipFile.getName());
                        } catch (Exception e) {
                            Logger2.e("CrashHandler", "unzip : failed" + e);
                        }
                        // 删除原来的
                        zipFile.delete();
                    }
                }
            }

            if (!crashLogFile.exists()) {
                Logger2.e("CrashHandler", "crashLogFile do not exists ");
                return;
            }

            // ftpDir, appKey, analysis地址为空时，从上传参数或内置的配置文件中读取
            if (TextUtils.isEmpty(analysisUrl) || TextUtils.isEmpty(appKey)) {
                // Skipped once analysisUrl and appKey are both non-empty, so a later uploadParam
                // has no effect on this instance.
                loadUploadConfig(context, configFileName, uploadParam);
            }

            ReportData reportData = buildCrashReport(context, crashLogFile);
            String sendMsg = buildReportJson(reportData);

            Logger2.e("CrashHandler", sendMsg);
            logLongMessage(sendMsg);

            // 消息为空则不上传
            if (TextUtils.isEmpty(sendMsg)) {
                Logger2.e("CrashHandler", "crash msg is null, so return");
                return;
            }
            pendingCrashMsg = sendMsg;
        }
    }

    /**
     * Splits the message into 2000-character chunks tagged CompleteMsg___0, CompleteMsg___1 and so
     * on, for at most 100 chunks. For example, 4500 characters log [0,2000), then [2000,4000),
     * then [4000,4500) once maxLen reaches 6000.
     */
    private void logLongMessage(String sendMsg) {
        int len = sendMsg.length();
        int maxLen = 2000;
        int start = 0;
        for (int i = 0; i < 100; i++) {
            if (len <= maxLen) {
                Logger2.e("CompleteMsg___" + i, sendMsg.substring(start, len));
                break;
            } else {
                Logger2.e("CompleteMsg___" + i, sendMsg.substring(start, maxLen));
            }

            // start moves to the previous chunk's end, and maxLen becomes the exclusive end of the
            // next chunk.
            start = maxLen;
            maxLen = maxLen + 2000;
        }
    }

    /**
     * Returns false when nothing was prepared. True means the request was queued, not that the
     * server accepted it. The slot is cleared right after queuing, so a failed send is not
     * retried.
     */
    public boolean uploadCrashReport() {
        if (pendingCrashMsg == null) {
            return false;
        }

        FormBody.Builder builder = new FormBody.Builder();
        builder.add("content", pendingCrashMsg);
        FormBody body = builder.build();
        Request.Builder requestBuilder = new Request.Builder();

        // The request URL is looked up from ServerConfig, separately from the loaded analysisUrl.
        String url = ServerConfig.getAddress("ANALYSIS_POST_CRASHINFO");
        requestBuilder.url(url);
        requestBuilder.post(body);
        // Asks the server to close the connection after this single request.
        requestBuilder.addHeader("connection", "close");

        Logger2.w("CrashHandler", "start to report to analysis, url : " + analysisUrl);
        enqueueRequest(requestBuilder.build());

        pendingCrashMsg = null;
        return true;
    }

    private void enqueueRequest(Request request){
        // Builds a new client for each request. The call runs on OkHttp's threads, and both
        // callbacks only log.
        OkHttpClient okHttpClient = new OkHttpClient.Builder().build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger2.e("CrashHandler", "failure", e);
                call.cancel();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Logger2.e("CrashHandler", "success" + response.toString());
                // Closing the body releases the connection without reading the body.
                response.body().close();
                call.cancel();
            }
        });
    }

    /**
     * A non-null uploadParam wins and sets all six fields, including userId, roomId and companyId.
     * Otherwise the asset XML is read, and only the ftpDir, appKey and hstAnalysis tags are used,
     * setting ftpDir, appKey and analysisUrl. Other tags are skipped.
     */
    private void loadUploadConfig(Context context, String configFileName, CrashUploadParam uploadParam) {
        if (uploadParam != null) {
            Logger2.e("CrashHandler", uploadParam.toString());
            ftpDir = uploadParam.ftpCrashDir;
            appKey = uploadParam.appKey;
            analysisUrl = uploadParam.analysisBaseUrl;
            userId = uploadParam.userId;
            roomId = uploadParam.roomId;
            companyId = uploadParam.companyId;
            return;
        }
        InputStream inputStream = null;
        try {
            //创建XmlPullParserFactory实例
            XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
            //获取XmlPullParser
            XmlPullParser xmlParser = xmlPullParserFactory.newPullParser();
            // The asset stream is closed once parsing ends. A missing file or a parse error is caught and
            // logged, which leaves the fields unchanged.
            inputStream = context.getAssets().open(configFileName);
            xmlParser.setInput(inputStream, "utf-8");
            int eventType = xmlParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String name = xmlParser.getName();
                        if (name.equals("ftpDir")) {
                            // nextText consumes the element's text and its end tag, so the
                            // following next() moves past this element.
                            ftpDir = xmlParser.nextText();
                        } else if (name.equals("appKey")) {
                            appKey = xmlParser.nextText();
                        } else if (name.equals("hstAnalysis")) {
                            analysisUrl = xmlParser.nextText();
                        }
                        break;
                    default:
                        break;
                }
                eventType = xmlParser.next();
            }
        } catch (Exception e) {
            Logger2.e("CrashHandler", "", e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * All report fields and the three ids go into one flat object. A JSONException is logged, and
     * the partly filled object is still returned.
     */
    private String buildReportJson(ReportData reportData) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appkey", reportData.getAppKey());
            jsonObject.put("version", reportData.getVersion());
            jsonObject.put("deviceId", reportData.getDeviceId());
            jsonObject.put("time", reportData.getTime());
            jsonObject.put("crashAddress", reportData.getCrashAddress());
            jsonObject.put("crashFile", reportData.getCrashFile());
            jsonObject.put("crashDesc", reportData.getCrashDesc());
            jsonObject.put("downloadURL", reportData.getDownloadUrl());
            jsonObject.put("userId", userId);
            jsonObject.put("roomId", roomId);
            jsonObject.put("companyId", companyId);
        } catch (JSONException e) {
            Logger2.e("CrashHandler", "", e);
        }
        return jsonObject.toString();
    }

    /**
     * Reads the crash time from CrashPrefs again instead of taking it from prepareCrashReport. The
     * time string and download URL match the chosen log file only if that stored value is
     * unchanged between the two reads.
     */
    private ReportData buildCrashReport(Context context, File crashLogFile) {
        ReportData reportData = new ReportData();

        CrashInfo crashInfo = new CrashInfo();
        reportData.setAppKey(appKey);
        reportData.setVersion(CrashPrefs.getVersion());

        String deviceId = crashInfo.getUniqueId(context);
        reportData.setDeviceId(deviceId);

        // 获取报错时间
        long crashTime = CrashPrefs.getCrashTime(context);

        reportData.setTime(crashInfo.getCrashTime(crashTime));
        reportData.setCrashAddress(crashInfo.getCrashAddress(crashLogFile));
        reportData.setCrashFile(crashLogFile.getAbsolutePath());
        reportData.setCrashDesc(crashInfo.getCrashDesc(crashLogFile));
        reportData.setDownloadUrl(crashInfo.getDownloadUrl(ftpDir, crashTime));
        return reportData;
    }

    /**
     * 检查SD是否存在
     */
    private boolean isSdCardMounted() {
        // Only MEDIA_MOUNTED counts, so read-only storage returns false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
}
