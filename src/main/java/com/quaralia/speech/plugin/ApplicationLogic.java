/*
 * Plugin startup hook that registers the speech provider with the plugin bridge under the name
 * speech and initializes the iFlytek SDK with the app id from resources.
 */
package com.quaralia.speech.plugin;

import com.quaralia.plugin.application.Plugin;
import com.quaralia.plugin.bridge.PluginBridge;
import com.quaralia.speech.R;
import com.iflytek.cloud.SpeechUtility;

public class ApplicationLogic extends Plugin {

    private String pluginName = "speech";

    @Override
    public void onCreate() {
        super.onCreate();
        PluginBridge.getInstance().registerProvider(pluginName, "provider", new SpeechPlugin());
        SpeechUtility.createUtility(mApplication, "appid=" + mApplication.getString(R.string.speech_appid));
    }
}
