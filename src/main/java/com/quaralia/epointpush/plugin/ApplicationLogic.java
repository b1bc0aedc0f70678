/*
 * When the plug-in is created, runs the base setup first and then registers one EpointPushProvider
 * with the bridge under "epointpush" and "provider".
 */
package com.quaralia.epointpush.plugin;

import com.quaralia.plugin.application.Plugin;
import com.quaralia.plugin.bridge.PluginBridge;

/**
 * The push plug-in: its provider under "epointpush".
 */
public class ApplicationLogic extends Plugin {

    @Override
    public void onCreate() {
        super.onCreate();
        PluginBridge.getInstance().registerProvider("epointpush", "provider", new EpointPushProvider());
    }
}
