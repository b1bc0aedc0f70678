/*
 * Lazily created singleton that assembles LoginInfo from app key, device and client-config
 * lookups, remembering the last uid it was given.
 */
package com.drabefen.manager.model.login;

import com.drabefen.manager.util.ClientUtils;
import com.drabefen.manager.util.IdUtils;
import com.drabefen.manager.server.ServerManager;
import com.drabefen.nativeapi.interfaces.ConfConfig;

public class LoginInfoBuilder {

    private static LoginInfoBuilder instance;

    /**
     * Last non-null uid passed to buildLoginInfo; null until one is passed.
     */
    Integer userId = null;

    private LoginInfoBuilder() {
    }

    public static LoginInfoBuilder getInstance() {
        if (instance == null) {
            instance = new LoginInfoBuilder();
        }
        return instance;
    }

    /**
     * Picks clientType from the argument, then the remembered uid, then 0: build(5) gives 5 and
     * remembers it, a later build(null) gives 5 again, and build(null) before any uid gives 0.
     */
    public LoginInfo buildLoginInfo(Integer uid){

        LoginInfo loginInfo = new LoginInfo();
        if (uid != null){
            loginInfo.setClientType(uid);
            this.userId = uid;
        }else if (userId != null){
            loginInfo.setClientType(userId);
        }else{
            loginInfo.setClientType(0);
        }

        if (ServerManager.getInstance().shouldUseDefaultServer()) {
            loginInfo.setClientKey(IdUtils.getAppKey());
        } else {
            // Same app key choice as ConfigQuery and ConfigRequest.
            loginInfo.setClientKey("YOUR_APP_KEY");
        }
        loginInfo.setDeviceId(ClientUtils.getDeviceId());
        loginInfo.setOsName(ClientUtils.getOsName());
        loginInfo.setProductId(ConfConfig.getInstance().readClientConfig().productID);
        return loginInfo;
    }

    public Integer getUserId() {
        return userId;
    }
}
