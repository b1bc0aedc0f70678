/*
 * Builds Retrofit calls to the message server, one static method per server action. Each method
 * starts from params(), which adds the cached channelid, then adds its own fields. It hands the
 * object to post, which serialises it into the one "params" form field and posts it to the action
 * name under messageresturl. The calls are returned unexecuted, for the caller to run.
 */
package com.quaralia.message.api;

import android.text.TextUtils;

import com.quaralia.core.rxjava.RxHttpClient;
import com.quaralia.message.config.MqttConfigManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Requests to the message server (MqttConfigManager's messageresturl): each a POST of one form
 * field "params" holding JSON with the message channelid, answered by the {status, custom}
 * envelope. The user is the one of the bearer token. null when no message server is set.
 */
public class MessageApi {

    /**
     * One generic endpoint: the action name fills the relative path, and the JSON text is sent
     * URL-encoded as the "params" field.
     */
    interface Service {
        @FormUrlEncoded
        @POST("{action}")
        Call<ResponseBody> post(@Path("action") String action, @Field("params") String params);
    }

    public static Call<ResponseBody> getLastMsg() {
        return post("listfirstmessageeachtype_v7", params());
    }

    public static Call<ResponseBody> deleteMsgByTypeId(String typeid) {
        JsonObject params = params();
        params.addProperty("typeid", typeid);
        return post("deletemessagebytype_v7", params);
    }

    public static Call<ResponseBody> setMsgTop(String typeid, String istop) {
        JsonObject params = params();
        params.addProperty("typeid", typeid);
        params.addProperty("istop", istop);
        return post("setmessagetypetop_v7", params);
    }

    public static Call<ResponseBody> getStatus(String messageguid) {
        JsonObject params = params();
        params.addProperty("messageguid", messageguid);
        return post("getmessagestatus_v7", params);
    }

    /**
     * The page index and size are passed through unchanged, so whether pages count from 0 or 1 is
     * the server's rule.
     */
    public static Call<ResponseBody> getHistoryMsg(String typeid, int currentpageindex, int pagesize) {
        return post("listmessagebytype_v7", pageParams(typeid, currentpageindex, pagesize));
    }

    public static Call<ResponseBody> getEnableAndTop(String typeid) {
        JsonObject params = params();
        params.addProperty("typeid", typeid);
        return post("getmessagetypesetting_v7", params);
    }

    public static Call<ResponseBody> setMsgNoDisturb(String typeid, String isnodisturb) {
        JsonObject params = params();
        params.addProperty("typeid", typeid);
        params.addProperty("isnodisturb", isnodisturb);
        return post("setmessagetypenodisturb_v7", params);
    }

    /**
     * The guids go out as a JSON array, for example {"channelid":…, "messageguids":["a","b"]}. An
     * empty array sends [], and a null array throws NullPointerException at the loop.
     */
    public static Call<ResponseBody> deleteMsgByMsgGuid(String[] messageguids) {
        JsonArray guids = new JsonArray();
        for (String guid : messageguids) {
            guids.add(guid);
        }
        JsonObject params = params();
        params.add("messageguids", guids);
        return post("deletemessage_v7", params);
    }

    public static Call<ResponseBody> getAllMsgType() {
        return post("listmessagetype_v7", params());
    }

    /**
     * This is the same paging request as getHistoryMsg, with an extra status filter, under a
     * different action.
     */
    public static Call<ResponseBody> getHistoryMsgByStatus(String typeid, int currentpageindex, int pagesize, int status) {
        JsonObject params = pageParams(typeid, currentpageindex, pagesize);
        params.addProperty("status", status);
        return post("listallmessagebytype_v7", params);
    }

    public static Call<ResponseBody> setStatusByMessageguid(String messageguid, int status) {
        JsonObject params = params();
        params.addProperty("messageguid", messageguid);
        params.addProperty("status", status);
        return post("setmessagestatus_v7", params);
    }

    public static Call<ResponseBody> setStatusByTypeid(String typeid, int status) {
        JsonObject params = params();
        params.addProperty("typeid", typeid);
        params.addProperty("status", status);
        return post("setmessagestatusbytype_v7", params);
    }

    public static Call<ResponseBody> updateDeviceNum(String devicenumber) {
        JsonObject params = params();
        params.addProperty("devicenumber", devicenumber);
        return post("updateiosdevicenum_v7", params);
    }

    /**
     * A new object is built on each call, so every request carries the channelid cached at that
     * moment.
     */
    private static JsonObject params() {
        JsonObject params = new JsonObject();
        params.addProperty("channelid", MqttConfigManager.getInstance().getConfig().channelid);
        return params;
    }

    /**
     * This shared helper is used by both paged requests, so their typeid, currentpageindex and
     * pagesize keys always agree.
     */
    private static JsonObject pageParams(String typeid, int currentpageindex, int pagesize) {
        JsonObject params = params();
        params.addProperty("typeid", typeid);
        params.addProperty("currentpageindex", currentpageindex);
        params.addProperty("pagesize", pagesize);
        return params;
    }

    private static Call<ResponseBody> post(String action, JsonObject params) {
        String url = MqttConfigManager.getInstance().getConfig().messageresturl;
        // The trailing slash makes the action name a child of the configured path: "…/message"
        // becomes "…/message/", so "deletemessage_v7" is posted to "…/message/deletemessage_v7".
        // An empty or null url is left unchanged.
        if (!TextUtils.isEmpty(url) && !url.endsWith("/")) {
            url += "/";
        }
        Service service = RxHttpClient.createRxService(url, Service.class);
        // When createRxService returns null, post returns null instead of a Call, and every public
        // method passes that null on.
        return service == null ? null : service.post(action, params.toString());
    }
}
