/*
 * Chooses which instant-messaging plugin the app uses and keeps the choice in a lazily created
 * shared instance. The choice is made once in the constructor, so callers must call resolveChannel
 * again if plugins or login state change afterwards.
 */
package com.quaralia.app.util;

import android.text.TextUtils;

import com.quaralia.core.util.common.UserSession;

public class ImChannel {
    private static ImChannel instance = null;
    private String channel = null;

    public ImChannel() {
        resolveChannel();
    }

    public synchronized static ImChannel getInstance() {
        if (instance == null) {
            synchronized (ImChannel.class) {
                if (instance == null) {
                    instance = new ImChannel();
                }
            }
        }
        return instance;
    }

    /**
     * Takes the first enabled plugin in the order qim, fastmsg, ccim; if none is enabled, channel
     * keeps whatever it held before, which is null on the first run.
     */
    public void resolveChannel() {
        if (UserSession.getInstance().isPluginEnabled("qim")) {
            channel = "qim";
        } else if (UserSession.getInstance().isPluginEnabled("fastmsg")) {
            channel = "fastmsg";
        } else if (UserSession.getInstance().isPluginEnabled("ccim")) {
            channel = "ccim";
        }

        //已登录且用户信息不为空，但其中没有sequenceid时，不使用IM
        if (UserSession.getInstance().isLogin() && !TextUtils.isEmpty(channel) && UserSession.getInstance().getUserInfo().keys().hasNext() && TextUtils.isEmpty(
                UserSession.getInstance().getUserInfo().optString("sequenceid"))) {
            channel = null;
        }
    }

    public String getChannel() {
        return channel;
    }

    /**
     * True for any non-empty channel, so a channel cleared by the sequenceid check counts as
     * unavailable.
     */
    public Boolean isChannelAvailable() {
        return !TextUtils.isEmpty(getChannel());
    }

    public Boolean isCcim() {
        return TextUtils.equals("ccim", getChannel());
    }

    public Boolean isQim() {
        return TextUtils.equals("qim", getChannel());
    }
}
