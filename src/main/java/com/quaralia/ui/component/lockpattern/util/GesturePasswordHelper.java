/*
 * Turns a drawn 3x3 pattern into a digit string so it can be compared, and keeps the current
 * account's gesture-lock switch in the shared cache. Every key is built from the logged-in
 * account's login id at the moment of the call, so after the session changes account, other
 * entries are read, written and removed. Saving, checking and clearing the switch all go through
 * getLockKey, so they always act on the same entry.
 */
package com.quaralia.ui.component.lockpattern.util;

import com.quaralia.core.cache.CacheStore;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.ui.component.lockpattern.widget.LockPatternView;

import java.util.List;

/**
 * 手势密码工具：图案编码、校验，以及当前账号的手势锁开关。
 */
public class GesturePasswordHelper {

    /** 图案转为字符串，每个点为其序号 0-8 */
    public static String patternToString(List<LockPatternView.Cell> pattern) {
        StringBuilder sb = new StringBuilder();
        for (LockPatternView.Cell cell : pattern) {
            // Each index is a single digit, so the string has one character per cell; for example,
            // the top row followed by the centre gives "0124".
            sb.append(cell.getIndex());
        }
        return sb.toString();
    }

    /** 图案与存储的手势密码是否一致 */
    public static boolean checkPattern(List<LockPatternView.Cell> pattern, String savedPattern) {
        // A null saved value never matches, and an empty pattern matches only a saved empty
        // string.
        return savedPattern != null && savedPattern.equals(patternToString(pattern));
    }

    private static String getLoginId() {
        return UserSession.getInstance().getUserInfo().optString("loginid");
    }

    /** 当前账号手势密码的存储键 */
    public static String getGestureKey() {
        return "gesture_password_" + getLoginId();
    }

    /** 当前账号手势锁开关的缓存键，值为 "1" 时开启 */
    public static String getLockKey() {
        return "gesture_lock_" + getLoginId();
    }

    /** 保存服务端下发的手势锁开关 */
    public static void saveGesturePassword(String value) {
        // The value is written under the lock key, which is the same key isGestureEnabled reads
        // and clearGestureState removes.
        CacheStore.put(getLockKey(), value);
    }

    /** 当前账号是否开启了手势锁 */
    public static boolean isGestureEnabled() {
        return "1".equals(CacheStore.getValue(getLockKey()));
    }

    /** 关闭当前账号的手势锁 */
    public static void clearGestureState() {
        CacheStore.remove(getLockKey());
    }
}
