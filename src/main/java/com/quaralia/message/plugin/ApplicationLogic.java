/*
 * Registers a MessageProvider under the plugin name "message" with the shared PluginBridge when
 * the plugin is created.
 */
package com.quaralia.message.plugin;

import com.quaralia.plugin.application.Plugin;
import com.quaralia.plugin.bridge.PluginBridge;

public class ApplicationLogic extends Plugin {

    private String pluginName = "message";

    @Override
    public void onCreate() {
        super.onCreate();
        PluginBridge.getInstance().registerProvider(pluginName, "provider", new MessageProvider());
    }
}
