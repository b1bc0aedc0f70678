package com.quaralia.ejs.api;

import com.google.gson.JsonObject;
import com.quaralia.core.rxjava.RxHttpClient;
import com.quaralia.core.rxjava.bean.BaseData;
import com.quaralia.core.util.common.UserSession;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Platform calls of the mini-program runtime. Like the app's other calls they post one form field
 * "params" holding JSON, relative to the platform URL.
 */
public class AppApi {

    interface Service {
        /**
         * params: appguid, type. custom: appguid, name, icon (relative to the server root),
         * description, versionguid.
         */
        @FormUrlEncoded
        @POST("getmpappdetail")
        Observable<BaseData<JsonObject>> getAppDetail(@Field("params") String params);
    }

    /**
     * The platform URL, ending with "/"; packages are fetched from its "downloadmpapp?versionguid=".
     */
    public static String getBaseUrl() {
        String url = UserSession.getInstance().getPlatformUrl();
        return url.endsWith("/") ? url : url + "/";
    }

    public static Observable<BaseData<JsonObject>> getAppDetail(String appguid) {
        return getAppDetail(appguid, 3);
    }

    /**
     * @param type the version asked for: 1 the debug one, 3 the released one (2 when a debug app
     *             found its files marked for update)
     */
    public static Observable<BaseData<JsonObject>> getAppDetail(String appguid, int type) {
        JsonObject params = new JsonObject();
        params.addProperty("appguid", appguid);
        params.addProperty("type", type);
        return RxHttpClient.createRxService(getBaseUrl(), Service.class).getAppDetail(params.toString());
    }
}
