package com.quaralia.app.widget.voice.bean;

/**
 * The webhook request: who speaks and what was said.
 */
public class RequestData {
    private String sender;
    private String message;

    public void setSender(String sender) {
        this.sender = sender;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
