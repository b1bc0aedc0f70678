/*
 * Maps each to-do backend endpoint to a Retrofit POST whose path is resolved against the base URL
 * given when the service is created. Every form-encoded call sends a single "params" field holding
 * a JSON string built by the caller. Each returns an RxJava Observable of BaseData wrapping a Gson
 * JsonObject. The attachment upload differs: it is multipart, with each client field as its own
 * part plus the file part, and returns a raw Call of ResponseBody.
 */
package com.quaralia.signature.restapi;

import com.quaralia.core.rxjava.bean.BaseData;
import com.google.gson.JsonObject;

import io.reactivex.Observable;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * Retrofit 待办接口
 */
public interface Rest_Api {

    /**
     * The argument is already serialized JSON; Rest_ApiCall passes it through unchanged.
     */
    @POST("handle_dealwaithandle_v7")
    @FormUrlEncoded
    Observable<BaseData<JsonObject>> dealwaithandle(@Field("params") String str);

    @POST("add_jingeopinion_v7")
    @FormUrlEncoded
    Observable<BaseData<JsonObject>> jgSignatureUpdatePhoto(@Field("params") String str);

    /**
     * Rest_ApiCall fills params with messageitemguid and type.
     */
    @POST("handledetail_base_v7")
    @FormUrlEncoded
    Observable<BaseData<JsonObject>> gethandledetail_base_v7(@Field("params") String str);

    @POST("handledetail_materialllist_v7")
    @FormUrlEncoded
    Observable<BaseData<JsonObject>> getFileList(@Field("params") String str);

    /**
     * Callers send a JSON object whose own key is also named params, so the form field nests it.
     */
    @POST("opinion_getuseropinion_v7")
    @FormUrlEncoded
    Observable<BaseData<JsonObject>> getTemplateList(@Field("params") String str);

    @POST("opinion_addmyopinion_v7")
    @FormUrlEncoded
    Observable<BaseData<JsonObject>> addOpinion(@Field("params") String str);

    @POST("opinion_deleteopinion_v7")
    @FormUrlEncoded
    Observable<BaseData<JsonObject>> deleteOpinion(@Field("params") String str);

    @POST("handledetail_operationlist_v7")
    @FormUrlEncoded
    Observable<BaseData<JsonObject>> handledetail_operationlist_v7(@Field("params") String str);

    /**
     * Only messageitemguid is placed in params for this call.
     */
    @POST("handle_unlock_v7")
    @FormUrlEncoded
    Observable<BaseData<JsonObject>> handle_unlock_v7(@Field("params") String str);

    @POST("handledetail_targetactivitylist_v7")
    @FormUrlEncoded
    Observable<BaseData<JsonObject>> handledetail_targetactivitylist_v7(@Field("params") String str);

    /**
     * 待办上传附件
     */
    @POST("uploadattach_v7")
    @Multipart
    Call<ResponseBody> uploadAttach(@Part("attachfilename") RequestBody attachfilename
            , @Part("contenttype") RequestBody contenttype
            , @Part("documenttype") RequestBody documenttype
            , @Part("clienttag") RequestBody clienttag
            , @Part("clientinfo") RequestBody clientinfo
            , @Part("clientguid") RequestBody clientguid
            , @Part MultipartBody.Part file);

}
