/*
 * Plugin provider that exposes EnterRoomAction under the action name "joinmeeting".
 */
package com.quaralia.app.hstplugin;

import com.quaralia.plugin.PluginProvider;

public class JoinMeetingActions extends PluginProvider {

    @Override
    protected void registerActions() {
        this.registerAction("joinmeeting", new EnterRoomAction());
    }
}
