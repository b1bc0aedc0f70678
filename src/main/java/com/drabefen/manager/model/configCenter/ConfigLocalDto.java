package com.drabefen.manager.model.configCenter;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * The local feature config of the config centre's reply, also kept in localConfig.txt: whether
 * the client already has the latest, the version and each feature's values with their conditions.
 */
public class ConfigLocalDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean latest;

    private int featureVersion;

    private Map<String, List<ConditionAndValue>> features;

    public boolean isLatest() {
        return latest;
    }

    public int getFeatureVersion() {
        return featureVersion;
    }

    public void setFeatureVersion(int featureVersion) {
        this.featureVersion = featureVersion;
    }

    public Map<String, List<ConditionAndValue>> getFeatures() {
        return features;
    }

    public static class ConditionAndValue implements Serializable {

        private static final long serialVersionUID = 1L;

        private Map<String, String> conditions;

        private Object value;

        public Map<String, String> getConditions() {
            return conditions;
        }

        public Object getValue() {
            return value;
        }
    }
}
