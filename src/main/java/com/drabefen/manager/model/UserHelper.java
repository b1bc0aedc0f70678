/*
 * Keeps two kinds of listeners for user updates: count listeners in one list, and state listeners
 * filed into fourteen buckets keyed by the single bits 1 to 8192. A state listener goes into every
 * bucket whose bit is set in its updateTypeMask, and within each bucket into the posting list or
 * the main list chosen by its ThreadMode. Callers fetch the bucket for one update bit with
 * getBucket and walk both of its lists. initBuckets runs in the constructor, so the bucket map is
 * complete before any register call.
 */
package com.drabefen.manager.model;

import android.annotation.SuppressLint;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 用户信息监听管理器
 */
public final class UserHelper {

    /**
     * Keys are the fourteen powers of two put in by initBuckets; this class does not add or remove
     * keys afterwards.
     */
    private Map<Integer, ListenerBucket> bucketsByMask;
    /**
     * Copy-on-write list, so code iterating the list returned by getUserCountListeners is not
     * disturbed by a concurrent add or remove.
     */
    private CopyOnWriteArrayList<UserCountListener> userCountListeners = new CopyOnWriteArrayList<>();

    UserHelper() {
        initBuckets();
    }

    /**
     * 不同更新类型的分类桶
     */
    static class ListenerBucket {
        /**
         * Holds listeners whose threadMode is POSTING; mainListeners holds the other mode, which
         * with this enum means MAIN.
         */
        final List<UserStateUpdateListener> postingListeners = new CopyOnWriteArrayList<>();
        final List<UserStateUpdateListener> mainListeners = new CopyOnWriteArrayList<>();
    }

    // 每个键是一个单独的更新类型位
    @SuppressLint("UseSparseArrays")
    private void initBuckets() {
        // Initial capacity 36 keeps the fourteen entries under the default 0.75 load factor, so
        // the map never resizes.
        bucketsByMask = new HashMap<>(36);
        bucketsByMask.put(1, new ListenerBucket());
        bucketsByMask.put(2, new ListenerBucket());
        bucketsByMask.put(4, new ListenerBucket());
        bucketsByMask.put(8, new ListenerBucket());
        bucketsByMask.put(16, new ListenerBucket());
        bucketsByMask.put(32, new ListenerBucket());
        bucketsByMask.put(64, new ListenerBucket());
        bucketsByMask.put(128, new ListenerBucket());
        bucketsByMask.put(256, new ListenerBucket());
        bucketsByMask.put(512, new ListenerBucket());
        bucketsByMask.put(1024, new ListenerBucket());
        bucketsByMask.put(2048, new ListenerBucket());
        bucketsByMask.put(4096, new ListenerBucket());
        bucketsByMask.put(8192, new ListenerBucket());
    }

    /**
     * 监听用户数量变化
     *
     * @param listener 参会者变化监听器
     */
    public void addUserCountListener(UserCountListener listener) {
        // Duplicates are skipped by equality, so adding the same listener twice leaves one entry.
        if (!userCountListeners.contains(listener)) {
            userCountListeners.add(listener);
        }
    }

    /**
     * 取消监听用户数量变化
     *
     * @param listener 参会者变化监听器
     */
    public void removeUserCountListener(UserCountListener listener) {
        userCountListeners.remove(listener);
    }

    /**
     * Returns the live field rather than a copy, so changes made through it affect the registered
     * listeners.
     */
    public List<UserCountListener> getUserCountListeners() {
        return userCountListeners;
    }

    /**
     * 注册监听器
     *
     * 根据监听器声明的更新类型掩码，将其安放到对应的分类桶中；
     * 按线程模式（POSTING/MAIN）分别管理。
     * 若某个分类桶中已存在该监听器，则不再继续注册。
     *
     * @param listener 监听器
     */
    void registerListener(UserStateUpdateListener listener) {
        if (listener == null) {
            return;
        }
        // Example: a listener with mask 5 (bits 1 and 4) in MAIN mode lands in mainListeners of
        // buckets 1 and 4 only. Bits above 8192 match no key, and a mask of 0 registers nothing.
        for (Map.Entry<Integer, ListenerBucket> entry : bucketsByMask.entrySet()) {
            int mask = entry.getKey();
            if ((mask & listener.updateTypeMask) == 0) {
                continue;
            }
            ListenerBucket bucket = entry.getValue();
            if (listener.threadMode == UserStateUpdateListener.ThreadMode.POSTING) {
                // If this bucket already holds the listener, the whole call returns, so buckets
                // not yet visited in map iteration order are not filled on this call.
                if (bucket.postingListeners.contains(listener)) {
                    return;
                }
                bucket.postingListeners.add(listener);
            } else {
                if (bucket.mainListeners.contains(listener)) {
                    return;
                }
                bucket.mainListeners.add(listener);
            }
        }
    }

    /**
     * 取消注册监听器
     *
     * @param listener 监听器
     */
    void unregisterListener(UserStateUpdateListener listener) {
        // listener must not be null, since its mask is read without a check. Mask and mode are
        // assigned only in the constructor, so this visits the same buckets and lists
        // registerListener used; removing from a list that lacks the listener changes nothing.
        for (Map.Entry<Integer, ListenerBucket> entry : bucketsByMask.entrySet()) {
            int mask = entry.getKey();
            if ((mask & listener.updateTypeMask) == 0) {
                continue;
            }
            ListenerBucket bucket = entry.getValue();
            if (listener.threadMode == UserStateUpdateListener.ThreadMode.POSTING) {
                bucket.postingListeners.remove(listener);
            } else {
                bucket.mainListeners.remove(listener);
            }
        }
    }

    /**
     * Only a single-bit mask matches a key; a combined mask such as 3, or any other value, returns
     * null.
     */
    ListenerBucket getBucket(int mask) {
        return bucketsByMask.get(mask);
    }

    /**
     * Empties every list but keeps the buckets, so registration works again right after.
     */
    void clearListeners() {
        userCountListeners.clear();
        for (Map.Entry<Integer, ListenerBucket> entry : bucketsByMask.entrySet()) {
            ListenerBucket bucket = entry.getValue();
            bucket.postingListeners.clear();
            bucket.mainListeners.clear();
        }
    }

    /**
     * 参会者变化监听
     */
    public interface UserCountListener {

        /**
         * 用户数量变化回调
         *
         * @param total 用户数量
         */
        void onUserCountChanged(int total);
    }

    /**
     * 用户更新监听。
     */
    public abstract static class UserStateUpdateListener {

        /** 订阅者回调的线程模式。 */
        public enum ThreadMode {
            POSTING,
            MAIN
        }

        /** 此监听器关心的更新类型掩码。 */
        private int updateTypeMask;

        /** 回调线程模式。 */
        private ThreadMode threadMode;

        /**
         * 构造方法。
         *
         * @param updateTypeMask 更新类型掩码
         * @param threadMode 回调线程模式，为 null 时使用 POSTING
         */
        public UserStateUpdateListener(int updateTypeMask, ThreadMode threadMode) {
            this.updateTypeMask = updateTypeMask;
            // A null mode falls back to POSTING, so threadMode is never null and the register
            // methods always pick one of the two lists.
            this.threadMode = threadMode == null ? ThreadMode.POSTING : threadMode;
        }

        /**
         * 用户更新监听。
         *
         * @param updateType 更新类型
         * @param user 用户信息
         * @param users 用户信息数组
         */
        public abstract void onUserStateUpdate(int updateType, MeetingUser user, MeetingUser[] users);
    }
}
