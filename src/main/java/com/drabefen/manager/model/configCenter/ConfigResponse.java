/*
 * Gson target for the feature-config reply: a status code, a message and the ConfigLocalDto
 * payload that ConfigModel saves and applies; data stays null when the reply has no data field.
 */
package com.drabefen.manager.model.configCenter;

public class ConfigResponse {

    private int code;
    private String message;
    private ConfigLocalDto data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ConfigLocalDto getData() {
        return data;
    }

    public void setData(ConfigLocalDto data) {
        this.data = data;
    }

}
