/*
 * Adapts a paho MqttAsyncClient to MqttShellClient and forwards connection and incoming-message
 * events to one MqttShellCallback. connect starts an asynchronous connect with automatic reconnect
 * and a clean session. Paho then calls connectComplete after the first connect and after each
 * reconnect, and the configured topics are subscribed there. A clean session leaves no
 * subscriptions on the broker between connections, so they are restored each time. Client state is
 * kept in memory only.
 */
package com.quaralia.mqttshell;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.util.Arrays;
import java.util.Collection;

/**
 * MqttShellClient over the paho async client: reconnects by itself and subscribes to every
 * configured topic (QoS 1) after each connect.
 */
public class DefaultMqttShellClient implements MqttShellClient, MqttCallbackExtended {

    private final MqttShellConfig config;
    private final MqttShellCallback callback;
    private final MqttAsyncClient client;

    public DefaultMqttShellClient(MqttShellConfig config, MqttShellCallback callback) throws MqttException {
        this.config = config;
        this.callback = callback;
        // MemoryPersistence keeps in-flight QoS 1 state only for the life of this process.
        client = new MqttAsyncClient(config.serverUri, config.clientId, new MemoryPersistence());
        // The callback is set before any connect, so the first connectComplete already reaches
        // this class.
        client.setCallback(this);
    }

    @Override
    public boolean isConnected() {
        return client.isConnected();
    }

    @Override
    public void connect() throws MqttException {
        MqttConnectOptions options = new MqttConnectOptions();
        options.setAutomaticReconnect(true);
        // With a clean session the broker forgets subscriptions on each new connection, which is
        // why connectComplete subscribes every time.
        options.setCleanSession(true);
        // onConnecting is reported before the connect is issued. If client.connect throws at once,
        // the exception propagates and onConnectFailed is not called.
        callback.onConnecting();
        client.connect(options, null, new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken token) {
                // connectComplete subscribes
                callback.onConnected();
            }

            @Override
            public void onFailure(IMqttToken token, Throwable cause) {
                callback.onConnectFailed(cause);
            }
        });
    }

    @Override
    public void disconnect() throws MqttException {
        // This blocks until paho finishes, so onDisconnected follows the real disconnect and is
        // skipped if it throws.
        client.disconnect().waitForCompletion();
        callback.onDisconnected();
    }

    @Override
    public void close() throws MqttException {
        // Paho refuses to close a connected client, so disconnect must come first. onClosed is
        // reported only when close returns.
        client.close();
        callback.onClosed();
    }

    @Override
    public Collection<String> getTopics() {
        return config.topics;
    }

    @Override
    public void connectComplete(boolean reconnect, String serverURI) {
        // reconnect is false on the first connection and true after an automatic reconnect;
        // subscribing happens in both cases.
        if (reconnect) {
            callback.onReconnected();
        }
        // For example, topics [u, "topic-common-message-u"] give qos [1, 1]. QoS 1 is
        // at-least-once, so a message may arrive twice.
        String[] topics = config.topics.toArray(new String[0]);
        int[] qos = new int[topics.length];
        Arrays.fill(qos, 1);
        try {
            client.subscribe(topics, qos, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken token) {
                    callback.onSubscribeSuccess(new MqttShellToken(token.getTopics(), null));
                }

                @Override
                public void onFailure(IMqttToken token, Throwable cause) {
                    callback.onSubscribeFailed(new MqttShellToken(token.getTopics(), cause));
                }
            });
        } catch (MqttException e) {
            // A synchronous subscribe error reports every topic that was asked for, through the
            // same callback as an asynchronous failure.
            callback.onSubscribeFailed(new MqttShellToken(topics, e));
        }
    }

    @Override
    public void connectionLost(Throwable cause) {
        callback.onConnectionLost(cause);
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) {
        callback.onMessageArrived(topic, message);
    }

    /**
     * This class never publishes, so delivery receipts carry nothing to forward.
     */
    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }
}
