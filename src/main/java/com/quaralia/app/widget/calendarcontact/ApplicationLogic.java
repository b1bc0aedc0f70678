/*
 * On plugin creation, registers a ScheduleContactProvider with the shared PluginBridge as the
 * "provider" entry under the key held in pluginName.
 */
package com.quaralia.app.widget.calendarcontact;

import com.quaralia.plugin.application.Plugin;
import com.quaralia.plugin.bridge.PluginBridge;

/**
 * 插件功能描述 全局类 每个插件或者模块都继承于Plugin，包含它的一些初始化或者创建工作
 */
public class ApplicationLogic extends Plugin {

    private String pluginName = "calendarcontact";//插件标识

    @Override
    public void onCreate() {
        super.onCreate();

        // 插件注册
        PluginBridge.getInstance().registerProvider(pluginName, "provider", new ScheduleContactProvider());
    }

}
