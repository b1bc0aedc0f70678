/*
 * Exposes the sm plug-in's single action, operation, handled by Operation.
 */
package com.quaralia.sm.plugin;

import com.quaralia.plugin.PluginProvider;

public class SmProvider extends PluginProvider {
    @Override
    protected void registerActions() {
        registerAction("operation", new Operation());
    }
}
