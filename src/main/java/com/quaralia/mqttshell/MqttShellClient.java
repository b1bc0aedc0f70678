package com.quaralia.mqttshell;

import org.eclipse.paho.client.mqttv3.MqttException;

import java.util.Collection;

/**
 * One MQTT connection that subscribes to its configured topics.
 */
public interface MqttShellClient {
    boolean isConnected();

    /**
     * Starts connecting; the outcome arrives through the callback.
     */
    void connect() throws MqttException;

    void disconnect() throws MqttException;

    void close() throws MqttException;

    Collection<String> getTopics();
}
