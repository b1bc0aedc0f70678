/*
 * Retrofit endpoints for the gesture password lifecycle, operation rate-limit validation, a corner
 * count list and a free-URL fetch. fetchUrl and getCornerCountList return a raw Call of
 * ResponseBody that the caller executes and parses itself. The rest post a JSON "params" field and
 * return an Observable of BaseData.
 */
package com.quaralia.app.api;

import com.quaralia.core.rxjava.bean.BaseData;
import com.google.gson.JsonObject;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface GesturePasswordApi {
    /**
     * 包含url的通用请求
     *
     * @param realUrl
     * @return
     */
    @POST
    Call<ResponseBody> fetchUrl(@Url String realUrl);

    /**
     * The body comes back unparsed, with no BaseData mapping applied.
     */
    @FormUrlEncoded
    @POST("getcornercountlist_v7")
    Call<ResponseBody> getCornerCountList(@Field("params") String params);


    /**
     * 启用、或重新设置手势密码
     *
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST("enablegesturepassword")
    Observable<BaseData<JsonObject>> enableGesturePassword(@Field("params") String params);

    /**
     * 校验手势密码
     *
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST("checkgesturepassword")
    Observable<BaseData<JsonObject>> checkGesturePassword(@Field("params") String params);

    /**
     * 上传手势密码
     *
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST("uploadgesturepassword")
    Observable<BaseData<JsonObject>> uploadGesturePassword(@Field("params") String params);

    /**
     * 删除手势密码
     *
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST("deletegesturepassword")
    Observable<BaseData<JsonObject>> deleteGesturePassword(@Field("params") String params);


    /**
     * 校验操作频率（是否合法）
     *
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST("operationratelimit/validate")
    Observable<BaseData<Object>> validateOperationRateLimit(@Field("params") String params);
}
