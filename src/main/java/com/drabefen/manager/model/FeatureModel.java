/*
 * Passes the config centre's feature list on to ConfigChannel's local store, or empties that
 * store; one instance, built when the class loads, serves all callers.
 */
package com.drabefen.manager.model;

import com.drabefen.nativeapi.adaptor.LocalConfig;
import com.drabefen.nativeapi.interfaces.ConfigChannel;

import java.util.List;

/**
 * The features the config centre gives, handed to the core's feature store.
 */
public class FeatureModel {

    private static final FeatureModel INSTANCE = new FeatureModel();

    public static FeatureModel getInstance() {
        return INSTANCE;
    }

    public void updateConfigs(List<LocalConfig> configs) {
        // A null list is ignored, so the store keeps its earlier features; an empty list is still
        // passed on.
        if (configs != null) {
            ConfigChannel.getInstance().localSet(configs);
        }
    }

    public void clearConfigs() {
        ConfigChannel.getInstance().localClear();
    }
}
