/*
 * Builds JSON "params" payloads for the gesture password, rate-limit, picture upload, password
 * change and account calls, creating GesturePasswordApi or ContactApi services per call. Gesture,
 * rate-limit, upload and account calls target the MQTT config's message URL, while the password
 * change and fetchUrl use the platform URL. getCornerCountList takes a base URL from its caller,
 * falling back to the platform URL. Every method returns null when no service can be created, and
 * Observable or Call results are returned without being subscribed or executed.
 */
package com.quaralia.app.api;

import android.text.TextUtils;

import com.quaralia.contact.api.ContactApi;
import com.quaralia.core.rxjava.RxHttpClient;
import com.quaralia.core.rxjava.bean.BaseData;
import com.google.gson.JsonObject;

import io.reactivex.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;

import com.quaralia.core.util.common.UserSession;
import com.quaralia.message.config.MqttConfigManager;

public class UserRequests {
    private static String getBaseUrl(String url) {
        if (url == null || url.isEmpty()) {
            url = UserSession.getInstance().getPlatformUrl();
        }
        if (url != null && !url.endsWith("/")) {
            url += "/";
        }
        return url;
    }

    /**
     * Same rule as the message-URL helper in AppRequests: a null or empty value is returned
     * unchanged.
     */
    private static String getMessageUrl() {
        String baseurl = MqttConfigManager.getInstance().getConfig().messageresturl;
        if (!TextUtils.isEmpty(baseurl) && !baseurl.endsWith("/")) {
            baseurl += "/";
        }
        return baseurl;
    }

    @Deprecated
    public static Call<ResponseBody> fetchUrl(String url) {
        // The platform base URL is needed only to build the service; the url passed through @Url
        // decides the target.
        GesturePasswordApi api = RxHttpClient.createRxService(UserRequests.getBaseUrl(""), GesturePasswordApi.class);
        if (api == null) {
            return null;
        }
        return api.fetchUrl(url);
    }

    /**
     * A caller-supplied baseUrl overrides the platform URL; the "typestr" value is forwarded as
     * given.
     */
    public static Call<ResponseBody> getCornerCountList(String baseUrl, String type) {
        GesturePasswordApi api = RxHttpClient.createRxService(UserRequests.getBaseUrl(baseUrl), GesturePasswordApi.class);
        if (api == null) {
            return null;
        }
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("typestr", type);
        return api.getCornerCountList(jsonObject.toString());
    }

    /**
     * 启用、或重新设置手势密码
     *
     * @return
     */
    public static Observable<BaseData<JsonObject>> enableGesturePassword() {
        // Enabling, checking, uploading and deleting the gesture password all go to the message
        // URL.
        GesturePasswordApi api = RxHttpClient.createRxService(getMessageUrl(), GesturePasswordApi.class);
        if (api == null) {
            return null;
        }
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("appguid", UserSession.getInstance().getAppGuid());

        return api.enableGesturePassword(jsonObject.toString());
    }

    /**
     * 校验手势密码
     *
     * @param gesturePassword
     * @return
     */
    public static Observable<BaseData<JsonObject>> checkGesturePassword(String gesturePassword) {
        GesturePasswordApi api = RxHttpClient.createRxService(getMessageUrl(), GesturePasswordApi.class);
        if (api == null) {
            return null;
        }
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("gesturepassword", gesturePassword);

        return api.checkGesturePassword(jsonObject.toString());
    }

    /**
     * 上传手势密码
     *
     * @param gesturePassword
     * @return
     */
    public static Observable<BaseData<JsonObject>> uploadGesturePassword(String gesturePassword) {
        GesturePasswordApi api = RxHttpClient.createRxService(getMessageUrl(), GesturePasswordApi.class);
        if (api == null) {
            return null;
        }
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("gesturepassword", gesturePassword);

        return api.uploadGesturePassword(jsonObject.toString());
    }

    /**
     * 删除手势密码
     *
     * @return
     */
    public static Observable<BaseData<JsonObject>> deleteGesturePassword() {
        GesturePasswordApi api = RxHttpClient.createRxService(getMessageUrl(), GesturePasswordApi.class);
        if (api == null) {
            return null;
        }
        // No fields are added, so the server receives "{}" as params.
        JsonObject jsonObject = new JsonObject();

        return api.deleteGesturePassword(jsonObject.toString());
    }

    /**
     * 校验操作频率是否正确
     *
     * @return
     */
    public static Observable<BaseData<Object>> validateOperationRateLimit(String operationratelimituuid, String mode, String password) {
        // The three values are sent as given, under lowercase keys, to the rate-limit validation
        // endpoint.
        GesturePasswordApi api = RxHttpClient.createRxService(getMessageUrl(), GesturePasswordApi.class);
        if (api == null) {
            return null;
        }
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("operationratelimituuid", operationratelimituuid);
        jsonObject.addProperty("mode", mode);
        jsonObject.addProperty("password", password);

        return api.validateOperationRateLimit(jsonObject.toString());
    }

    /**
     * 上传图片
     */
    public static Call<ResponseBody> uploadPicture(String contentType, File file) {
        // Builds two multipart parts: "piccontenttype" carries the type string, and "file" carries
        // the file bytes with that same type as its media type. OkHttp's MediaType.parse returns
        // null for a malformed type string, leaving the file part untyped.
        ContactApi api = RxHttpClient.createRxService(getMessageUrl(), ContactApi.class);
        if (api == null) {
            return null;
        }
        List<MultipartBody.Part> list = new ArrayList<>();
        RequestBody body = RequestBody.create(MediaType.parse(contentType), file);
        MultipartBody.Part piccontenttype = MultipartBody.Part.createFormData("piccontenttype", contentType);
        MultipartBody.Part partFile = MultipartBody.Part.createFormData("file", file.getName(), body);
        list.add(piccontenttype);
        list.add(partFile);
        return api.uploadPicture(list);
    }

    /**
     * 重新设置密码
     */
    public static Call<ResponseBody> changePassword(String oldPassword, String password) {
        // The JSON is built before the service, from the session's loginid (optString gives "" if
        // absent) and the two passwords, and it is sent to the platform URL.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("loginid", UserSession.getInstance().getUserInfo().optString("loginid"));
        jsonObject.addProperty("oldpwd", oldPassword);
        jsonObject.addProperty("newpwd", password);
        ContactApi api = RxHttpClient.createRxService(getBaseUrl(""), ContactApi.class);
        if (api == null) {
            return null;
        }
        return api.changePassword(jsonObject.toString());
    }

    /**
     * 获取账号信息
     */
    public static Call<ResponseBody> getAccountInfo() {
        // Account info is requested from the message URL with an empty "{}" params payload.
        ContactApi api = RxHttpClient.createRxService(getMessageUrl(), ContactApi.class);
        if (api == null) {
            return null;
        }
        JsonObject jsonObject = new JsonObject();
        return api.getAccountInfo(jsonObject.toString());
    }
}
