package com.drabefen.manager.model.configCenter;

import com.drabefen.nativeapi.adaptor.LocalConfig;

import java.util.List;

/**
 * The config centre's reply with the net features.
 */
public class SetConfigResponse {

    private List<LocalConfig> data;

    public List<LocalConfig> getData() {
        return data;
    }
}
