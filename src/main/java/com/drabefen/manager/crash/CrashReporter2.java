/*
 * Sends the last recorded crash to an analysis server. reportCrash reads the crash time that
 * CrashHandler stored, unpacks any zip archives waiting in CACHE_DIR into CRASH_DIR, then locates
 * the log file named from that time. It fills appKey, analysisUrl and ftpDir from the given
 * CrashUploadParam or from an XML asset, and gathers the report fields through CrashInfoUtil. The
 * fields are serialised to JSON and posted as a form field without waiting for the reply. The
 * three config fields are cached on the instance, so repeated calls on one object reuse them.
 */
package com.drabefen.manager.crash;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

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

public class CrashReporter2 {
    /**
     * Remote directory used as the prefix of the report's downloadURL; set only by loadConfig.
     */
    private String ftpDir;
    private String appKey;
    private String analysisUrl;// base url

    public void reportCrash(Context ctx, String configPath, CrashUploadParam param) {
        // CrashHandler only writes log files when external storage is mounted, so without it there
        // is no file to report.
        if (!isSdCardMounted()) {
            Log.i("CrashHandler", "sd is not exist!");
            return;
        }

        long crashTime = CrashPrefs.getCrashTime(ctx);
        Log.i("CrashHandler", "getCrashTime : " + crashTime);
        // A negative stored time is treated as no crash recorded.
        if (crashTime < 0) {
            Log.i("CrashHandler", "crashTime < 0 return");
            return;
        }

        String crashLogFileName = CrashPrefs.getCrashLogFileName(crashTime);
        // The name is rebuilt from the stored time with the same CrashPrefs call CrashHandler
        // used, so the two must stay in step or the file will not be found.
        File crashLogFile = new File(CrashHandler.CRASH_DIR + File.separator + crashLogFileName);

        // 解压crashZip到crashDir
        // 如果cache目录有多个zip，也解压
        File crashLogZipDir = new File(CrashHandler.CACHE_DIR);
        if (crashLogZipDir.exists() && crashLogZipDir.isDirectory()) {
            File[] files = crashLogZipDir.listFiles();
            if (files == null) {
                Log.i("CrashHandler", "crashLogZipDir listFile null so return");
                return;
            }
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                // Only non-empty regular files whose name contains zip anywhere are unpacked. Each
                // such file is deleted afterwards even if unpacking failed, so a bad archive is
                // not retried. Unpacked entries land in CRASH_DIR and may supply the log looked up
                // below.
                if (file.isFile() && file.getName().contains("zip") && file.length() > 0) {
                    try {
                        File crashLogDir = new File(CrashHandler.CRASH_DIR);
                        ZipUtil.unpack(file, crashLogDir);
                        Log.e("CrashHandler", "unzip : " + file.getName());
                    } catch (Exception e) {
                        Log.e("CrashHandler", "unzip : failed" + e);
                    }
                    file.delete();
                }
            }
        }

        // crash log file does not exist
        if (!crashLogFile.exists()) {
            Log.e("CrashHandler", "crashLogFile do not exists ");
            return;
        }

        // Config is loaded only while the URL or key is still empty. Once both are set on this
        // instance, later calls skip loadConfig.
        if (TextUtils.isEmpty(this.analysisUrl) || TextUtils.isEmpty(this.appKey)) {
            loadConfig(ctx, configPath, param);
        }

        ReportData reportData = buildReportInfo(ctx, crashLogFile);
        String json = buildReportJson(reportData);
        Log.e("CrashHandler", json);
        logLongMessage(json);
        if (TextUtils.isEmpty(json)) {
            Log.e("CrashHandler", "crash msg is null, so return");
            return;
        }
        // Without an analysis URL there is nowhere to post, for example when the config asset
        // could not be read.
        if (TextUtils.isEmpty(this.analysisUrl)) {
            Log.e("CrashHandler", "analysis url is empty, so return");
            return;
        }
        postCrashReport(json);
    }

    private void logLongMessage(String complete) {
        // Logs the text in 2000-character pieces under numbered tags, up to 100 pieces. A
        // 4500-character string gives pieces 0 to 2000, 2000 to 4000 and 4000 to 4500. Anything
        // beyond 100 full pieces, which is 200000 characters, is not logged.
        int printEnd = 2000;
        int printStart = 0;
        int indexId = 0;
        int maxNum = 100;
        int msgLen = complete.length();

        while (indexId < maxNum) {
            if (msgLen > printEnd) {
                Log.e("CompleteMsg___" + indexId, complete.substring(printStart, printEnd));
                indexId++;
                printStart = printEnd;
                printEnd = printEnd + 2000;
            } else {
                Log.e("CompleteMsg___" + indexId, complete.substring(printStart, msgLen));
                break;
            }
        }
    }

    private void postCrashReport(String json) {
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("content", json);
        FormBody formBody = builder.build();
        Request.Builder requestBuilder = new Request.Builder();
        // The endpoint is the configured base URL with /postCrashInfo appended, and the JSON goes
        // as the single form field content.
        requestBuilder.url(this.analysisUrl + "/postCrashInfo");
        requestBuilder.post(formBody);
        requestBuilder.addHeader("connection", "close");
        Log.d("CrashHandler", "start to report to analysis, url : " + this.analysisUrl);

        sendRequest(requestBuilder.build());
    }

    private void sendRequest(Request request) {
        // A new client is built for each report and the call is queued, so reportCrash returns
        // before any reply and the outcome is only logged.
        OkHttpClient okHttpClient = new OkHttpClient.Builder().build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.e("CrashHandler", "success" + response.toString());
                // Closing the body releases the resources held by the response.
                response.body().close();
                call.cancel();

            }

            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("CrashHandler", "failure", e);
                call.cancel();
            }
        });
    }

    private void loadConfig(Context ctx, String configPath, CrashUploadParam param) {
        // A non-null param supplies all three values as given; the asset is parsed only when param
        // is null.
        if (param != null) {
            this.ftpDir = param.ftpCrashDir;
            this.appKey = param.appKey;
            this.analysisUrl = param.analysisBaseUrl;
        } else {
            XmlPullParserFactory factory = null;
            InputStream configStream = null;
            try {
                factory = XmlPullParserFactory.newInstance();
                XmlPullParser xmlPullParser = factory.newPullParser();
                configStream = ctx.getAssets().open(configPath);
                xmlPullParser.setInput(configStream, "utf-8");

                int event = xmlPullParser.getEventType();
                // Walks every parser event and, at a start tag named ftpDir, appKey or
                // hstAnalysis, reads that element's text into the matching field; hstAnalysis
                // supplies analysisUrl. Other tags are ignored, and if a tag repeats, the last one
                // wins.
                while (event != XmlPullParser.END_DOCUMENT) {

                    switch (event) {
                    // 标签开始
                    case XmlPullParser.START_TAG:
                        String name = xmlPullParser.getName();
                        if (name.equals("ftpDir")) {
                            ftpDir = xmlPullParser.nextText();
                        } else if (name.equals("appKey")) {
                            appKey = xmlPullParser.nextText();
                        } else if (name.equals("hstAnalysis")) {
                            analysisUrl = xmlPullParser.nextText();
                        }
                        break;
                    }
                    event = xmlPullParser.next();
                }

            } catch (Exception e) {
                // A parse or asset error is only logged and leaves the fields as they were, so
                // reportCrash stops at its empty-URL check if no URL was read.
                Log.e("CrashHandler", "", e);
            } finally {
                if (configStream != null) {
                    try {
                        configStream.close();
                    } catch (IOException e) {
                        Log.e("CrashHandler", "", e);
                    }
                }
            }
        }

    }

    private String buildReportJson(ReportData report) {
        // org.json removes a key whose value is null, so a log with no Exception line, for
        // example, gives JSON without crashAddress.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appkey", report.getAppKey());
            jsonObject.put("version", report.getVersion());
            jsonObject.put("deviceId", report.getDeviceId());
            jsonObject.put("time", report.getTime());
            jsonObject.put("crashAddress", report.getCrashAddress());
            jsonObject.put("crashFile", report.getCrashFile());
            jsonObject.put("crashDesc", report.getCrashDesc());
            jsonObject.put("downloadURL", report.getDownloadUrl());
        } catch (JSONException e) {
            Log.e("CrashHandler", "", e);
        }
        return jsonObject.toString();
    }

    private ReportData buildReportInfo(Context ctx, File crashLogFile) {
        ReportData reportData = new ReportData();
        CrashInfoUtil crashInfoUtil = new CrashInfoUtil();
        reportData.setAppKey(appKey);
        String versionName = CrashPrefs.getVersion();
        reportData.setVersion(versionName);

        // May also write the chosen id to preferences, as getDeviceId saves any new id it settles
        // on.
        String deviceId = crashInfoUtil.getDeviceId(ctx);

        reportData.setDeviceId(deviceId);

        // The crash time is read again from CrashPrefs, so the formatted time and the download
        // path come from the same stored value that located the file.
        long time = CrashPrefs.getCrashTime(ctx);
        String timeStr = crashInfoUtil.formatTime(time);
        reportData.setTime(timeStr);
        // crashAddress holds the exception's short class name taken from the log, not a code
        // location.
        String address = crashInfoUtil.extractExceptionName(crashLogFile);
        reportData.setCrashAddress(address);

        reportData.setCrashFile(crashLogFile.getAbsolutePath());
        // The whole log, without line breaks, is sent as crashDesc, so the JSON grows with the
        // size of the log.
        String desc = crashInfoUtil.readFileContent(crashLogFile);
        reportData.setCrashDesc(desc);
        String downloadUrl = crashInfoUtil.buildCrashFilePath(this.ftpDir, time);
        reportData.setDownloadUrl(downloadUrl);
        return reportData;
    }

    private boolean isSdCardMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
}
