package com.quaralia.signature.plugin;

import com.quaralia.plugin.PluginProvider;

/**
 * The signing plug-in's provider (registered as epointworkflow.provider): opens a to-do item in
 * signature or normal mode (tododetail).
 */
public class DJSignatureProvider extends PluginProvider {
    @Override
    protected void registerActions() {
        registerAction("tododetail", new TodoDetailAction());
    }
}
