package com.quaralia.mqttshell;

/**
 * Outcome of a subscribe: the topics asked for and, on failure, the cause.
 */
public class MqttShellToken {
    public final String[] topics;
    public final Throwable exception;

    public MqttShellToken(String[] topics, Throwable exception) {
        this.topics = topics;
        this.exception = exception;
    }
}
