package com.quaralia.contact.api;

import com.quaralia.core.rxjava.RxHttpClient;
import com.quaralia.core.util.common.UserSession;
import com.google.gson.JsonObject;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * Builds the contact plug-in's calls against the platform URL; null when no platform URL is set.
 */
public class ContactRequests {

    private static ContactApi api() {
        String url = UserSession.getInstance().getPlatformUrl();
        if (url != null && !url.endsWith("/")) {
            url += "/";
        }
        return RxHttpClient.createRxService(url, ContactApi.class);
    }

    /**
     * The request named action (e.g. "getouanduserlist") with params as its JSON; "method" is left
     * out.
     */
    public static Call<ResponseBody> post(String action, Map<String, String> params) {
        ContactApi api = api();
        if (api == null) {
            return null;
        }
        JsonObject json = new JsonObject();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (!"method".equals(e.getKey())) {
                json.addProperty(e.getKey(), e.getValue());
            }
        }
        return api.post(action, json.toString());
    }

    /**
     * 上传头像数据：contentType 为图片类型，data 为图片的 Base64 内容
     */
    public static Call<ResponseBody> uploadPictureData(String contentType, String data) {
        ContactApi api = api();
        if (api == null) {
            return null;
        }
        JsonObject json = new JsonObject();
        json.addProperty("piccontenttype", contentType);
        json.addProperty("picturedata", data);
        return api.post("uploadpicturedata", json.toString());
    }
}
