/*
 * Declares the HTTP endpoints that Retrofit turns into request objects. CallRoomModel creates an
 * implementation per base URL and passes per-call headers through @HeaderMap. Form-encoded methods
 * send their @Field values as the request body, @Path values replace the braces in the URL, and
 * @Query values are appended to it. Paths starting with "/" resolve from the host root and ignore
 * any path in the base URL, while the others are appended to that path.
 */
package com.drabefen.onlinecall.model;

import com.drabefen.onlinecall.entity.CallHistory;
import com.drabefen.onlinecall.entity.CallRequest;

import io.reactivex.Flowable;
import io.reactivex.Observable;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface OnlineCallApi {
    /**
     * 获取会议室邀请信息
     */
    @GET("security/room/invite/{roomId}")
    Flowable<ResponseBody> getRoomInvite(@HeaderMap Map<String, String> headers, @Path("roomId") long roomId);

    /**
     * 请求在线服务接口
     */
    @GET("/onlineservice/api")
    Observable<ResponseBody> getOnlineService();

    /**
     * 删除房间
     */
    @FormUrlEncoded
    @POST("/security/roomservice/delete")
    Observable<CallRequest> deleteRoom(@HeaderMap Map<String, String> headers, @Field("roomId") int roomId);

    /**
     * 修改会议室邀请的用户权限
     */
    @PUT("security/room/invite/{roomId}")
    Observable<ResponseBody> updateRoomInvite(@HeaderMap Map<String, String> headers, @Path("roomId") long roomId, @Query("userRight") int userRight);

    /**
     * 提交手机验证码
     */
    @FormUrlEncoded
    @POST("/open/users/{mobile}")
    Observable<CallRequest> submitUserCode(@HeaderMap Map<String, String> headers, @Path("mobile") String mobile, @Field("code") String code);

    /**
     * 创建房间
     */
    @FormUrlEncoded
    @POST("security/roomservice/create")
    Observable<CallHistory> createRoom(@HeaderMap Map<String, String> headers,
                              @Field("roomName") String roomName,
                              @Field("verifyMode") String verifyMode,
                              @Field("maxUserCount") int maxUserCount,
                              @Field("ifRoomPwd") String ifRoomPwd,
                              @Field("roomType") String roomType,
                              @Field("hopeStartTime") String hopeStartTime,
                              @Field("hopeEndTime") String hopeEndTime,
                              @Field("userRight") String userRight,
                              @Field("templateCode") String templateCode,
                              @Field("isTemporary") String isTemporary);

    @FormUrlEncoded
    @POST("/open/smsservice/getverifycode")
    Observable<CallRequest> sendVerifyCode(@HeaderMap Map<String, String> header, @Field("mobile") String mobile, @Field("contentTemplate") String contentTemplate, @Field("type") String type);

    @FormUrlEncoded
    @POST("/api/bind/{userId}")
    Observable<CallRequest> bindAccount(@HeaderMap Map<String, String> headers, @Path("userId") String userId, @Field("bindingValue") String openId, @Field("bindingType") String accountType, @Field("thirdPartyToken") String thirdToken);
}
