package com.quaralia.sso.api;

import android.text.TextUtils;

import com.quaralia.core.cache.CacheStore;
import com.quaralia.core.rxjava.RxHttpClient;
import com.quaralia.core.rxjava.bean.BaseData;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.sso.bean.SsoConfigBean;
import com.google.gson.JsonObject;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * OAuth REST of the platform, relative to the oauth-rest-url. Every answer is the platform envelope
 * {status:{code,text},custom}; custom holds the token or the user info. No call (null) when the URL
 * is not set.
 */
public class SsoApi {

    /**
     * Built by RxHttpClient in token mode: the token endpoint gets the clientid header, the others
     * the bearer token.
     */
    public interface Service {
        @FormUrlEncoded
        @POST("oauth2/token")
        Call<ResponseBody> token(@FieldMap Map<String, String> fields);

        @FormUrlEncoded
        @POST("oauth2/token")
        Observable<BaseData<JsonObject>> rxToken(@FieldMap Map<String, String> fields);

        @GET("oauth2/userinfo")
        Call<ResponseBody> userInfo();

        @GET("oauth2/userinfo")
        Observable<BaseData<JsonObject>> rxUserInfo();
    }

    public static Service service(String oauthUrl) {
        if (!TextUtils.isEmpty(oauthUrl) && !oauthUrl.endsWith("/")) {
            oauthUrl += "/";
        }
        return RxHttpClient.createRxService(oauthUrl, Service.class);
    }

    /**
     * Form of a token request: the password grant, or with an empty account the refresh grant with
     * the refresh_token of the stored token. extraParams may be null.
     */
    public static Map<String, String> tokenFields(SsoConfigBean config, String account, String password, Map<String, String> extraParams) {
        Map<String, String> fields = new HashMap<>();
        if (extraParams != null) {
            fields.putAll(extraParams);
        }
        fields.put("client_id", config.oauthclientid);
        fields.put("client_secret", config.oauthclientsecret);
        fields.put("scope", config.oauthscope);
        if (TextUtils.isEmpty(account)) {
            fields.put("grant_type", "refresh_token");
            fields.put("refresh_token", UserSession.getInstance().getTokenInfo().optString("refresh_token"));
        } else {
            fields.put("grant_type", "password");
            fields.put("username", account);
            fields.put("password", password);
        }
        return fields;
    }

    /**
     * Trusted-client token: the client_credentials grant with the cached client id and secret.
     */
    public static Map<String, String> trustedFields() {
        Map<String, String> fields = new HashMap<>();
        fields.put("grant_type", "client_credentials");
        fields.put("client_id", CacheStore.getValue("oauth-client-id"));
        fields.put("client_secret", CacheStore.getValue("oauth-client-secret"));
        fields.put("scope", CacheStore.getValue("oauth-client-scope"));
        return fields;
    }

    public static Call<ResponseBody> getToken(SsoConfigBean config, String account, String password, Map<String, String> extraParams) {
        Service service = service(config.oauthresturl);
        return service == null ? null : service.token(tokenFields(config, account, password, extraParams));
    }

    public static Call<ResponseBody> refreshToken(SsoConfigBean config, Map<String, String> extraParams) {
        return getToken(config, "", "", extraParams);
    }

    public static Call<ResponseBody> getTrustedToken() {
        Service service = service(CacheStore.getValue("oauth-rest-url"));
        return service == null ? null : service.token(trustedFields());
    }

    public static Call<ResponseBody> getUserInfo(SsoConfigBean config) {
        Service service = service(config.oauthresturl);
        return service == null ? null : service.userInfo();
    }
}
