/*
 * On plug-in creation, registers a ContactProvider with the plug-in bridge under plug-in name
 * "contact" and provider name "provider".
 */
package com.quaralia.contact.plugin;

import com.quaralia.plugin.application.Plugin;
import com.quaralia.plugin.bridge.PluginBridge;

/**
 * 通讯录插件
 */
public class ApplicationLogic extends Plugin {

    private String pluginName = "contact";

    @Override
    public void onCreate() {
        super.onCreate();
        PluginBridge.getInstance().registerProvider(pluginName, "provider", new ContactProvider());
    }
}
