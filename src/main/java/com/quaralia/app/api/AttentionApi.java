/*
 * Retrofit endpoints that add and cancel an attention record, each posting one form field "params"
 * holding a JSON string.
 */
package com.quaralia.app.api;

import com.quaralia.core.rxjava.bean.BaseData;
import com.google.gson.JsonObject;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface AttentionApi
{


    @FormUrlEncoded
    @POST("attention_add_v7")
    Observable<BaseData<JsonObject>> addAttention(@Field("params") String params);

    @FormUrlEncoded
    @POST("attention_calcle_v7")
    Observable<BaseData<JsonObject>> cancelAttention(@Field("params") String params);
}
