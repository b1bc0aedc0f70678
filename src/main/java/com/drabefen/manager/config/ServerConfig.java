package com.drabefen.manager.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.drabefen.manager.application.BaseApplication;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The meeting service's addresses by name, as the config centre last listed them (full URLs), the
 * paths of a private server's config calls, and the servers known to be the public cloud. The
 * config centre's own addresses (';'-separated) are the setting CONFIG_CENTER_ADDRESS.
 */
public class ServerConfig {

    public static final String CONFIG_CENTER_ADDRESS = "CONFIG_CENTER_ADDRESS";

    private static final String PREFS_NAME = "hst_server_config";

    private static final String PUBLIC_CLOUD_KEY = "public_cloud_servers";

    private static final Map<String, String> PRIVATE_PATHS = new HashMap<>();

    static {
        PRIVATE_PATHS.put("PRIVATE_CONFIG_CHECKUPDATE", "/conf/checkupdate");
        PRIVATE_PATHS.put("PRIVATE_CONFIG_LOCALFEATURES", "/conf/features/local");
        PRIVATE_PATHS.put("PRIVATE_CONFIG_NETFEATURES", "/conf/features/net");
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** The address stored under name, else its built-in path, else "". */
    public static String getAddress(String name) {
        String fallback = PRIVATE_PATHS.containsKey(name) ? PRIVATE_PATHS.get(name) : "";
        return prefs(BaseApplication.getContext()).getString(name, fallback);
    }

    public static void updateAddress(Context context, Map<String, String> addresses) {
        SharedPreferences.Editor editor = prefs(context).edit();
        for (Map.Entry<String, String> entry : addresses.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.commit();
    }

    public static Set<String> getPublicCloudSet(Context context) {
        return new HashSet<>(prefs(context).getStringSet(PUBLIC_CLOUD_KEY, new HashSet<String>()));
    }

    public static void addPublicCloudServer(Context context, String address) {
        Set<String> servers = getPublicCloudSet(context);
        servers.add(address);
        prefs(context).edit().putStringSet(PUBLIC_CLOUD_KEY, servers).commit();
    }
}
