package com.quaralia.ejs.plugin;

import com.quaralia.plugin.ActionProvider;

/**
 * ActionProvider for ejs.
 *
 */
public class EjsActionProvider extends ActionProvider{
    @Override
    protected void registerActions() {
        registerAction("openNewPage",new OpenPageAction());
    }
}
