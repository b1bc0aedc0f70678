package com.quaralia.contact.api;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

/**
 * REST requests of the contact plug-in. Each sends its arguments as JSON in the form field
 * "params" (the avatar upload as multipart parts) and is answered by the {status, custom} envelope.
 */
public interface ContactApi {

    /**
     * 通讯录接口：action 为接口名（如 getouanduserlist），params 为 JSON 参数
     */
    @FormUrlEncoded
    @POST("{action}")
    Call<ResponseBody> post(@Path("action") String action, @Field("params") String params);

    /**
     * 上传头像：piccontenttype 与 file 两部分
     */
    @Multipart
    @POST("uploadpicture")
    Call<ResponseBody> uploadPicture(@Part List<MultipartBody.Part> parts);

    /**
     * 修改密码：loginid、oldpwd、newpwd
     */
    @FormUrlEncoded
    @POST("changepassword")
    Call<ResponseBody> changePassword(@Field("params") String params);

    /**
     * 当前用户的详细信息，含 secondoulist
     */
    @FormUrlEncoded
    @POST("getaccountinfo")
    Call<ResponseBody> getAccountInfo(@Field("params") String params);
}
