/*
 * Plugin entry point that, once created, registers a JoinMeetingActions provider with the shared
 * PluginBridge under pluginName and the key "provider".
 */
package com.quaralia.app.hstplugin;

import com.quaralia.plugin.application.Plugin;
import com.quaralia.plugin.bridge.PluginBridge;

public class ApplicationLogic extends Plugin {

    private String pluginName = "";

    @Override
    public void onCreate() {
        super.onCreate();
        PluginBridge.getInstance().registerProvider(pluginName, "provider", new JoinMeetingActions());
    }
}
