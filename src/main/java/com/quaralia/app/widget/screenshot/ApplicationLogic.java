/*
 * Registers a ScreenShotShareProvider with the shared PluginBridge, under oacustomplugin and
 * oacustomprovider, when this plugin is created.
 */
package com.quaralia.app.widget.screenshot;

import com.quaralia.plugin.bridge.PluginBridge;
import com.quaralia.plugin.application.Plugin;

/**
 * 注册插件入口类
 */
public class ApplicationLogic extends Plugin {
	private String pluginName = "oacustomplugin";

	@Override
	public void onCreate() {
		super.onCreate();
		PluginBridge.getInstance().registerProvider(pluginName, "oacustomprovider", new ScreenShotShareProvider());
	}
}
