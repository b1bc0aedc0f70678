package com.drabefen.manager.model.configCenter;

import com.drabefen.manager.config.DevicePlatform;
import com.drabefen.manager.util.IdUtils;

/**
 * The body of the question for the service addresses: who asks.
 */
public class AddressRequest {

    private final String appKey = IdUtils.getAppKey();

    private final String platform = DevicePlatform.getPlatformName();
}
