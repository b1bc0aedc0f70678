/*
 * Each public method builds a Service for its URL and passes the envelope stream to custom, which
 * unwraps the custom part or turns the status into an error. getToken uses SsoApi.tokenFields, so
 * an empty account makes it a refresh request.
 */
package com.quaralia.sso.rxapi;

import com.quaralia.core.cache.CacheStore;
import com.quaralia.core.rxjava.bean.BaseData;
import com.quaralia.sso.api.SsoApi;
import com.quaralia.sso.bean.SsoConfigBean;
import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.Map;

/**
 * The SsoApi requests as streams of the envelope's custom part. A status other than 1 or 200 ends
 * the stream with an error carrying the status text; no oauth-rest-url ends it at once.
 */
public class RxSsoApi {

    public static Observable<JsonObject> getToken(SsoConfigBean config, String account, String password, Map<String, String> extraParams) {
        SsoApi.Service service = SsoApi.service(config.oauthresturl);
        return custom(service == null ? null : service.rxToken(SsoApi.tokenFields(config, account, password, extraParams)));
    }

    public static Observable<JsonObject> getTrustedToken() {
        // Reads the URL and the client credentials from the cache, so it needs no SsoConfigBean.
        SsoApi.Service service = SsoApi.service(CacheStore.getValue("oauth-rest-url"));
        return custom(service == null ? null : service.rxToken(SsoApi.trustedFields()));
    }

    public static Observable<JsonObject> getUserInfo(SsoConfigBean config) {
        SsoApi.Service service = SsoApi.service(config.oauthresturl);
        return custom(service == null ? null : service.rxUserInfo());
    }

    /**
     * A null request stands for a Service that could not be built.
     */
    private static Observable<JsonObject> custom(Observable<BaseData<JsonObject>> request) {
        if (request == null) {
            return Observable.error(new IllegalStateException("oauth-rest-url is not set"));
        }
        return request.map(new Function<BaseData<JsonObject>, JsonObject>() {
            @Override
            public JsonObject apply(BaseData<JsonObject> data) throws Exception {
                int code = data.getStatus().getCode();
                // Codes 1 and 200 emit custom; any other code, 0 for example, throws, and
                // subscribers get the status text in onError.
                if (code != 1 && code != 200) {
                    throw new Exception(data.getStatus().getText());
                }
                // A null custom part ends the stream with a NullPointerException, since RxJava 2
                // map may not return null.
                return data.getCustom();
            }
        });
    }
}
