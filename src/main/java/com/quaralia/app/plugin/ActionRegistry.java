/*
 * Host-side provider that binds two action names to their handlers: page opening and rate-limit
 * verification.
 */
package com.quaralia.app.plugin;

import com.quaralia.plugin.PluginProvider;

//宿主提供的provider
public class ActionRegistry extends PluginProvider {
    @Override
    protected void registerActions() {
        this.registerAction("openNewPage", new OpenPageAction());
        this.registerAction("serverOperation", new RateLimitValidateAction());

    }
}
