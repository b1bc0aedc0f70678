/*
 * Tells whether fingerprint locking is switched on for the logged-in account, by reading a
 * per-account flag from the shared cache.
 */
package com.quaralia.ui.component.lockfinger.util;

import com.quaralia.core.cache.CacheStore;
import com.quaralia.core.util.common.UserSession;

/**
 * 指纹锁开关。
 */
public class FingerprintHelper {

    /** 当前账号是否开启了指纹锁（缓存键 "finger_lock_" + loginid 的值为 "1"） */
    public static boolean isFingerLockEnabled() {
        String loginId = UserSession.getInstance().getUserInfo().optString("loginid");
        // Comparing from the literal side means a missing cache entry does not throw; it simply
        // reads as off.
        return "1".equals(CacheStore.getValue("finger_lock_" + loginId));
    }
}
