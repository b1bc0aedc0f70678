package com.quaralia.contact.plugin;

import com.quaralia.plugin.PluginProvider;

/**
 * The contact plug-in: organisation and user requests to the platform (serverOperation) and the
 * local store (localOperation).
 */
public class ContactProvider extends PluginProvider {
    @Override
    protected void registerActions() {
        registerAction("serverOperation", new ServerOperation());
        registerAction("localOperation", new LocalOperation());
    }
}
