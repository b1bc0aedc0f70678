/*
 * Keeps one MQTT client alive in a sticky Android service. Each start command reuses a connected
 * client, or closes the stale one and builds a new client from MqttConfigManager's config.
 * Messages on common-message topics for the current user are posted as an EventBus event, and
 * shown as a notification when the user allows it. The static start and stop helpers are the entry
 * points, and stopping clears the stored config before stopping the service. The other
 * MqttShellCallback hooks are empty.
 */
package com.quaralia.message.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.quaralia.core.app.AppConfig;
import com.quaralia.core.cache.CacheStore;
import com.quaralia.core.receiver.ReceiverEvent;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.core.util.notification.NotificationHelper;
import com.quaralia.message.config.MqttConfigManager;
import com.quaralia.mqttshell.DefaultMqttShellClient;
import com.quaralia.mqttshell.MqttShellCallback;
import com.quaralia.mqttshell.MqttShellClient;
import com.quaralia.mqttshell.MqttShellConfig;
import com.quaralia.mqttshell.MqttShellToken;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.greenrobot.eventbus.EventBus;

public class MessageMqttService extends Service implements MqttShellCallback {

    /**
     * Stays null until a config is available; read by onStartCommand, by onDestroy's background
     * thread and during message handling.
     */
    MqttShellClient mqttClient;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Teardown runs on a new thread, not on onDestroy's own: a connected client is
        // disconnected and any other client is closed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (mqttClient != null) {
                    try {
                        if (mqttClient.isConnected()) {
                            mqttClient.disconnect();
                        }else {
                            mqttClient.close();
                        }
                        mqttClient = null;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }).start();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Only started, never bound, so no binder is offered.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A repeated start command while connected only returns START_STICKY.
        if (mqttClient == null || !mqttClient.isConnected()) {
            if (mqttClient != null) {
                try {
                    mqttClient.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            try {
                MqttShellConfig mqttClientConfiguration = MqttConfigManager.getInstance().getMqttConfig();
                // With no config, no new client is made and no connection is attempted.
                if (mqttClientConfiguration != null) {
                    mqttClient = new DefaultMqttShellClient(mqttClientConfiguration, this);
                    if (!mqttClient.isConnected()) {
                        mqttClient.connect();
                    }
                }
            } catch (MqttException ex) {
                ex.printStackTrace();
            }
        }
        // Asks Android to recreate the service after it is killed, which runs this method again.
        return START_STICKY;
    }

    @Override
    public void onMessageArrived(String topic, MqttMessage message) {
        // Nothing is posted unless the topic has the common-message prefix and the user's guid is
        // among the client's topics.
        if (topic.startsWith("topic-common-message-") && isSubscribedForCurrentUser()) {
            try {
                Map<String, Object> obj = new HashMap<>();
                obj.put("topic", topic);
                obj.put("message", message.toString());
                // The map carries the raw topic and payload text for subscribers.
                ReceiverEvent event = new ReceiverEvent(4099, obj);
                EventBus.getDefault().post(event);
                if(UserSession.getInstance().isNotificationEnabled()){
                    NotificationHelper noti = new NotificationHelper(this);
                    // The payload is parsed only after the event is posted, so bad JSON or a
                    // missing title or typename still lets the event go out, with the catch below
                    // skipping the notification.
                    JsonObject jsonObject = new JsonParser().parse(message.toString()).getAsJsonObject();
                    String title = jsonObject.get("title").getAsString();
                    String typename = jsonObject.get("typename").getAsString();
                    // typename becomes the notification title and the message's title becomes its
                    // body.
                    noti.setTitle(typename);
                    noti.setContent(title);
                    noti.show(message.getId(), CacheStore.getValue(AppConfig.getCacheKey()));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onConnectFailed(Throwable cause) {

    }

    @Override
    public void onSubscribeSuccess(MqttShellToken token) {

    }

    @Override
    public void onSubscribeFailed(MqttShellToken token) {

    }

    @Override
    public void onConnected() {

    }

    @Override
    public void onDisconnected() {

    }

    @Override
    public void onClosed() {

    }

    @Override
    public void onConnecting() {

    }

    @Override
    public void onReconnected() {

    }

    @Override
    public void onConnectionLost(Throwable cause) {

    }

    public static void startMqttService(Context context) {
        Intent service = new Intent(context, MessageMqttService.class);
        context.startService(service);
    }

    public static void stopMqttService(Context context) {
        MqttConfigManager.getInstance().setMqttConfig(null);
        Intent service = new Intent(context, MessageMqttService.class);
        context.stopService(service);
    }

    /**
     * True when the client's topic collection holds an entry equal to the user's userguid string.
     */
    public boolean isSubscribedForCurrentUser() {
        return mqttClient.getTopics().contains(UserSession.getInstance().getUserInfo().optString("userguid"));
    }
}
