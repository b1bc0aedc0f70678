/*
 * Initializes the ejs plugin when its onCreate runs. After the base setup it registers
 * Epth5ActivityManager's shared lifecycle callbacks with the application context and prepares the
 * X5 web engine environment. It then registers an EjsActionProvider under the name "ejs" with the
 * PluginBridge.
 */
package com.quaralia.ejs.plugin;

import com.quaralia.core.application.AppContext;
import com.quaralia.ejs.epth5.support.Epth5ActivityManager;
import com.quaralia.plugin.application.Plugin;
import com.quaralia.plugin.bridge.PluginBridge;
import com.tencent.smtt.sdk.QbSdk;

/**
 * ApplicationLogic for ejs.
 *
 */
public class ApplicationLogic extends Plugin {
    private String pluginName = "ejs";

    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.getInstance().registerActivityLifecycleCallbacks(Epth5ActivityManager.lifecycleCallbacks);
        initX5();
        PluginBridge.getInstance()
                .registerProvider(pluginName, "provider", new EjsActionProvider());
    }

    private void initX5() {
        //非wifi条件下允许下载X5内核
        QbSdk.setDownloadWithoutWifi(true);
        //初始化X5内核环境
        QbSdk.initX5Environment(AppContext.getInstance(), null);
    }
}
