package com.drabefen.nativeapi.interfaces;

import com.drabefen.nativeapi.adaptor.GetClientProperty;
import com.drabefen.nativeapi.adaptor.LocalConfig;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the native core's feature store: keeps the features it is given and answers a
 * feature with the first value whose conditions the device properties meet.
 */
public class ConfigChannel {

    private static final ConfigChannel INSTANCE = new ConfigChannel();

    private final Map<String, LocalConfig> features = new LinkedHashMap<>();

    private GetClientProperty propertySource;

    public static ConfigChannel getInstance() {
        return INSTANCE;
    }

    public void setPropInquiryInterface(GetClientProperty source) {
        propertySource = source;
    }

    public synchronized void localSet(List<LocalConfig> configs) {
        for (LocalConfig config : configs) {
            features.put(config.getCode(), config);
        }
    }

    public synchronized void localClear() {
        features.clear();
    }

    /** The value of the feature for this device, null when none applies. */
    public synchronized String localGet(String code) {
        LocalConfig config = features.get(code);
        if (config == null) {
            return null;
        }
        for (LocalConfig.Value value : config.getValues()) {
            if (matches(value.getConditions())) {
                return value.getValue();
            }
        }
        return null;
    }

    private boolean matches(LocalConfig.Condition[] conditions) {
        for (LocalConfig.Condition condition : conditions) {
            String actual = propertySource == null ? null : propertySource.getPropertyValue(condition.getProperty());
            if (actual == null || !actual.equals(condition.getValue())) {
                return false;
            }
        }
        return true;
    }
}
