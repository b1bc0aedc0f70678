package com.quaralia.xiaomi;

import com.quaralia.core.application.AppContext;
import com.xiaomi.mipush.sdk.MiPushClient;

/**
 * The Xiaomi push channel's state, for logs.
 */
public class XiaomiPushHelper {
    private static XiaomiPushHelper instance;

    public static synchronized XiaomiPushHelper getInstance() {
        if (instance == null) {
            instance = new XiaomiPushHelper();
        }
        return instance;
    }

    /**
     * The registration id the push SDK holds, "" before it registered.
     */
    public String getPushInfo() {
        return "regId=" + MiPushClient.getRegId(AppContext.getContext());
    }
}
