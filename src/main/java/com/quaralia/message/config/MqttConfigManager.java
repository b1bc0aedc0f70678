package com.quaralia.message.config;

import android.text.TextUtils;

import com.quaralia.core.cache.CacheStore;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.mqttshell.MqttShellConfig;

import org.eclipse.paho.client.mqttv3.MqttClient;

import java.util.Arrays;

/**
 * Settings of the message server. They come with the app params (commonparams, cached by key):
 * "message-rest-url", "message-channel-id" and the broker URI "message-mqtt-url".
 */
public class MqttConfigManager {
    private static final MqttConfigManager INSTANCE = new MqttConfigManager();

    private MqttShellConfig mqttConfig;

    public static MqttConfigManager getInstance() {
        return INSTANCE;
    }

    public Config getConfig() {
        Config config = new Config();
        config.messageresturl = CacheStore.getValue("message-rest-url");
        config.channelid = CacheStore.getValue("message-channel-id");
        return config;
    }

    /**
     * The push client's config, made for the logged-in user on first use (topics: the userguid and
     * "topic-common-message-" + userguid); null without a broker URI or a user.
     */
    public synchronized MqttShellConfig getMqttConfig() {
        String uri = CacheStore.getValue("message-mqtt-url");
        String userguid = UserSession.getInstance().getUserInfo().optString("userguid");
        if (mqttConfig == null && !TextUtils.isEmpty(uri) && !TextUtils.isEmpty(userguid)) {
            mqttConfig = new MqttShellConfig(uri, MqttClient.generateClientId(),
                    Arrays.asList(userguid, "topic-common-message-" + userguid));
        }
        return mqttConfig;
    }

    /**
     * null drops the config, so the next getMqttConfig makes one for whoever is logged in then.
     */
    public synchronized void setMqttConfig(MqttShellConfig config) {
        mqttConfig = config;
    }

    public static class Config {
        public String messageresturl;
        public String channelid;
    }
}
