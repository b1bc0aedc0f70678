/*
 * Launches a target left in the cache store, then clears the three cache entries so the same
 * target is not launched again on a later call. A "custom" URL type always opens the cached URL as
 * a web page. Otherwise a cached class name opens that activity with the URL as an extra, and
 * failing that an http or epth5 URL opens as a web page.
 */
package com.quaralia.app.util;

import android.content.Intent;
import android.text.TextUtils;

import com.quaralia.core.application.AppContext;
import com.quaralia.core.cache.CacheStore;
import com.quaralia.plugin.bridge.PluginBridge;

import java.util.HashMap;
import java.util.Map;

public class PendingLauncher {
    public static void launchPending() {
        String pageUrl = CacheStore.getValue(AppConstants.PAGE_URL_EXTRA);
        String androidEnterType = CacheStore.getValue(AppConstants.ANDROID_ENTER_TYPE);
        String urlType = CacheStore.getValue(AppConstants.URL_TYPE_EXTRA);
        if (TextUtils.equals("custom", urlType)) {
            Map<String, String> params = new HashMap<>(1);
            params.put("pageurl", pageUrl);
            PluginBridge.getInstance().invoke(AppContext.getInstance(), "ejs.provider.openNewPage", params, null);

            CacheStore.put(AppConstants.PAGE_URL_EXTRA, "");
            CacheStore.put(AppConstants.ANDROID_ENTER_TYPE, "");
            CacheStore.put(AppConstants.URL_TYPE_EXTRA, "");
            return;
        }

        // The class route opens something only when the class loads and a URL is cached; if either
        // fails, nothing opens, the cache keeps its values, and the web-page branch below is not
        // tried.
        if (! TextUtils.isEmpty(androidEnterType)) {
            Class<?> aClass = null;
            try {
                aClass = Class.forName(androidEnterType);
                if (aClass != null && !TextUtils.isEmpty(pageUrl)) {
                    // The Intent is built on and started from the foreground activity held by
                    // AppContext, so one must exist when this runs.
                    Intent intent = new Intent(AppContext.getInstance().getCurrentActivity(), aClass);
                    intent.putExtra(AppConstants.URL_EXTRA, pageUrl);

                    CacheStore.put(AppConstants.PAGE_URL_EXTRA, "");
                    CacheStore.put(AppConstants.ANDROID_ENTER_TYPE, "");
                    CacheStore.put(AppConstants.URL_TYPE_EXTRA, "");
                    AppContext.getInstance().getCurrentActivity().startActivity(intent);
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        } else if (! TextUtils.isEmpty(pageUrl) && (pageUrl.startsWith("http") || pageUrl.startsWith("epth5"))) {
            Map<String, String> params = new HashMap<>(1);
            params.put("pageurl", pageUrl);
            PluginBridge.getInstance().invoke(AppContext.getInstance(), "ejs.provider.openNewPage", params, null);

            CacheStore.put(AppConstants.PAGE_URL_EXTRA, "");
            CacheStore.put(AppConstants.ANDROID_ENTER_TYPE, "");
            CacheStore.put(AppConstants.URL_TYPE_EXTRA, "");
        }
    }

}
