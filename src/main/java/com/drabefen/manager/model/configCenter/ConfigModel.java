/*
 * Fetches feature configuration from servers over HTTP, keeps the last server reply in a
 * serialized file under the data directory, and pushes features into FeatureModel as LocalConfig
 * entries. ConfigModel is a lazily created singleton whose constructor registers
 * DevicePropertyProvider with ConfigChannel. requestConfig sends a ConfigRequest carrying the
 * stored feature version, and serverCallback saves and applies the reply unless it says it is
 * latest. requestServerAddress tries config-center addresses in order and writes a name-to-address
 * map into ServerConfig, while requestEntranceConfig replaces all FeatureModel configs with the
 * server's set; both report to a TaskNode. featureKeys, filled by applyFeatures, drives
 * logLocalFeatures.
 */
package com.drabefen.manager.model.configCenter;

import com.google.gson.Gson;
import com.drabefen.http.ConfigHttpApi;
import com.drabefen.http.base.HttpBase.ResponseCallback;
import com.drabefen.log.Logger2;
import com.drabefen.manager.application.BaseApplication;
import com.drabefen.manager.config.ServerConfig;
import com.drabefen.manager.util.ObjectFileUtils;
import com.drabefen.manager.util.StorageUtils;
import com.drabefen.manager.model.FeatureModel;
import com.drabefen.manager.server.ServerManager;
import com.drabefen.manager.task.TaskNode;
import com.drabefen.nativeapi.adaptor.LocalConfig;
import com.drabefen.nativeapi.interfaces.ConfigChannel;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigModel {

    public static final String LOCAL_CONFIG_FILE = "localConfig.txt";

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static ConfigModel instance;

    /**
     * Feature names from the latest applyFeatures run, replaced on each run; only logLocalFeatures
     * reads them.
     */
    private List<String> featureKeys;

    private ConfigModel() {
        // Registering here means ConfigChannel property lookups are answered from a fresh
        // DeviceInfo as soon as the singleton exists.
        ConfigChannel.getInstance().setPropInquiryInterface(new DevicePropertyProvider());
        featureKeys = new ArrayList<>();
    }

    public static ConfigModel getInstance() {
        if (instance == null) {
            instance = new ConfigModel();
        }
        return instance;
    }

    /**
     * Returns null both when the file is missing and when reading or casting fails, so callers
     * cannot tell the two apart; read failures are only logged.
     */
    public ConfigLocalDto loadLocalConfig() {

        String filePath = StorageUtils.getDataDir() + File.separator + LOCAL_CONFIG_FILE;
        File file = new File(filePath);
        if (!file.exists()) {
            return null;
        }

        try {
            return (ConfigLocalDto) ObjectFileUtils.readObject(file);
        } catch (Exception e) {
            Logger2.error("ConfigModel", "catch Exception\n" + e.getMessage());
        }
        return null;
    }

    /**
     * A null argument leaves the stored file untouched. Otherwise the old file is deleted first,
     * so a failed write, which is only logged, leaves no stored config at all.
     */
    public void saveLocalConfig(ConfigLocalDto localDto) {
        if (localDto == null) {
            return;
        }
        String filePath = StorageUtils.getDataDir() + File.separator + LOCAL_CONFIG_FILE;
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }

        try {
            ObjectFileUtils.writeObject(localDto, file);
        } catch (Exception e) {
            Logger2.error("ConfigModel", "catch Exception\n" + e.getMessage());
        }

    }


    //向服务器请求能力配置信息
    public void requestConfig(String address) {
        // The reply goes to the shared serverCallback, which ignores failures; the ConfigRequest
        // is built at call time, so it carries the feature version stored at that moment.
        new ConfigHttpApi().queryLocalFeatures(serverCallback, new ConfigRequest(), address);
    }

    //向配置中心请求服务器地址
    public void requestServerAddress(String[] addressArray, TaskNode callback) {
        // With a null or empty array nothing is sent and the callback is never told. Only the
        // first address is queried here; ServerAddressCallback moves on to later ones on failure.
        if (addressArray != null && addressArray.length > 0) {
            new ConfigHttpApi().queryServerAddresses(new ServerAddressCallback(addressArray, callback),
                    new AddressRequest(), addressArray[0]);
        }
    }

    //向会议服务器询问能力配置
    public void requestEntranceConfig(TaskNode callback, ConfigQuery configQuery, String serverAddress) {

           // Each call gets its own SetConfigCallback so this TaskNode receives the outcome.
           new ConfigHttpApi().queryNetFeatures(new SetConfigCallback(callback), configQuery, serverAddress);
    }

    /**
     * Does nothing when no config is stored; otherwise every ConfigRequest built afterwards
     * carries version 0.
     */
    public void resetFeatureVersion() {
        ConfigLocalDto localDto = loadLocalConfig();
        if (localDto == null) {
            return;
        }
        localDto.setFeatureVersion(0);
        saveLocalConfig(localDto);
    }

    /**
     * 0 when no config is stored or it cannot be read; ConfigRequest sends this value as
     * clientType.
     */
    public int getFeatureVersion() {
        ConfigLocalDto localDto = loadLocalConfig();
        if (localDto == null) {
            return 0;
        }
        return localDto.getFeatureVersion();
    }

    private ResponseCallback serverCallback = new ResponseCallback() {
        @Override
        public void onSuccess(String tag, String body) {
            try {
                Gson gson = new Gson();
                ConfigResponse response = gson.fromJson(body, ConfigResponse.class);
                Logger2.info("Config", "Server Get " + body);
                // A reply marked latest changes nothing. Malformed JSON or a missing data field
                // throws before anything is saved and is only logged.
                if (!response.getData().isLatest()) {
                    saveLocalConfig(response.getData());
                    applyFeatures(response.getData());
                }
            } catch (Exception e) {
                Logger2.info("ConfigModel", "catch exception " + e.getMessage());
            }
        }

        // Failures are dropped with no log and no retry.
        @Override
        public void onFailure(String tag, int errorCode, String msg) {
        }
    };

    /**
     * Turns each feature name into a LocalConfig whose values pair a value string with property
     * conditions, logs the whole set as one line, then hands the list to
     * FeatureModel.updateConfigs. Null input or a null feature map returns before featureKeys is
     * cleared, so the previous key list stays.
     */
    public void applyFeatures(ConfigLocalDto localDto) {
        if (localDto == null) {
            return;
        }
        Map<String, List<ConfigLocalDto.ConditionAndValue>> featureMap = localDto.getFeatures();
        if (featureMap == null) {
            return;
        }
        featureKeys.clear();

        StringBuilder featureLog = new StringBuilder();
        featureLog.append("{");
        LocalConfig localConfig;
        ArrayList<LocalConfig> localConfigList = new ArrayList<>();
        for (String name : featureMap.keySet()) {
            featureLog.append(name);
            featureLog.append(":[");
            featureKeys.add(name);
            localConfig = new LocalConfig();
            localConfig.setCode(name);
            ArrayList<LocalConfig.Value> valueList = new ArrayList<>();
            for (ConfigLocalDto.ConditionAndValue condition : featureMap.get(name)) {
                featureLog.append("{ conditions:{");
                String valueStr;
                LocalConfig.Value value = new LocalConfig.Value();
                valueStr = condition.getValue().toString();
                // Whole numbers parsed as Double are passed on without the fraction
                if (condition.getValue() instanceof Double) {
                    Double dValue = (Double) condition.getValue();
                    int iValue = dValue.intValue();
                    // 3.0 gives iValue 3 and a difference of 0, so "3" is sent; 2.5 leaves 0.5 and
                    // keeps "2.5"; 1.0E10 is cut by intValue to Integer.MAX_VALUE, fails the test
                    // and keeps its Double text.
                    if (Math.abs(dValue - iValue) < 0.00000000001) {
                        valueStr = String.valueOf(iValue);
                    }
                }
                value.setValue(valueStr);
                Map<String, String> conditionLocalMap = condition.getConditions();
                // The array is sized from the map and filled in the map's key order, so every slot
                // receives one condition.
                LocalConfig.Condition[] conditionList = new LocalConfig.Condition[conditionLocalMap.size()];
                int i = 0;
                for (String key : conditionLocalMap.keySet()) {
                    conditionList[i] = new LocalConfig.Condition();
                    conditionList[i].setValue(conditionLocalMap.get(key));
                    conditionList[i].setProperty(key);
                    i++;
                    featureLog.append(key);
                    featureLog.append(":");
                    featureLog.append(conditionLocalMap.get(key));
                    featureLog.append(",");
                }
                featureLog.append("}, value:");
                // The log shows the raw value text, not the normalized valueStr that is actually
                // set.
                featureLog.append(condition.getValue().toString());
                featureLog.append("},");
                value.setConditions(conditionList);
                valueList.add(value);
            }
            featureLog.append("],");
            localConfig.setValues(valueList);
            localConfigList.add(localConfig);
        }
        featureLog.append("}");
        Logger2.info("Config", "Local Set " + featureLog.toString());
        FeatureModel.getInstance().updateConfigs(localConfigList);
    }

    /**
     * Reads back through ConfigChannel each key set by the last applyFeatures; before any
     * applyFeatures run it logs nothing.
     */
    public void logLocalFeatures() {
        for (String key : featureKeys) {
            Logger2.info("Config", "Local Get: " + key + ":" + ConfigChannel.getInstance().localGet(key));
        }
    }

    /**
     * One instance serves a whole retry sequence: retryIndex points at the address currently being
     * queried and is shared by onSuccess and onFailure.
     */
    class ServerAddressCallback implements ResponseCallback {

        int retryIndex = 0;
        String[] addressArray;
        TaskNode callback;

        public ServerAddressCallback(String[] addressArray, TaskNode callback) {
            this.addressArray = addressArray;
            this.callback = callback;
        }

        @Override
        public void onSuccess(String tag, String body) {
            Logger2.info("ConfigCenter", body);

            try {
                Gson gson = new Gson();
                List<AddressResponse.AddressItem> addressList;
                AddressResponse response = gson.fromJson(body, AddressResponse.class);
                Map<String, String> addressMap = new HashMap<>();
                addressList = response.getItems();
                // Items with no addresses are skipped and only the first address of each item is
                // kept; a later item with the same name overwrites an earlier one.
                for (AddressResponse.AddressItem item : addressList) {
                    if (item.getAddresses() != null && item.getAddresses().size() >= 1) {
                        addressMap.put(item.getName(),
                                item.getAddresses().get(0).getAddress());
                    }
                }

                ServerConfig.updateAddress(BaseApplication.getContext(), addressMap);

            } catch (Exception e) {
                // Parse or update errors report failure and return without trying the next
                // address.
                e.printStackTrace();
                if (callback != null) {
                    callback.sendResult(false, e.getMessage());
                }
                return;
            }

            if(callback != null){
              // Passes the address that answered: with [a, b] where a fails, retryIndex is 1 and b
              // is sent.
              callback.sendResult(true,"",addressArray[retryIndex]);
            }
        }

        @Override
        public void onFailure(String tag, int errorCode, String msg) {
            // Retries only while the default server is not in use and another address remains,
            // reusing this callback so retryIndex keeps advancing; with three addresses, the third
            // failure reaches the final report below.
            if (!ServerManager.getInstance().shouldUseDefaultServer()) {
                if (addressArray != null && addressArray.length > retryIndex + 1) {
                    retryIndex++;
                    new ConfigHttpApi().queryServerAddresses(this, new AddressRequest(), addressArray[retryIndex]);
                    return;
                }
            }
            Logger2.info("ConfigCenter", "getServerAddressCallback errorCode: " + errorCode);
            if(callback != null){
                callback.sendResult(false, msg);
            }
        }
    }

    class SetConfigCallback implements ResponseCallback {

        TaskNode callback;

        public SetConfigCallback(TaskNode callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(String tag, String body) {
            try {
                Gson gson = new Gson();
                SetConfigResponse response = gson.fromJson(body, SetConfigResponse.class);
                Logger2.info("Config", "Set " + gson.toJson(response.getData()));
                FeatureModel featureModel = FeatureModel.getInstance();
                // Clearing first makes the server's set replace the existing configs instead of
                // merging with them.
                featureModel.clearConfigs();
                featureModel.updateConfigs(response.getData());
                if (callback != null) {
                    callback.sendResult(true, "");
                }
            } catch (Exception e) {
                Logger2.error("Config", "Set " + e.getMessage());
                if (callback != null) {
                    callback.sendResult(false, e.getMessage());
                }
            }
        }

        @Override
        public void onFailure(String tag, int errorCode, String msg) {
            if (callback != null) {
                callback.sendResult(false, msg);
            }
            Logger2.error("Config", "Set " + msg);
        }
    }

}
