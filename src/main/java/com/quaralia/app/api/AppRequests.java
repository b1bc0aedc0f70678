/*
 * Builds the JSON "params" payload for each AppApi call from session, device and build data,
 * creates the Retrofit service and returns the call's Observable without subscribing to it. A
 * call's server depends on the helper it uses: the platform URL, a sibling "frame" path derived
 * from it, or the message REST URL from the MQTT config. Every public method returns null when
 * RxHttpClient yields no service, and uploadCrashLog also returns null when the crash text cannot
 * be written to a file, so callers must null-check before subscribing.
 */
package com.quaralia.app.api;

import android.bluetooth.BluetoothAdapter;
import android.os.Build;
import android.text.TextUtils;

import com.quaralia.app.bean.UpdateBean;
import com.quaralia.core.rxjava.RxHttpClient;
import com.quaralia.core.util.security.SecurityParam;
import com.quaralia.core.rxjava.bean.BaseData;
import com.quaralia.core.util.common.AppUtil;
import com.quaralia.core.util.reflect.ResManager;
import com.google.gson.JsonObject;

import io.reactivex.Observable;

import java.io.File;
import java.io.FileOutputStream;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

import com.quaralia.core.application.AppContext;
import com.quaralia.core.util.common.PathUtil;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.core.util.device.ScreenUtils;
import com.quaralia.message.config.MqttConfigManager;

public class AppRequests {
    private static String getBaseUrl() {
        String baseurl = UserSession.getInstance().getPlatformUrl();
        if (!baseurl.endsWith("/")) {
            baseurl += "/";
        }
        return baseurl;
    }

    private static String getFrameUrl() {
        String baseurl = UserSession.getInstance().getPlatformUrl();
        // The trailing slash must go first; otherwise the cut below would only remove that slash
        // and keep the last segment.
        if (baseurl.endsWith("/")) {
            baseurl = baseurl.substring(0, baseurl.lastIndexOf("/"));
        }
        baseurl = baseurl.substring(0, baseurl.lastIndexOf("/"));
        return baseurl + "/frame/";
    }

    /**
     * The configured value may be null or empty; TextUtils.isEmpty covers both, and such a value
     * is returned unchanged.
     */
    private static String getMessageUrl() {
        String baseurl = MqttConfigManager.getInstance().getConfig().messageresturl;
        if (!TextUtils.isEmpty(baseurl) && !baseurl.endsWith("/")) {
            baseurl += "/";
        }
        return baseurl;
    }

    /**
     * 检查当前登录的用户状态
     *
     * @param loginid
     * @return
     */
    public static Observable<BaseData<JsonObject>> checkUser(String loginid) {
        // The user check goes to the message server, not the platform URL.
        AppApi api = RxHttpClient.createRxService(getMessageUrl(), AppApi.class);
        if (api == null) {
            return null;
        }
        JsonObject jsonObject = new JsonObject();
        // getDefaultAdapter returns null on devices without Bluetooth; in that case, or when the
        // adapter has no name, the localized "main_unknown" string is sent instead.
        BluetoothAdapter myDevice = BluetoothAdapter.getDefaultAdapter();

        String result;
        if (myDevice != null && myDevice.getName() != null) {
            result = myDevice.getName();
        } else {
            result = AppContext.getContext().getString(ResManager.getStringInt("main_unknown"));
        }
        jsonObject.addProperty("devicedetailinfo", result);
        // The login id is sent under the "displayname" key.
        jsonObject.addProperty("displayname", loginid);
        jsonObject.addProperty("deviceid", ScreenUtils.getDeviceId(AppContext.getContext()));
        jsonObject.addProperty("appguid", UserSession.getInstance().getAppGuid());
        jsonObject.addProperty("appversion", AppUtil.getVersionName(AppContext.getContext()));
        // Manufacturer, model and OS release, joined by single spaces.
        jsonObject.addProperty("deviceinfo", Build.MANUFACTURER + " " + Build.MODEL + " " + Build.VERSION.RELEASE);
        return api.checkUser(jsonObject.toString());
    }

    /**
     * 获取模块列表
     *
     * @return
     */
    public static Observable<BaseData<JsonObject>> getModuleList() {
        AppApi api = RxHttpClient.createRxService(getMessageUrl(), AppApi.class);
        if (api == null) {
            return null;
        }
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("appguid", UserSession.getInstance().getAppGuid());
        jsonObject.addProperty("platform", UserSession.getInstance().getPlatform());

        return api.getModuleList(jsonObject.toString());
    }

    /**
     * 提交意见反馈
     *
     * @param content
     */
    public static Observable<BaseData<JsonObject>> sendFeedback(String content) {
        // Feedback goes to the platform URL; optString below yields "" when the session user lacks
        // a key.
        AppApi api = RxHttpClient.createRxService(getBaseUrl(), AppApi.class);
        if (api == null) {
            return null;
        }
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("userid", UserSession.getInstance().getUserInfo().optString("userguid"));
        jsonObject.addProperty("content", content);
        jsonObject.addProperty("appguid", UserSession.getInstance().getAppGuid());
        jsonObject.addProperty("deviceinfo", ScreenUtils.getDeviceInfo());
        jsonObject.addProperty("displayname", UserSession.getInstance().getUserInfo().optString("displayname"));

        return api.feedback(jsonObject.toString());
    }

    /**
     * 上传程序异常日志
     */
    public static Observable<BaseData<JsonObject>> uploadCrashLog(Map<String, String> map) {
        AppApi api = RxHttpClient.createRxService(getBaseUrl(), AppApi.class);
        if (api == null) {
            return null;
        }
        // The timestamp pattern runs from year to milliseconds, giving a 17-digit name that serves
        // as both the uploaded "filename" and the local file name.
        String fileName = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
        JSONObject user = UserSession.getInstance().getUserInfo();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("appguid", UserSession.getInstance().getAppGuid());
        jsonObject.addProperty("appversion", AppUtil.getVersionName(AppContext.getContext()));
        jsonObject.addProperty("systemversion", Build.VERSION.RELEASE);
        jsonObject.addProperty("devicemodel", Build.MODEL);
        jsonObject.addProperty("manufacturer", Build.MANUFACTURER);
        jsonObject.addProperty("userguid", user.optString("userguid"));
        jsonObject.addProperty("loginid", user.optString("loginid"));
        jsonObject.addProperty("displayname", user.optString("displayname"));
        jsonObject.addProperty("filename", fileName + ".crash");
        jsonObject.addProperty("contenttype", ".crash");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The map must carry "time" in "yyyy-MM-dd HH:mm:ss" form, sent as epoch milliseconds, and
        // "log" with the crash text.
        jsonObject.addProperty("createdate", format.parse(map.get("time"), new ParsePosition(0)).getTime());

        // The file is written before the upload is built; a null result (an empty log or a write
        // error) ends the call with null.
        File file = saveCrashFile(fileName, map.get("log"));
        if (file == null) {
            return null;
        }
        // The file name is used as both the multipart field name and the filename, while the
        // metadata JSON travels as the text "params" part.
        RequestBody errorLogBody = RequestBody.create(MediaType.parse("application/otcet-stream"), file);
        return api.uploadErrorLog(
                RequestBody.create(MediaType.parse("text/plain"), jsonObject.toString()),
                MultipartBody.Part.createFormData(file.getName(), file.getName(), errorLogBody));
    }

    /**
     * 保存Crash信息至文件
     */
    private static File saveCrashFile(String fileName, String log) {
        // Crash files are kept in a "Crash/" folder under the storage path, named
        // "<fileName>.crash".
        File dir = new File(PathUtil.getStoragePath() + "Crash/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        try {
            byte[] data = log.getBytes();
            // An empty log produces no file, so nothing empty is uploaded.
            if (data.length == 0) {
                return null;
            }
            File file = new File(dir.getPath() + "/" + fileName + ".crash");
            if (!file.exists()) {
                file.createNewFile();
            }
            // FileOutputStream truncates any existing content, and the finally block closes the
            // stream even if the write throws.
            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(data);
            } finally {
                fos.close();
            }
            return file;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取App配置参数
     *
     * @return
     */
    public static Observable<BaseData<JsonObject>> getAppParams() {
        // Only the app guid is sent, to the platform URL.
        AppApi api = RxHttpClient.createRxService(getBaseUrl(), AppApi.class);
        if (api == null) {
            return null;
        }
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("appguid", UserSession.getInstance().getAppGuid());

        return api.getAppParams(jsonObject.toString());
    }

    /**
     * 检查移动端的最新版本
     *
     * @param mobileVersion
     * @return
     */
    public static Observable<BaseData<JsonObject>> checkMobileVersion(String mobileVersion) {
        // Unlike the other calls, this service is built through createRxServiceWithParam with a
        // new SecurityParam.
        AppApi api = RxHttpClient.createRxServiceWithParam(getBaseUrl(), AppApi.class, new SecurityParam());
        if (api == null) {
            return null;
        }
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("mobileversion", mobileVersion);

        return api.checkMobileVersion(jsonObject.toString());
    }

    /**
     * 检查升级
     *
     * @return
     */
    public static Observable<BaseData<UpdateBean>> checkSoftwareUpdate() {
        // Uses the same SecurityParam-based construction as checkMobileVersion, and sends the same
        // appguid and platform pair as getModuleList.
        AppApi api = RxHttpClient.createRxServiceWithParam(getBaseUrl(), AppApi.class, new SecurityParam());
        if (api == null) {
            return null;
        }
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("appguid", UserSession.getInstance().getAppGuid());
        jsonObject.addProperty("platform", UserSession.getInstance().getPlatform());

        return api.checkSoftwareUpdate(jsonObject.toString());
    }

    /**
     * 添加可信设备
     *
     * @param code
     * @return
     */
    public static Observable<BaseData<JsonObject>> addReliableDevice(String code) {
        // Trusted-device registration targets the derived "frame/" URL rather than the platform
        // URL itself.
        AppApi api = RxHttpClient.createRxService(getFrameUrl(), AppApi.class);
        if (api == null) {
            return null;
        }
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("code", code);
        jsonObject.addProperty("appversion", AppUtil.getVersionName(AppContext.getContext()));
        jsonObject.addProperty("devicedetailinfo", Build.MANUFACTURER + " " + Build.MODEL);
        jsonObject.addProperty("appguid", UserSession.getInstance().getAppGuid());
        // These keys are camel-cased ("deviceId", "deviceInfo"), unlike checkUser's "deviceid",
        // and "deviceInfo" repeats "devicedetailinfo"; renaming any key changes what the server
        // receives.
        jsonObject.addProperty("deviceId", ScreenUtils.getDeviceId(AppContext.getContext()));
        jsonObject.addProperty("deviceInfo", Build.MANUFACTURER + " " + Build.MODEL);

        return api.addReliableDevice(jsonObject.toString());
    }
}
