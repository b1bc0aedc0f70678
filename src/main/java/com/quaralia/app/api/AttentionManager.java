/*
 * Lazily created singleton that builds the JSON params for AttentionApi against the session's
 * platform URL. It returns the call's Observable without subscribing, or null when RxHttpClient
 * yields no service.
 */
package com.quaralia.app.api;

import com.quaralia.core.rxjava.RxHttpClient;
import com.quaralia.core.rxjava.bean.BaseData;
import com.google.gson.JsonObject;

import io.reactivex.Observable;

import com.quaralia.core.util.common.UserSession;

public class AttentionManager
{
    private static AttentionManager instance;

    /**
     * The outer check skips locking once the instance exists, and the inner check inside the lock
     * stops two threads that both saw null from each creating one.
     */
    public static AttentionManager getInstance() {
        if (instance == null) {
            synchronized (AttentionManager.class) {
                if (instance == null)
                    instance = new AttentionManager();
            }
        }
        return instance;
    }

    /**
     * A null platform URL is returned as null; otherwise a trailing slash is added so the relative
     * endpoint paths resolve beneath it.
     */
    public String getBaseUrl() {
        String baseurl = UserSession.getInstance().getPlatformUrl();
        if (baseurl != null && !baseurl.endsWith("/")) {
            baseurl += "/";
        }
        return baseurl;
    }

    /**
     * 新增关注
     *
     * @param title
     * @param typeId
     * @param clientguid
     * @return
     */
    public Observable<BaseData<JsonObject>> addAttention(String title, String typeId, String clientguid) {
        // Only title, typeid and clientguid are sent, and the caller must treat a null return as
        // "no request made".
        AttentionApi api = RxHttpClient.createRxService(getBaseUrl(), AttentionApi.class);
        if (api != null) {
            JsonObject paramsObject = new JsonObject();
            paramsObject.addProperty("title", title);
            paramsObject.addProperty("typeid", typeId);
            paramsObject.addProperty("clientguid", clientguid);

            return api.addAttention(paramsObject.toString());
        }
        return null;
    }

    /**
     * 取消关注
     *
     * @param attentionguid
     * @return
     */
    public Observable<BaseData<JsonObject>> cancelAttention(String attentionguid) {
        // Cancelling needs only the attention guid, presumably the one identifying the record to
        // remove; null is returned when no service is available.
        AttentionApi api = RxHttpClient.createRxService(getBaseUrl(), AttentionApi.class);
        if (api != null) {
            JsonObject paramsObject = new JsonObject();
            paramsObject.addProperty("attentionguid", attentionguid);
            return api.cancelAttention(paramsObject.toString());
        }
        return null;
    }
}
