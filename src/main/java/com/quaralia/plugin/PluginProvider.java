package com.quaralia.plugin;

import java.util.HashMap;
import java.util.Map;

/**
 * A plug-in's actions by name. Subclasses register them in registerActions, which runs once when
 * the provider is created.
 */
public abstract class PluginProvider {
    private final Map<String, PluginAction> actions = new HashMap<>();

    public PluginProvider() {
        registerActions();
    }

    protected abstract void registerActions();

    protected void registerAction(String name, PluginAction action) {
        actions.put(name, action);
    }

    public PluginAction getAction(String name) {
        return actions.get(name);
    }
}
