/*
 * Keeps up to three recently used server address and port pairs in preferences, most recent first,
 * along with a separate flag for automatic server choice. The history loads once, when the class
 * initialises, into a static list. Each add or remove changes that list and then rewrites the
 * whole stored string. The stored string is a list of address,port pairs, each pair ending in ';'.
 */
package com.drabefen.manager.server;

import com.drabefen.log.Logger2;
import com.drabefen.manager.application.BaseApplication;
import com.drabefen.manager.util.PrefsUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

class ServerHelper {

    private static final String TAG = "ServerHelper";

    private static final int MAX_HISTORY = 3;

    /**
     * Preference keys. Changing either one orphans values already stored under the old key.
     */
    private static String ADDRESS_KEY = "server_address_and_port";
    private static String AUTO_SETTING_KEY = "server_auto_server_setting";

    /**
     * Loaded at class initialisation, so BaseApplication's context must be available before
     * ServerHelper is first touched.
     */
    private static LinkedList<ServerAddress> history = loadHistory();

    private ServerHelper() {
        // Throwing keeps even reflective construction from creating an instance of this
        // static-only helper.
        throw new RuntimeException("do not allow to create ServerHelper instance");
    }

    static void addServer(String address, String port) {
        pushHistory(address, port);
        saveHistory();
    }

    static void setAutoServer(boolean isAuto) {
        PrefsUtil.putBoolean(BaseApplication.getContext(), AUTO_SETTING_KEY, isAuto);
    }

    static boolean isAutoServer() {
        return PrefsUtil.getBoolean(BaseApplication.getContext(), AUTO_SETTING_KEY, false);
    }

    private static void saveHistory() {
        StringBuilder builder = new StringBuilder(256);
        for (ServerAddress serverAddress : history) {
            // Every pair ends in ';', including the last one. The trailing empty piece this leaves
            // after splitting is skipped by loadHistory.
            builder.append(serverAddress.address).append(",").append(serverAddress.port).append(";");
        }
        PrefsUtil.putString(BaseApplication.getContext(), ADDRESS_KEY, builder.toString());
    }

    private static LinkedList<ServerAddress> loadHistory() {
        String data = PrefsUtil.getString(BaseApplication.getContext(), ADDRESS_KEY, "");
        Logger2.log(TAG, data);
        // An empty stored value splits into a single empty piece, which has fewer than two parts
        // and yields an empty history.
        String[] splits = data.split(";");
        LinkedList<ServerAddress> history = new LinkedList<>();
        for (String s : splits) {
            String[] temp = s.split(",");
            if (temp.length >= 2) {
                // Only the first two comma-separated parts are used, so any extra fields in a
                // piece are ignored.
                history.add(new ServerAddress(temp[0], temp[1]));
            }
        }
        return history;
    }

    private static void pushHistory(String address, String port) {
        ServerAddress serverAddress = new ServerAddress(address, port);
        // Removes an equal entry, as ServerAddress.equals decides, so that re-adding a server
        // moves it to the front. Example: [A,B,C] plus B gives [B,A,C]. [B,A,C] plus D gives
        // [D,B,A,C], then the oldest entry is dropped, leaving [D,B,A].
        history.remove(serverAddress);
        history.offerFirst(serverAddress);
        if (history.size() > MAX_HISTORY) {
            history.pollLast();
        }
    }

    static List<ServerAddress> getHistory() {
        // Returns a copy, so callers cannot change the stored order.
        return new ArrayList<>(history);
    }

    static void removeServer(ServerAddress address) {
        // The stored string is rewritten right away so the removal survives a reload.
        history.remove(address);
        saveHistory();
    }
}
