/*
 * Binds the action name openNewPage to an OpenPageAction, which opens pages and sets or clears
 * session cookies.
 */
package com.quaralia.ejs.plugin;

import com.quaralia.plugin.PluginProvider;

/**
 * ActionProvider for ejs.
 *
 */
public class EjsActionProvider extends PluginProvider{
    @Override
    protected void registerActions() {
        registerAction("openNewPage",new OpenPageAction());
    }
}
