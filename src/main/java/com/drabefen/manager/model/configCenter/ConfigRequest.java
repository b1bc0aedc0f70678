/*
 * Builds the signed request body that ConfigModel.requestConfig sends when asking for local
 * features, carrying a DeviceInfo and the stored feature version.
 */
package com.drabefen.manager.model.configCenter;

import com.drabefen.manager.util.ClientUtils;
import com.drabefen.manager.util.IdUtils;
import com.drabefen.manager.util.Md5Utils;
import com.drabefen.manager.server.ServerManager;
import com.drabefen.nativeapi.interfaces.ConfConfig;

public class ConfigRequest {

    private String appKey;

    private String deviceMac;

    private int clientType;

    private DeviceInfo deviceInfo;

    private String productId;

    private String signature;

    private long timestamp;

    public ConfigRequest() {
        if (ServerManager.getInstance().shouldUseDefaultServer()) {
            setAppKey(IdUtils.getAppKey());
        } else {
            setAppKey("YOUR_APP_KEY");
        }
        setDeviceMac(ClientUtils.getDeviceId());
        // Goes through ConfigModel.getInstance(), which reads the local config file, so clientType
        // holds the stored feature version, or 0 when none is stored.
        setClientType(ConfigModel.getInstance().getFeatureVersion());
        // A new DeviceInfo re-reads Build fields and device ids each time a request is built.
        setDeviceInfo(new DeviceInfo());
        setProductId(ConfConfig.getInstance().readClientConfig().productID);
        timestamp = System.currentTimeMillis();
        // Same signature rule as ConfigQuery; signature and timestamp have no setters, so later
        // setter calls are not reflected in them.
        signature = Md5Utils.md5(appKey + appKey + deviceMac + timestamp);
        signature = signature.toUpperCase();
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public int getClientType() {
        return clientType;
    }

    public void setClientType(int clientType) {
        this.clientType = clientType;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }
}
