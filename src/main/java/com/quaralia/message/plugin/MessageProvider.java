/*
 * Exposes two actions under fixed names: one for server requests and one for the local message
 * store.
 */
package com.quaralia.message.plugin;

import com.quaralia.plugin.PluginProvider;

public class MessageProvider extends PluginProvider {
    @Override
    protected void registerActions() {
        registerAction("serverOperation", new ServerOperation());
        registerAction("localOperation", new LocalOperation());
    }
}
