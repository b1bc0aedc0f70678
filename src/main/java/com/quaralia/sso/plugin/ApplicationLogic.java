/*
 * Registers SsoProvider with the bridge at application start, making its serverOperation and
 * localOperation actions callable under "sso.provider".
 */
package com.quaralia.sso.plugin;

import com.quaralia.plugin.application.Plugin;
import com.quaralia.plugin.bridge.PluginBridge;

/**
 * 单点登录插件
 */
public class ApplicationLogic extends Plugin {

    private String pluginName = "sso";

    @Override
    public void onCreate() {
        super.onCreate();
        PluginBridge.getInstance().registerProvider(pluginName, "provider", new SsoProvider());
    }
}
