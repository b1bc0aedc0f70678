package com.quaralia.mqttshell;

import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * Connection and message events of a {@link MqttShellClient}, called on the client's threads.
 */
public interface MqttShellCallback {
    void onConnecting();

    void onConnected();

    void onConnectFailed(Throwable cause);

    void onConnectionLost(Throwable cause);

    void onReconnected();

    void onDisconnected();

    void onClosed();

    void onSubscribeSuccess(MqttShellToken token);

    void onSubscribeFailed(MqttShellToken token);

    void onMessageArrived(String topic, MqttMessage message);
}
