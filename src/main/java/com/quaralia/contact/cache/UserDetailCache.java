package com.quaralia.contact.cache;

import com.quaralia.contact.bean.UserDetailBean;
import com.quaralia.core.cache.CacheStore;
import com.google.gson.Gson;

/**
 * The logged-in user's own detail, kept in the cache as JSON.
 */
public class UserDetailCache {
    private static final String KEY = "contact_userdetail";

    public static void save(UserDetailBean bean) {
        CacheStore.put(KEY, new Gson().toJson(bean));
    }
}
