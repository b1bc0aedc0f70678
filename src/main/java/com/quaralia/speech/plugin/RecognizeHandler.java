/*
 * Handles the recognize action: once checkNotNull accepts the parameters, it opens the shared
 * voice-input dialog, which reports the recognized text to the given callback.
 */
package com.quaralia.speech.plugin;

import android.content.Context;

import com.quaralia.core.net.ResponseCallback;
import com.quaralia.plugin.PluginAction;
import com.quaralia.speech.VoiceInput;
import com.google.gson.JsonObject;

import java.util.Map;

public class RecognizeHandler extends PluginAction {

    @Override
    public void invoke(Context context, Map<String, String> params, ResponseCallback<JsonObject> callback) {
        if (!checkNotNull(params, callback))
            return;

        VoiceInput.getInstance().start(context, callback);
    }
}
