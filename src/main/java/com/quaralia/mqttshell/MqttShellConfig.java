package com.quaralia.mqttshell;

import java.util.List;

/**
 * What a client connects to: broker URI (e.g. tcp://host:1883), client id and the topics it
 * subscribes to after each connect.
 */
public class MqttShellConfig {
    public String serverUri;
    public String clientId;
    public List<String> topics;

    public MqttShellConfig(String serverUri, String clientId, List<String> topics) {
        this.serverUri = serverUri;
        this.clientId = clientId;
        this.topics = topics;
    }
}
