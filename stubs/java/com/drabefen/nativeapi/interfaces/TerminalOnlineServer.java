package com.drabefen.nativeapi.interfaces;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.drabefen.nativeapi.adaptor.TerminalConnectInfo;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the native core's session with the terminal online server, which keeps each
 * terminal's state and which terminals are bound. No server is reached: with an address and port
 * set the session opens, else it fails; while it is open a state push is acknowledged, a bind
 * (queryBind false) records the terminal and a query answers "1" for a bound terminal, "0" else,
 * later on the main thread.
 */
public class TerminalOnlineServer {

    private static final TerminalOnlineServer INSTANCE = new TerminalOnlineServer();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Set<String> bound = new HashSet<>();
    private TerminalOnlineServerNotify notify;
    private boolean connected;

    public static TerminalOnlineServer getInstance() {
        return INSTANCE;
    }

    public void initServer(TerminalOnlineServerNotify notify) {
        this.notify = notify;
    }

    public void connectToTerminalServer() {
        TerminalConnectInfo info = TerminalOnlineDataContainer.getInstance().getTerminalConnectInfo();
        connected = info != null && !TextUtils.isEmpty(info.serverAddress) && info.serverPort > 0;
        handler.post(() -> {
            if (connected) {
                notify.onConnectToTerminalServer(0);
            } else {
                notify.onSessionCreateFailed();
            }
        });
    }

    public void disConnectToTerminalServer() {
        connected = false;
    }

    public void updateTerminalState(String terminalStatus, long roomId, long userId) {
        if (connected) {
            handler.post(() -> notify.onUpdateTerminalState(0));
        }
    }

    public void operateQueryBind(boolean queryBind, final String terminalId) {
        if (!connected) {
            return;
        }
        if (!queryBind) {
            bound.add(terminalId);
        }
        final String value = bound.contains(terminalId) ? "1" : "0";
        handler.post(() -> notify.onQueryBind(terminalId, value));
    }
}
