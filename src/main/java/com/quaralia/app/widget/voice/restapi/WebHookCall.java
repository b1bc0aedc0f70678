/*
 * Builds a Retrofit call that sends recognized speech text to the voice webhook, with the current
 * user's guid as sender; the caller must enqueue or execute it.
 */
package com.quaralia.app.widget.voice.restapi;

import android.text.TextUtils;

import com.quaralia.app.widget.voice.bean.RequestData;
import com.quaralia.core.cache.CacheStore;
import com.quaralia.core.rxjava.RxHttpClient;
import com.quaralia.core.util.common.UserSession;
import com.google.gson.Gson;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * 在线语音识别接口请求
 */
public class WebHookCall {

    private static String url = "http://203.0.113.10:1860";

    public static Call<ResponseBody> getVoiceRerult(String data) {
        // A cached key_VoiceWebhookURL value overrides the default base URL; an empty or missing
        // value falls back to it.
        String address = CacheStore.getValue("key_VoiceWebhookURL");
        WebHook webHook = RxHttpClient.createRxService(TextUtils.isEmpty(address) ? url : address, WebHook.class);
        if (webHook == null) {
            // Null means the service could not be created; VoiceCheck then returns without showing
            // anything.
            return null;
        }
        String userGuid = UserSession.getInstance().getUserInfo().optString("userguid");
        RequestData requestData = new RequestData();
        requestData.setSender(userGuid);
        requestData.setMessage(data);
        String json = new Gson().toJson(requestData);

        Call<ResponseBody> call = webHook.getVoiceRerult(RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json));
        return call;
    }
}
