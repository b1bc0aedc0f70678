package com.quaralia.app.widget.voice.restapi;

import com.quaralia.app.widget.voice.bean.RequestData;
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

    public static Call<ResponseBody> getVoiceRerult(String data) {
        // The webhook runs beside the platform server, at the root of the platform URL's host.
        WebHook webHook = (WebHook) RxHttpClient.createRxService(UserSession.getInstance().getPlatformUrl(), WebHook.class);
        if (webHook == null) {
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
