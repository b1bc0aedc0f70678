/*
 * Plugin entry point that, once created, registers the host's action provider with the shared
 * bridge under the plugin name "workplatform".
 */
package com.quaralia.app.plugin;

import com.quaralia.plugin.bridge.PluginBridge;
import com.quaralia.plugin.application.Plugin;

/**
 * 工作台提供的插件
 */

public class ApplicationLogic extends Plugin {

    private String pluginName = "workplatform";

    @Override
    public void onCreate() {
        super.onCreate();
        PluginBridge.getInstance().registerProvider(pluginName, "provider", new ActionRegistry());

    }


}
