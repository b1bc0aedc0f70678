/*
 * Provider that exposes a single action, recognize, handled by RecognizeHandler.
 */
package com.quaralia.speech.plugin;

import com.quaralia.plugin.PluginProvider;

public class SpeechPlugin extends PluginProvider {

    @Override
    protected void registerActions() {
        registerAction("recognize", new RecognizeHandler());
    }
}
