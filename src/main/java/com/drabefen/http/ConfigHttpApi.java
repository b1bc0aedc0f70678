/*
 * Sends configuration requests over OkHttp: update checks, feature and server-address queries,
 * device-list uploads and a meeting-room lookup. Each instance method registers the caller's
 * callback with setCallback and picks a URL, either from ServerConfig or, for some calls,
 * configUrl joined to a path, depending on ServerManager.shouldUseDefaultServer(). It checks that
 * OkHttp accepts the URL, then posts a JSON or form body through executeRequest with a timeout
 * value chosen per call. The static uploadDeviceInfo reuses uploadDevices and stores the last
 * successfully uploaded DeviceInfo in a file, so device info that has not changed is not sent
 * again.
 */
package com.drabefen.http;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drabefen.http.base.HttpBase;
import com.drabefen.log.Logger2;
import com.drabefen.manager.application.BaseApplication;
import com.drabefen.manager.config.ServerConfig;
import com.drabefen.manager.util.ObjectFileUtils;
import com.drabefen.manager.model.login.LoginInfo;
import com.drabefen.manager.model.configCenter.AddressRequest;
import com.drabefen.manager.model.configCenter.ConfigQuery;
import com.drabefen.manager.model.configCenter.ConfigRequest;
import com.drabefen.manager.model.configCenter.DeviceInfo;
import com.drabefen.manager.model.configCenter.DeviceListRequest;
import com.drabefen.manager.server.ServerManager;

import java.io.File;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 获取配置信息 HTTP API
 */
public class ConfigHttpApi extends HttpBase {

    /**
     * The UTF-8 charset makes RequestBody.create encode each JSON string as UTF-8 bytes for every
     * JSON body built here.
     */
    public static final MediaType JSON_MEDIA_TYPE =
            MediaType.parse("application/json; charset=utf-8");

    // 获取Server地址列表，新的
    private static final String SERVERS_ADDRESSES_V2_PATH = "/conf/v2/servers/addresses";

    // 获取Server地址列表，旧的（兼容需要）
    private static final String SERVERS_ADDRESSES_PATH = "/fmapi/servers/addresses";

    /**
     * 获取更新版本
     */
    public void checkUpdate(ResponseCallback callback, LoginInfo loginInfo, String configUrl) {
        // With no callback there would be no way to report a result, so nothing is sent.
        if (callback == null) {
            return;
        }
        // The callback is registered before loginInfo is checked, so a null loginInfo returns
        // without a request and without any callback call.
        setCallback(callback);

        if (loginInfo == null) {
            return;
        }

        RequestBody requestBody = null;
        String url = null;

         Gson gson =new Gson();
        // On the default server the JSON is wrapped in a form field named content and sent to a
        // fixed ServerConfig address; otherwise the same JSON is the raw body, posted to configUrl
        // plus a private path.
        if (ServerManager.getInstance().shouldUseDefaultServer()) {
            FormBody.Builder body = new FormBody.Builder();
            body.add("content", gson.toJson(loginInfo));
            requestBody = body.build();
            url = ServerConfig.getAddress("ANALYSIS_CHECK_UPDATE");
        } else {
            String content = gson.toJson(loginInfo);
            requestBody = RequestBody.create(JSON_MEDIA_TYPE, content);

            // configUrl is joined to the path with no separator handling, so a malformed result
            // only shows up when OkHttp parses it below.
            url = configUrl + ServerConfig.getAddress("PRIVATE_CONFIG_CHECKUPDATE");
        }

        Request.Builder requestBuilder = new Request.Builder();

        // OkHttp's url(String) throws IllegalArgumentException for a string that is not a valid
        // HTTP or HTTPS URL; the caller then gets onFailure with code -1 and an empty message
        // instead of a request.
        try {
            requestBuilder.url(url);
        } catch (IllegalArgumentException e) {
            callback.onFailure(url, -1, new String());
            return;
        }

        // connection: close asks the server to drop the connection after the response, so it is
        // not kept for reuse.
        requestBuilder.addHeader("connection", "close");
        requestBuilder.post(requestBody);

        // The second argument is the timeout value handed to HttpBase; the query calls here use
        // 3000, against 15000 for the device upload.
        executeRequest(requestBuilder.build(), 3000);
    }

    /**
     * 上传设备信息
     */
    public void uploadDevices(DeviceListRequest request,
                              ResponseCallback callback) {
        if (request == null || callback == null) {
            return;
        }
        setCallback(callback);

        Gson gson = new Gson();
        String content = gson.toJson(request);
        // The whole JSON payload goes to the debug log before it is sent.
        Logger2.debug("BaseHttpNet", content);

        String url = ServerConfig.getAddress("ANALYSIS_POST_DEVICES");
        Request.Builder requestBuilder = new Request.Builder();

        try {
            requestBuilder.url(url);
        } catch (IllegalArgumentException e) {
            callback.onFailure(url, -1, new String());
            return;
        }

        requestBuilder.addHeader("Accept", "application/json");
        requestBuilder.addHeader("Content-Type", "application/json");
        requestBuilder.addHeader("connection", "close");
        requestBuilder.post(RequestBody.create(JSON_MEDIA_TYPE, content));

        // This upload gets a much larger timeout value than the queries.
        executeRequest(requestBuilder.build(), 15000);
    }

    /**
     * 查询配置信息
     */
    public void queryNetFeatures(ResponseCallback callback, ConfigQuery request, String configUrl) {
        if (callback == null) {
            return;
        }
        setCallback(callback);

        if (request == null) {
            return;
        }

        String url = null;
        // Default server uses a fixed ServerConfig address and ignores configUrl; otherwise
        // configUrl is the base.
        if (ServerManager.getInstance().shouldUseDefaultServer()) {
            url = ServerConfig.getAddress("CONFIG_QUERY_NETFEATURES");
        } else {
            // 使用配置中心地址，否则是固定的
            url = configUrl + ServerConfig.getAddress("PRIVATE_CONFIG_NETFEATURES");
        }


        Request.Builder requestBuilder = new Request.Builder();

        try {
            requestBuilder.url(url);
        } catch (IllegalArgumentException e) {
            callback.onFailure(url, -1, new String());
            return;
        }

        requestBuilder.addHeader("Accept", "application/json");
        requestBuilder.addHeader("Content-Type", "application/json");
        requestBuilder.addHeader("connection", "close");

        Gson gson = new Gson();
        String content = gson.toJson(request);

        requestBuilder.post(RequestBody.create(JSON_MEDIA_TYPE, content));

        executeRequest(requestBuilder.build(), 3000);
    }

    /**
     * 查询本地配置信息
     */
    public void queryLocalFeatures(ResponseCallback callback, ConfigRequest request, String configUrl) {
        if (callback == null) {
            return;
        }
        setCallback(callback);

        if (request == null) {
            return;
        }
        String url = null;
        // Same URL choice as queryNetFeatures, using the local-features keys.
        if (ServerManager.getInstance().shouldUseDefaultServer()) {
            url = ServerConfig.getAddress("CONFIG_QUERY_LOCALFEATURES");
        } else {
            // 使用配置中心地址，否则是固定的
            url = configUrl + ServerConfig.getAddress("PRIVATE_CONFIG_LOCALFEATURES");
        }


        Request.Builder requestBuilder = new Request.Builder();

        try {
            requestBuilder.url(url);
        } catch (IllegalArgumentException e) {
            callback.onFailure(url, -1, new String());
            return;
        }

        requestBuilder.addHeader("Accept", "application/json");
        requestBuilder.addHeader("Content-Type", "application/json");
        requestBuilder.addHeader("connection", "close");

        Gson gson = new Gson();
        String content = gson.toJson(request);


        requestBuilder.post(RequestBody.create(JSON_MEDIA_TYPE, content));

        executeRequest(requestBuilder.build(), 3000);
    }

    /**
     * 查询服务器地址
     */
    public void queryServerAddresses(ResponseCallback callback, AddressRequest request, String configUrl) {
        if (callback == null) {
            return;
        }
        setCallback(callback);

        if (request == null) {
            return;
        }

        String url;
        // Both branches build on configUrl; only the path differs, v2 for the default server and
        // the older one otherwise.
        if (ServerManager.getInstance().shouldUseDefaultServer()) {
            // 查会议配置中心地址v2
            url = configUrl + SERVERS_ADDRESSES_V2_PATH;
        } else {
            // fmapi 私有的，请求地址
            url = configUrl + SERVERS_ADDRESSES_PATH;
        }

        Request.Builder requestBuilder = new Request.Builder();

        try {
            requestBuilder.url(url);
        } catch (IllegalArgumentException e) {
            callback.onFailure(url, -1, new String());
            return;
        }

        requestBuilder.addHeader("Accept", "application/json");
        requestBuilder.addHeader("Content-Type", "application/json");
        requestBuilder.addHeader("connection", "close");

        Gson gson = new Gson();
        String content = gson.toJson(request);


        requestBuilder.post(RequestBody.create(JSON_MEDIA_TYPE, content));

        executeRequest(requestBuilder.build(), 3000);
    }

    /**
     * 保存设备信息的文件地址
     */
    private static final String DEVICE_INFO_FILE_PATH =
            BaseApplication.getContext().getFilesDir().getAbsolutePath() + File.separator + "DeviceInfo.obj";

    /**
     * 上传终端信息
     */
    public static void uploadDeviceInfo(final long agentCode) {
        // 取新的终端信息
        final DeviceInfo deviceInfo = new DeviceInfo();
        // The stored copy lives in DeviceInfo.obj under the app files directory; that path is
        // built when the class is initialized from BaseApplication.getContext(), so the
        // application context must exist before this class is first touched.
        Logger2.debug("BaseHttpNet", deviceInfo.toString());

        // 取保存的旧信息
        Object obj = ObjectFileUtils.readObject(new File(DEVICE_INFO_FILE_PATH));

        DeviceInfo savedDeviceInfo = null;
        // A missing file, a failed read or an object of another type all leave savedDeviceInfo
        // null; under the equals contract a comparison with null is false, so the upload goes
        // ahead.
        if (obj != null && obj instanceof DeviceInfo) {
            savedDeviceInfo = (DeviceInfo) obj;
        }

        // 如果新旧信息没有变化，则不需要再次上传
        if (deviceInfo.equals(savedDeviceInfo)) {
            Logger2.debug("BaseHttpNet", "old and new info equal, return");
            return;
        }

        Logger2.debug("BaseHttpNet", savedDeviceInfo != null ? savedDeviceInfo.toString() : "savedDeviceInfo is null");


        // A separate instance gets its own setCallback registration for this background upload.
        ConfigHttpApi configHttpApi = new ConfigHttpApi();
        configHttpApi.uploadDevices(new DeviceListRequest(agentCode), new ResponseCallback() {
            @Override
            public void onSuccess(String tag, String responseContent) {
                try {
                    Gson gson = new Gson();
                    Logger2.debug("BaseHttpNet", "responseContent = " + responseContent);

                    // The response is read as a flat string map; for example {"code":"0"} leads to
                    // saving the file, while {"code":"5"} saves nothing.
                    Map<String, String> map = gson.fromJson(responseContent, new TypeToken<Map<String, String>>() {
                    }.getType());
                    if (map != null && map.get("code") != null) {
                        if (map.get("code").equals("0")) {
                            Logger2.info("BaseHttpNet", "upload device info success");
                            // The file is written only after a confirmed success, so a failed or
                            // rejected upload leaves the old copy, the next call still sees a
                            // difference and uploads again.
                            ObjectFileUtils.writeObject(deviceInfo, new File(DEVICE_INFO_FILE_PATH));
                        }
                    }
                } catch (Exception e) {
                    // Bad JSON or an unexpected shape is only logged; the stored file stays as it
                    // was.
                    Logger2.logException("BaseHttpNet", e);
                }
            }

            @Override
            public void onFailure(String url, int errorCode, String errMsg) {
                // 异常只打印log，不进行其他的操作
                Logger2.info("BaseHttpNet", "upload is error = " + errorCode);
            }
        });
    }

    /**
     * 查询会议室信息
     *
     * @param callback
     * @param roomId
     */
    public void queryMeetingRoomInfo(ResponseCallback callback, String roomId) {
        if (callback == null) {
            return;
        }
        setCallback(callback);

        FormBody.Builder builder = new FormBody.Builder();
        // roomId is sent as a form field, not in the URL.
        builder.add("roomId", roomId);

        String url = ServerConfig.getAddress("INTERFACE_QUERY_MEETINGROOMINFO_NEW");

        Request.Builder requestBuilder = new Request.Builder();

        try {
            // The URL is first checked on a throwaway builder, so an invalid address is reported
            // through onFailure before the real request is assembled.
            requestBuilder.url(url);
        } catch (IllegalArgumentException e) {
            callback.onFailure(url, -1, new String());
            return;
        }

        FormBody formBody = null;
        formBody = builder.build();
        Request.Builder request = new Request.Builder();
        request.url(url);
        if (formBody != null) {
            request.post(formBody);
        }
        // The Authorization value comes from HttpBase.buildAuthorization for this exact URL.
        request.addHeader("Authorization", buildAuthorization(url));

        // This lookup uses the shortest timeout value in the class.
        executeRequest(request.build(), 2000);
    }

}
