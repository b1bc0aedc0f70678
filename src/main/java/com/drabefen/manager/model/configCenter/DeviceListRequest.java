package com.drabefen.manager.model.configCenter;

import java.util.Collections;
import java.util.List;

/**
 * The body of the device upload: the agent and this device.
 */
public class DeviceListRequest {

    private final long agentCode;

    private final List<DeviceInfo> devices = Collections.singletonList(new DeviceInfo());

    public DeviceListRequest(long agentCode) {
        this.agentCode = agentCode;
    }
}
