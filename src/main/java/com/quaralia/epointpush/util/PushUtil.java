package com.quaralia.epointpush.util;

import android.content.Context;
import android.text.TextUtils;

import com.quaralia.app.R;
import com.quaralia.core.application.AppContext;
import com.quaralia.core.cache.CacheStore;
import com.xiaomi.mipush.sdk.MiPushClient;

/**
 * The push channel's state: off until registered, enabled once the platform has the device's
 * registration id, locked when it was unregistered because the account logged in elsewhere.
 */
public class PushUtil {
    private static final String KEY_STATE = "epointpush_state";
    static final String STATE_ENABLED = "enabled";
    static final String STATE_LOCKED = "locked";

    /**
     * Registers with the push service and gives the registration id.
     */
    public static String register(Context context) {
        if (TextUtils.isEmpty(MiPushClient.getRegId(context))) {
            MiPushClient.registerPush(context, context.getString(R.string.push_app_id), context.getString(R.string.push_app_key));
        }
        return MiPushClient.getRegId(context);
    }

    /**
     * Leaves the push service; squeezed marks an account that logged in on another device.
     */
    public static void unregister(Context context, boolean squeezed) {
        MiPushClient.unregisterPush(context);
        CacheStore.put(KEY_STATE, squeezed ? STATE_LOCKED : "");
    }

    public static void setEnabled() {
        CacheStore.put(KEY_STATE, STATE_ENABLED);
    }

    public static boolean isPushOff() {
        return TextUtils.isEmpty(CacheStore.getValue(KEY_STATE)) && !isPushAvailable();
    }

    public static boolean isPushLocked() {
        return STATE_LOCKED.equals(CacheStore.getValue(KEY_STATE));
    }

    public static boolean isPushEnabled() {
        return STATE_ENABLED.equals(CacheStore.getValue(KEY_STATE));
    }

    /**
     * The push service holds a registration id, whether or not the platform has it yet.
     */
    public static boolean isPushAvailable() {
        return !TextUtils.isEmpty(MiPushClient.getRegId(AppContext.getContext()));
    }
}
