/*
 * Receives the native entrance-config result and forwards it to a TaskNode, sending a failure code
 * as text or the raw address string together with its parts split on semicolons.
 */
package com.drabefen.manager.model.configCenter;

import com.drabefen.log.Logger2;
import com.drabefen.manager.application.BaseApplication;
import com.drabefen.manager.config.ServerConfig;
import com.drabefen.manager.server.ServerManager;
import com.drabefen.manager.task.TaskNode;
import com.drabefen.nativeapi.adaptor.LoginParam;
import com.drabefen.nativeapi.interfaces.ConfDataContainer;
import com.drabefen.nativeapi.interfaces.EntranceConfigNotify;

public class EntranceConfigListener implements EntranceConfigNotify {

    public static final String ADDRESS_KEY = "address";
    /**
     * Both handlers call it without a null check, so it must be non-null.
     */
    TaskNode callback;

    public EntranceConfigListener(TaskNode callback) {
        this.callback = callback;
    }


    @Override
    public void onEntranceConfigFailed(int i) {
        Logger2.info("ConfigCenter", "onEntranceConfigFailed result: " + i);
        callback.sendResult(false, i + "");
    }

    @Override
    public void onEntranceConfigRep(String platformType, String address) {
        Logger2.info("ConfigCenter", "onEntranceConfigRep platformType: " + platformType + ". address: " + address);
        // For a public platform while the default server is not in use, the last server address
        // from the cached login is added as a public cloud server before the result is sent.
        if ("public".equals(platformType) && !ServerManager.getInstance().shouldUseDefaultServer()) {
            LoginParam loginParam = ConfDataContainer.getInstance().getLoginInfoFromCache();
            ServerConfig.addPublicCloudServer(BaseApplication.getContext(), loginParam.lastServerAddr);
        }
        // For "a;b" the TaskNode gets "a;b" and the array [a, b]; an address with no semicolon
        // yields a one-element array.
        String[] addressArray = address.split(";");
        callback.sendResult(true, address, addressArray);
    }


}
