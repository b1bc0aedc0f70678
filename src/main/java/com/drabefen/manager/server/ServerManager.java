/*
 * Writes the chosen server address and port into the cached login parameters and saves them, and
 * keeps ServerHelper's history in step. No connection is opened here. connect and connectTemporary
 * differ only in whether a successful save is also added to the history. connectLast and reconnect
 * choose between reusing a stored server and clearing the custom address. They use the auto-server
 * flag, the history and whether the cached address is in the public cloud set.
 */
package com.drabefen.manager.server;

import android.text.TextUtils;

import com.drabefen.manager.application.BaseApplication;
import com.drabefen.manager.config.ServerConfig;
import com.drabefen.nativeapi.adaptor.LoginParam;
import com.drabefen.nativeapi.adaptor.NetworkParam;
import com.drabefen.nativeapi.interfaces.ConfDataContainer;

import java.util.List;

public class ServerManager {

    public static final String DEFAULT_PORT = "1089";

    private static ServerManager instance = new ServerManager();

    private boolean useLastServer = false;

    private ServerManager() {
    }

    public static ServerManager getInstance() {
        return instance;
    }

    /**
     * 连接服务器
     */
    public void connect(String address, String port) {
        connectServer(address, port, true);
    }

    /**
     * 临时连接服务器
     */
    public void connectTemporary(String address, String port) {
        connectServer(address, port, false);
    }

    /**
     * Empty address or port does nothing. A port that does not parse becomes DEFAULT_PORT.
     * Example: "abc" becomes 1089. "70000" parses but is rejected by saveLoginAddress, so nothing
     * is saved or recorded.
     */
    private void connectServer(String address, String port, boolean save) {
        if (TextUtils.isEmpty(address) || TextUtils.isEmpty(port)) {
            return;
        }

        int portInt;
        try {
            portInt = Integer.parseInt(port);
        } catch (NumberFormatException e) {
            portInt = Integer.parseInt(DEFAULT_PORT);
        }

        // The history is updated only after the login cache accepts the address, so an invalid
        // port never enters the history.
        if (saveLoginAddress(address, portInt) && save) {
            ServerHelper.addServer(address, String.valueOf(portInt));
        }
    }

    /**
     * 连接上次的服务器
     */
    public void connectLast() {
        if (!ServerHelper.isAutoServer() || ServerHelper.getHistory().size() == 0) {
            clearLoginAddress();
        } else {
            // Index 0 is the most recent entry, since pushHistory puts each new entry at the
            // front. A temporary connect is used so the entry is not pushed again.
            ServerAddress lastServer = ServerHelper.getHistory().get(0);
            connectTemporary(lastServer.address, lastServer.port);
        }
    }

    void setUseLastServer(boolean isUse) {
        this.useLastServer = isUse;
    }

    void reconnect() {
        if (shouldUseDefaultServer()) {
            clearLoginAddress();
        } else {
            // Reached only when a custom, non-public address is set. The configured server is
            // reused.
            LoginParam loginParam = ConfDataContainer.getInstance().getLoginInfoFromCache();
            NetworkParam networkParam =
                    ConfDataContainer.getInstance().getLoginNetworkParamFromCache();
            // Both values are read from the cache that saveLoginAddress last wrote.
            connectTemporary(loginParam.lastServerAddr, String.valueOf(networkParam.serverPort));
        }
    }

    //保存登录服务器地址
    private boolean saveLoginAddress(String lastServerAddr, int port) {
        // 检查参数合理性
        if (TextUtils.isEmpty(lastServerAddr) || port < 0 || port > 65535) {
            return false;
        }


        // 更新地址配置
        LoginParam loginParam =
                ConfDataContainer.getInstance().getLoginInfoFromCache();
        // Setting the address flag is what makes shouldUseDefaultServer check the address against
        // the public cloud set.
        loginParam.setServerAddr = true;
        loginParam.loginAddrLink = "";
        loginParam.lastServerAddr = lastServerAddr;
        ConfDataContainer.getInstance().setLoginInfoToCache(loginParam);

        // 更新端口配置
        NetworkParam networkParam =
                ConfDataContainer.getInstance().getLoginNetworkParamFromCache();
        networkParam.setServerPort = true;
        networkParam.serverPort = port;
        ConfDataContainer.getInstance().setLoginNetworkParamToCache(networkParam);

        // 保存到登录参数缓存
        ConfDataContainer.getInstance().saveLoginParamFromCache();
        return true;
    }

    //清理登录服务器地址
    public void clearLoginAddress() {
        LoginParam loginParam =
                ConfDataContainer.getInstance().getLoginInfoFromCache();
        loginParam.setServerAddr = false;
        loginParam.loginAddrLink = "";
        loginParam.lastServerAddr = "";
        ConfDataContainer.getInstance().setLoginInfoToCache(loginParam);

        NetworkParam networkParam =
                ConfDataContainer.getInstance().getLoginNetworkParamFromCache();
        // Only the port flag is cleared. The stored port number is left as it was.
        networkParam.setServerPort = false;
        ConfDataContainer.getInstance().setLoginNetworkParamToCache(networkParam);

        // 保存到登录参数缓存
        ConfDataContainer.getInstance().saveLoginParamFromCache();
    }

    //判断是否共有云
    public boolean shouldUseDefaultServer() {
        LoginParam loginParamFromCache =
                ConfDataContainer.getInstance().getLoginInfoFromCache();

        // Returns true when no custom address is set, or when the custom address is one of the
        // public cloud addresses. Only a private address returns false.
        if (!loginParamFromCache.setServerAddr) {
            return true;
        } else if (ServerConfig.getPublicCloudSet(BaseApplication.getContext()).
                contains(loginParamFromCache.lastServerAddr)) {
            return true;
        }

        return false;
    }

    public boolean hasLastServer() {
        // Reports only the auto-server flag. The history may still be empty, in which case
        // connectLast clears the address instead.
        return ServerHelper.isAutoServer();
    }

    //保存服务器开关设置
    public void setAutoServer(boolean isAuto) {
        ServerHelper.setAutoServer(isAuto);
    }

    //获取服务器历史记录
    public List<ServerAddress> getHistory() {
        return ServerHelper.getHistory();
    }

    //移除服务器历史记录
    public void removeServer(ServerAddress address) {
        ServerHelper.removeServer(address);
    }
}
