/*
 * Retrofit interface whose endpoints are all form-encoded POSTs, resolved relative to the base URL
 * of the created service. Each endpoint sends a single "params" field that carries a JSON string.
 * Most return a raw Call<ResponseBody>. getPreviewUrl and getVersion return RxJava Observables
 * wrapping BaseData.
 */
package com.quaralia.app.oa.api;

import com.quaralia.core.rxjava.bean.BaseData;
import com.google.gson.JsonObject;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface OaApiService {

    /**
     * 上传设备token
     */
    @FormUrlEncoded
    @POST("updateiosdevicenum_v7")
    Call<ResponseBody> updateDeviceNum(@Field("params") String params);


    /**
     * 获取每个类型的第一条消息
     */
    @FormUrlEncoded
    @POST("listfirstmessageeachtype_v7")
    Call<ResponseBody> listFirstMessages(@Field("params") String params);

    /**
     * 获取消息列表
     */
    @FormUrlEncoded
    @POST("listallmessagebytype_v7")
    Call<ResponseBody> listAllMessagesByType(@Field("params") String params);

    /**
     * Takes the same body as listAllMessagesByType, but OaRequests builds it without the status
     * field.
     */
    @FormUrlEncoded
    @POST("listmessagebytype_v7")
    Call<ResponseBody> listMessagesByType(@Field("params") String params);

    @FormUrlEncoded
    @POST("getpreviewurl_v7")
    Observable<BaseData<JsonObject>> getPreviewUrl(@Field("params") String params);

    @FormUrlEncoded
    @POST("getversion")
    Observable<BaseData<Object>> getVersion(@Field("params") String params);

    /**
     * OaRequests.shareApp calls this endpoint with an appguid and a share type.
     */
    @FormUrlEncoded
    @POST("calShare")
    Call<ResponseBody> shareCalendar(@Field("params") String params);
}
