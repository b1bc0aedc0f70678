/*
 * Mutable holder for one client session's type, key, flags, server address, user name, device id
 * and token, with a getter and setter per field and no validation or other logic. Until set, the
 * number reads 0, the flags false and the strings null, so a new session is neither enabled nor
 * secure.
 */
package com.drabefen.manager.model.login;

public class ClientSession {

    private int sessionType;

    private String sessionKey;

    private boolean secure;

    private boolean enabled;

    private String serverAddress;

    private String userName;

    private String deviceId;

    private String token;

    public int getSessionType() {
        return sessionType;
    }

    public void setSessionType(int sessionType) {
        this.sessionType = sessionType;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public boolean isSecure() {
        return secure;
    }

    public void setSecure(boolean secure) {
        this.secure = secure;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getServerAddress() {
        return serverAddress;
    }

    public void setServerAddress(String serverAddress) {
        this.serverAddress = serverAddress;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
