/*
 * Static factories that create an OaApiService against one of three base URLs and prepare one
 * request each. Each method puts its arguments into a JsonObject and passes the string form as the
 * "params" form field. Retrofit sends a Call only when it is executed or enqueued, and an
 * Observable only when something subscribes. When RxHttpClient gives back no service, the method
 * returns null, and callers must check for that. The UserSession platform URL serves share,
 * version and preview requests, while the MQTT config's message URL serves the message listing
 * requests.
 */
package com.quaralia.app.oa.api;

import android.content.Context;
import android.text.TextUtils;

import com.quaralia.app.R;
import com.quaralia.core.cache.CacheStore;
import com.quaralia.core.rxjava.RxHttpClient;
import com.quaralia.core.rxjava.bean.BaseData;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.message.config.MqttConfigManager;
import com.google.gson.JsonObject;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class OaRequests {

    /**
     * Appends a trailing slash so relative paths such as "calShare" resolve beneath the base path
     * rather than replacing its last segment. Unlike getAppUrl, it calls endsWith directly, so the
     * platform URL must be non-null.
     */
    private static String getMessageRestUrl() {
        String baseUrl = UserSession.getInstance().getPlatformUrl();
        if (!baseUrl.endsWith("/")) {
            baseUrl += '/';// 用于网络请求
        }
        return baseUrl;
    }

    /**
     * Used by getVersion and getPreviewUrl; a null platform URL is returned unchanged.
     */
    public static String getAppUrl() {
        String telUrl = UserSession.getInstance().getPlatformUrl();
        if (telUrl != null && !telUrl.endsWith("/")) {
            telUrl += '/';// 用于网络请求
        }
        return telUrl;
    }

    /**
     * 消息推送地址获取
     */
    private static String getMessageBaseUrl() {
        // A null or empty message URL is returned as it is, with no slash added.
        String baseUrl = MqttConfigManager.getInstance().getConfig().messageresturl;
        if (!TextUtils.isEmpty(baseUrl) && !baseUrl.endsWith("/")) {
            baseUrl += '/';// 用于网络请求
        }
        return baseUrl;
    }

    /**
     * 推荐分享
     */
    public static Call<ResponseBody> shareApp() {
        // Resolves against the UserSession platform URL through getMessageRestUrl.
        OaApiService service = RxHttpClient.createRxService(getMessageRestUrl(), OaApiService.class);
        if (service == null) {
            return null;
        }
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("appguid", UserSession.getInstance().getAppGuid());
        jsonObject.addProperty("sharetype", "android");
        return service.shareCalendar(jsonObject.toString());
    }

    /**
     * 版本信息
     */
    public static Observable<BaseData<Object>> getVersion(Context context) {
        String appVersion = context.getString(R.string.oa_version).substring(0, 5);
        OaApiService service = RxHttpClient.createRxService(getAppUrl(), OaApiService.class);
        if (service == null) {
            return null;
        }
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("appversion", appVersion);
        return service.getVersion(jsonObject.toString());
    }

    /**
     * 获取推送列表
     */
    public static Call<ResponseBody> getFirstMessagePerType() {
        OaApiService service = RxHttpClient.createRxService(getMessageBaseUrl(), OaApiService.class);
        if (service == null) {
            return null;
        }
        JsonObject jsonObject = new JsonObject();
        // This request reads the channel id from CacheStore, whereas the two list methods read it
        // from the MQTT config.
        jsonObject.addProperty("channelid", CacheStore.getValue("message-channel-id"));
        return service.listFirstMessages(jsonObject.toString());
    }

    /**
     * 获取指定类型的消息列表，带消息状态标识
     */
    public static Call<ResponseBody> listAllMessagesByTypeWithStatus(String typeid, int currentpageindex, int pagesize, int status) {
        OaApiService service = RxHttpClient.createRxService(getMessageBaseUrl(), OaApiService.class);
        if (service == null) {
            return null;
        }
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("typeid", typeid);
        jsonObject.addProperty("currentpageindex", currentpageindex);
        jsonObject.addProperty("pagesize", pagesize);
        jsonObject.addProperty("channelid", MqttConfigManager.getInstance().getConfig().channelid);
        // The status field is the only difference between this body and the one built by
        // listMessagesByType.
        jsonObject.addProperty("status", status);
        return service.listAllMessagesByType(jsonObject.toString());
    }

    /**
     * 获取指定类型的消息列表
     */
    public static Call<ResponseBody> listMessagesByType(String typeid, int currentPageIndex, int pageSize) {
        OaApiService service = RxHttpClient.createRxService(getMessageBaseUrl(), OaApiService.class);
        if (service == null) {
            return null;
        }
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("typeid", typeid);
        jsonObject.addProperty("currentpageindex", currentPageIndex);
        jsonObject.addProperty("pagesize", pageSize);
        jsonObject.addProperty("channelid", MqttConfigManager.getInstance().getConfig().channelid);
        return service.listMessagesByType(jsonObject.toString());
    }

    // 获取附件预览地址
    public static Observable<BaseData<JsonObject>> getPreviewUrl(String attachguid) {
        OaApiService service = RxHttpClient.createRxService(getAppUrl(), OaApiService.class);
        if (service == null) {
            return null;
        }
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("attachguid", attachguid);
        return service.getPreviewUrl(jsonObject.toString());
    }
}
