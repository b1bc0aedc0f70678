/*
 * Registers the sm plug-in's provider with the bridge at application start, making its actions
 * callable under "sm.provider".
 */
package com.quaralia.sm.plugin;

import com.quaralia.plugin.application.Plugin;
import com.quaralia.plugin.bridge.PluginBridge;

/**
 * 国密算法插件
 */
public class ApplicationLogic extends Plugin {

    private String pluginName = "sm";

    @Override
    public void onCreate() {
        super.onCreate();
        PluginBridge.getInstance().registerProvider(pluginName, "provider", new SmProvider());
    }
}
