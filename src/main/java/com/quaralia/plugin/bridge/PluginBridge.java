package com.quaralia.plugin.bridge;

import android.content.Context;

import com.google.gson.JsonObject;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.plugin.PluginAction;
import com.quaralia.plugin.PluginProvider;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registry of plug-in providers and the one way to call their actions, by path
 * "plugin.provider.action" or by its parts. A call nothing answers for fails through its callback.
 */
public class PluginBridge {
    private static final PluginBridge INSTANCE = new PluginBridge();

    /**
     * Providers by "plugin.authority".
     */
    private final Map<String, PluginProvider> providers = new ConcurrentHashMap<>();

    public static PluginBridge getInstance() {
        return INSTANCE;
    }

    /**
     * Registers provider under plugin and authority; a later registration replaces an earlier one.
     */
    public void registerProvider(String plugin, String authority, PluginProvider provider) {
        providers.put(plugin + "." + authority, provider);
    }

    /**
     * Whether any provider is registered under plugin.
     */
    public boolean hasPlugin(String plugin) {
        for (String key : providers.keySet()) {
            if (key.startsWith(plugin + ".")) {
                return true;
            }
        }
        return false;
    }

    public void invoke(Context context, String path, Map<String, String> params, ResponseCallback<JsonObject> callback) {
        String[] parts = path.split("\\.");
        if (parts.length != 3) {
            fail(path, callback);
            return;
        }
        invoke(context, parts[0], parts[1], parts[2], params, callback);
    }

    public void invoke(Context context, String plugin, String authority, String action, Map<String, String> params,
                       ResponseCallback<JsonObject> callback) {
        PluginProvider provider = providers.get(plugin + "." + authority);
        PluginAction pluginAction = provider == null ? null : provider.getAction(action);
        if (pluginAction == null) {
            fail(plugin + "." + authority + "." + action, callback);
            return;
        }
        pluginAction.invoke(context, params, callback);
    }

    private static void fail(String path, ResponseCallback<JsonObject> callback) {
        if (callback != null) {
            callback.onFailure(-1, "plug-in action not found: " + path, null);
        }
    }
}
