/*
 * Pairs a registered plugin class with its instance, which stays null until created.
 */
package com.quaralia.plugin.application;

/**
 * 扩展元件信息类
 */
public class PluginInfo
{
	public Class<? extends Plugin> pluginClass;
	public Plugin instance;

	public PluginInfo(Class<? extends Plugin> pluginClass) {
		this.pluginClass = pluginClass;
	}
}
