/*
 * Checks that the plugin bridge answers failure, and never response, for each call it cannot
 * route. It also checks that a call without a callback does not throw, and that hasPlugin matches
 * whole plugin names only. One plugin, "known", is registered with provider "provider" and a
 * single action "ok" that would answer response, so any response recorded means a call was wrongly
 * routed.
 */
package com.quaralia.plugin.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.google.gson.JsonObject;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.plugin.PluginAction;
import com.quaralia.plugin.PluginProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PluginBridgeTest {

    @Test
    public void unknownPluginOrActionAnswersFailure() {
        PluginBridge bridge = PluginBridge.getInstance();
        bridge.registerProvider("known", "provider", new PluginProvider() {
            @Override
            protected void registerActions() {
                registerAction("ok", new PluginAction() {
                    @Override
                    public void invoke(Context context, Map<String, String> params, ResponseCallback<JsonObject> callback) {
                        callback.onResponse(null);
                    }
                });
            }
        });
        final List<String> answers = new ArrayList<>();
        ResponseCallback<JsonObject> callback = new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject result) {
                answers.add("response");
            }

            @Override
            public void onFailure(int code, String message, JsonObject data) {
                answers.add("failure");
            }
        };

        // No plugin of this name is registered here.
        bridge.invoke(null, "sso.provider.serverOperation", null, callback);
        // The plugin and provider exist but the action does not.
        bridge.invoke(null, "known", "provider", "missing", null, callback);
        // Right plugin and action but the wrong provider name, so this fails too.
        bridge.invoke(null, "known.other.ok", null, callback);
        // A name of only two parts fails even though an action "ok" exists.
        bridge.invoke(null, "known.ok", null, callback);
        // With a null callback there is nothing to answer, and the call must return without
        // throwing.
        bridge.invoke(null, "sso.provider.serverOperation", null, null);

        // One answer from each of the four calls that had a callback.
        assertEquals(4, answers.size());
        assertFalse(answers.contains("response"));
        assertTrue(bridge.hasPlugin("known"));
        // A prefix of a registered name is not a match.
        assertFalse(bridge.hasPlugin("kno"));
    }
}
