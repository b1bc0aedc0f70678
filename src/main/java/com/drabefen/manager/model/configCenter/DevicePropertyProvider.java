/*
 * Answers ConfigChannel property inquiries by reading, through reflection, the DeviceInfo field
 * whose name matches the requested property.
 */
package com.drabefen.manager.model.configCenter;

import com.drabefen.log.Logger2;
import com.drabefen.nativeapi.adaptor.GetClientProperty;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class DevicePropertyProvider implements GetClientProperty {
    @Override
    public String getPropertyValue(String feildName) {
        // A fresh DeviceInfo per lookup means every call re-reads the device values.
        DeviceInfo deviceInfo = new DeviceInfo();
        String value = null;
        Map<String, String> cacheValue = new HashMap<>();
        Field field = null;
        try {
            field = DeviceInfo.class.getDeclaredField(feildName);
        } catch (NoSuchFieldException e) {
            Logger2.error("catch exception", "ConfigGetDeviceParam: " + e.getMessage());
        }
        if (field != null) {
            try {
                Object fieldValue = field.get(deviceInfo);
                value = fieldValue == null ? null : fieldValue.toString();
            } catch (IllegalAccessException e) {
                Logger2.error("catch exception", "ConfigGetDeviceParam: " + e.getMessage());
            }
        }
        Logger2.info("Config", "Get Property " + feildName + ":" + value);
        // Unknown names and fields holding "unknown" both come back as null: "brand" returns
        // Build.BRAND, while "gpuModel" returns null.
        if (value == null || value.equals("unknown")) {
            return null;
        }
        return value;
    }
}
