/*
 * Retrofit endpoints for app-level calls: the user status check, error log upload, module list,
 * feedback, app parameters, the two version checks and trusted devices. Each method except
 * uploadErrorLog posts a form-encoded body whose single "params" field holds a JSON string. Every
 * method returns an RxJava Observable of a BaseData wrapper, and the relative paths resolve
 * against the base URL the service was built with, so AppRequests decides which server each call
 * reaches.
 */
package com.quaralia.app.api;

import com.quaralia.app.bean.UpdateBean;
import com.quaralia.core.rxjava.bean.BaseData;
import com.google.gson.JsonObject;

import io.reactivex.Observable;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * Holds no state; callers get an implementation from RxHttpClient, and the multipart log upload
 * sends a text "params" part next to the file part, unlike the form-encoded methods.
 */
public interface AppApi {
    /**
     * 检查当前登录的用户状态
     *
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST("checkuser")
    Observable<BaseData<JsonObject>> checkUser(@Field("params") String params);

    /**
     * 上传程序异常日志
     */
    @Multipart
    @POST("uploaderrorlog")
    Observable<BaseData<JsonObject>> uploadErrorLog(@Part("params") RequestBody jsonRequestBody, @Part MultipartBody.Part file);

    /**
     * 获取模块列表
     *
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST("getmodulelist")
    Observable<BaseData<JsonObject>> getModuleList(@Field("params") String params);

    /**
     * 提交意见反馈
     *
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST("feedback")
    Observable<BaseData<JsonObject>> feedback(@Field("params") String params);

    /**
     * 获取App配置参数
     *
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST("getappparams")
    Observable<BaseData<JsonObject>> getAppParams(@Field("params") String params);

    /**
     * 检查移动端的最新版本
     *
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST("checkmobileversion")
    Observable<BaseData<JsonObject>> checkMobileVersion(@Field("params") String params);

    /**
     * 检查升级
     *
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST("checksoftwareupdate")
    Observable<BaseData<UpdateBean>> checkSoftwareUpdate(@Field("params") String params);

    /**
     * 添加可信设备
     *
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST("addreliabledevice")
    Observable<BaseData<JsonObject>> addReliableDevice(@Field("params") String params);
}
