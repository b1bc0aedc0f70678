/*
 * Plain holder for the client identity sent at login. LoginInfoBuilder fills clientKey, deviceId,
 * clientType, osName and productId, and leaves osVersion and channel null.
 */
package com.drabefen.manager.model.login;

public class LoginInfo {
    private String clientKey;
    private String deviceId;
    /**
     * LoginInfoBuilder puts the uid it is given into this field.
     */
    private int clientType;
    private String osName;
    private String osVersion;
    private String channel;
    private String productId;

    public String getClientKey() {
        return clientKey;
    }

    public void setClientKey(String clientKey) {
        this.clientKey = clientKey;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getClientType() {
        return clientType;
    }

    public void setClientType(int clientType) {
        this.clientType = clientType;
    }

    public String getOsName() {
        return osName;
    }

    public void setOsName(String osName) {
        this.osName = osName;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }
}
