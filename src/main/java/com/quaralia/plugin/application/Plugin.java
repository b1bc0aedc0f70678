package com.quaralia.plugin.application;

import android.content.res.Configuration;

/**
 * A plug-in's application logic. PluginApplication creates every direct subclass named in string
 * array plugin_provider, gives it the application and passes on the application's callbacks.
 */
public abstract class Plugin {
    protected PluginApplication mApplication;

    public void setApplication(PluginApplication application) {
        mApplication = application;
    }

    public void onCreate() {
    }

    public void onTerminate() {
    }

    public void onLowMemory() {
    }

    public void onTrimMemory(int level) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }
}
