/*
 * Builds the signed query body that ConfigModel.requestEntranceConfig sends to the meeting server,
 * with the query type chosen by the caller and the app key, device id and product id read when it
 * is constructed.
 */
package com.drabefen.manager.model.configCenter;

import com.drabefen.manager.util.ClientUtils;
import com.drabefen.manager.util.IdUtils;
import com.drabefen.manager.util.Md5Utils;
import com.drabefen.manager.server.ServerManager;
import com.drabefen.nativeapi.interfaces.ConfConfig;

public class ConfigQuery {

    private int queryType;

    private String appKey;

    private String deviceMac;

    private String productId;

    private String signature;

    private long timestamp;

    public ConfigQuery(int type) {
        setQueryType(type);
        // When the default server is not in use, the fixed literal "YOUR_APP_KEY" is sent instead
        // of IdUtils.getAppKey().
        if (ServerManager.getInstance().shouldUseDefaultServer()) {
            setAppKey(IdUtils.getAppKey());
        } else {
            setAppKey("YOUR_APP_KEY");
        }
        setDeviceMac(ClientUtils.getDeviceId());
        setProductId(ConfConfig.getInstance().readClientConfig().productID);
        timestamp = System.currentTimeMillis();
        // The signature is the uppercased Md5Utils digest of the app key twice, the device id and
        // the millisecond timestamp, all fixed here; setting appKey or deviceMac afterwards leaves
        // signature and timestamp unchanged.
        signature = Md5Utils.md5(appKey + appKey + deviceMac + timestamp);
        signature = signature.toUpperCase();
    }

    public int getQueryType() {
        return queryType;
    }

    public void setQueryType(int queryType) {
        this.queryType = queryType;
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

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }
}
