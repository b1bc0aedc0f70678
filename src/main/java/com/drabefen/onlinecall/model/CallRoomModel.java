/*
 * Builds the Retrofit calls for phone verification, account binding and room management against
 * the server address from BossConfig. Each public method creates a service for that base URL,
 * attaches headers from buildHeaders, and returns the Rx stream without subscribing, so no request
 * goes out until the caller subscribes. setBossConfig must be called before any of them, because
 * getBossBaseUrl reads bossConfig directly. The verification calls authenticate with the app's
 * Basic credentials from AppConfig, while binding and room calls use a bearer token.
 */
package com.drabefen.onlinecall.model;

import android.util.ArrayMap;

import com.drabefen.onlinecall.config.BossConfig;
import com.drabefen.onlinecall.entity.CallHistory;
import com.drabefen.onlinecall.entity.CallRequest;
import com.drabefen.log.Logger2;
import com.drabefen.onlinecall.util.RetrofitClient;

import io.reactivex.Flowable;
import io.reactivex.Observable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import okhttp3.ResponseBody;

import org.apache.commons.codec.binary.Base64;

public class CallRoomModel {

    public static final int FLAG_ENABLED = 1;

    private static final String BEARER_PREFIX = "bearer ";

    private BossConfig bossConfig;

    private CallRoomModel() {
    }

    /**
     * Holder class: the JVM creates INSTANCE on the first access through getInstance, without
     * explicit locking.
     */
    private static class CallRoomModelHolder {
        private static final CallRoomModel INSTANCE = new CallRoomModel();
    }

    public static CallRoomModel getInstance() {
        return CallRoomModelHolder.INSTANCE;
    }

    protected void setBossConfig(BossConfig bossConfig) {
        this.bossConfig = bossConfig;
    }

    /**
     * 发送绑定手机验证码
     */
    public Observable<CallRequest> sendBindMobileVerify(String mobile) {
        String bossBaseUrl = getBossBaseUrl();
        OnlineCallApi service = RetrofitClient.getInstance().createService(OnlineCallApi.class, bossBaseUrl);
        // Uses Basic auth (isBoss false), so AppConfig must already have loaded its oauth id and
        // value.
        return service.sendVerifyCode(buildHeaders(2, false), mobile, "verification", "bindMobile");
    }

    /**
     * 提交手机验证码
     */
    public Observable<CallRequest> submitVerifyCode(String mobile, String verifyCode) {
        String bossBaseUrl = getBossBaseUrl();
        OnlineCallApi service = RetrofitClient.getInstance().createService(OnlineCallApi.class, bossBaseUrl);
        return service.submitUserCode(buildHeaders(2, false), mobile, verifyCode);
    }

    /**
     * 绑定第三方账号
     */
    public Observable<CallRequest> bindThirdParty(final String uid, final String accountId, final String accountType, final String thirdToken) {
        String bossBaseUrl = getBossBaseUrl();
        OnlineCallApi service = RetrofitClient.getInstance().createService(OnlineCallApi.class, bossBaseUrl);
        return service.bindAccount(buildHeaders(2, true), uid, accountId, accountType, thirdToken);
    }

    /**
     * 创建临时房间
     */
    public Observable<CallHistory> createTempRoom() {
        String bossBaseUrl = getBossBaseUrl();
        OnlineCallApi service = RetrofitClient.getInstance().createService(OnlineCallApi.class, bossBaseUrl);
        Map<String, String> headers = buildHeaders(2, true);

        // The millisecond suffix keeps the names of separate calls distinct.
        String roomName = "临时会议室_TEMP_CALL_" + System.currentTimeMillis();
        Logger2.e("roomName:::" + roomName);

        // Times are formatted in GMT+08 whatever the device's zone. The window opens six days
        // before now and closes one day after. The six-day product uses a long literal, while the
        // one-day product, 86,400,000, still fits in an int.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        String startTime = format.format(new Date(System.currentTimeMillis() - 6 * 24 * 60 * 60 * 1000L));
        String endTime = format.format(new Date(System.currentTimeMillis() + 24 * 60 * 60 * 1000));

        // Arguments are positional and must follow the field order declared in
        // OnlineCallApi.createRoom.
        return service.createRoom(headers,
                roomName, "1", 3000, "0", "1",
                startTime, endTime, "0",
                "discussion", "1");
    }

    /**
     * 删除房间
     */
    public Observable<CallRequest> deleteRoom(int roomId) {
        String bossBaseUrl = getBossBaseUrl();
        OnlineCallApi service = RetrofitClient.getInstance().createService(OnlineCallApi.class, bossBaseUrl);
        return service.deleteRoom(buildHeaders(2, true), roomId);
    }

    /**
     * 获取会议室邀请信息
     */
    public Flowable<ResponseBody> getRoomInvite(long roomId) {
        String bossBaseUrl = getBossBaseUrl();
        OnlineCallApi service = RetrofitClient.getInstance().createService(OnlineCallApi.class, bossBaseUrl);
        return service.getRoomInvite(buildHeaders(2, true), roomId);
    }


    private String getBossBaseUrl() {
        return bossConfig.bossBaseUrl();
    }

    /**
     * Capacity 2 matches the two headers added. With isBoss the value is "bearer " plus the token
     * from CallModel.callConfig; otherwise it is "Basic " plus the Base64 of "oauthId:oauthValue",
     * the same form as AppConfig.getBasicAuthHeader.
     */
    private static Map<String, String> buildHeaders(int capacity, boolean isBoss) {
        ArrayMap<String, String> headerMap = new ArrayMap<>(capacity);
        String tokenValue;

        if (isBoss) {
            tokenValue = BEARER_PREFIX.concat(CallModel.callConfig.bossTokenHolder());
        } else {
            String aid = AppConfig.getInstance().getOauthId();
            String av = AppConfig.getInstance().getOauthValue();
            byte[] bytes = Base64.encodeBase64(aid.concat(":").concat(av).getBytes());
            tokenValue = "Basic ".concat(new String(bytes));
        }

        headerMap.put("Authorization", tokenValue);
        // Asks the server to close the connection after the response instead of keeping it for
        // reuse.
        headerMap.put("Connection", "close");

        return headerMap;
    }
}
