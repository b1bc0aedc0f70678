/*
 * Checks that the application subclass registers the message plugin's provider during start-up. It
 * then checks that the bridge routes "message.provider.localOperation" with method getLastMsg to
 * that provider, which answers with an "infolist" array, and that the session then reports the
 * plugin as enabled.
 */
package com.quaralia.plugin.application;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.plugin.bridge.PluginBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = PluginApplicationTest.TestApp.class)
public class PluginApplicationTest {

    /**
     * Empty, so the test runs under PluginApplication's own start-up.
     */
    public static class TestApp extends PluginApplication {
    }

    @Test
    public void listedPluginRegistersItsProviderAndAnswersThroughTheBridge() throws Exception {
        // A one-element array lets the anonymous callback hand the result back.
        final JsonObject[] answer = new JsonObject[1];
        Map<String, String> params = new HashMap<>();
        params.put("method", "getLastMsg");
        PluginBridge.getInstance().invoke(RuntimeEnvironment.getApplication(), "message.provider.localOperation", params,
                new ResponseCallback<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject result) {
                        answer[0] = result;
                    }

                    @Override
                    public void onFailure(int code, String message, JsonObject data) {
                        // Any failure answer fails the test with the bridge's message.
                        throw new AssertionError(message);
                    }
                });
        // Polls up to 100 times with 20 ms sleeps, about two seconds, draining the main looper
        // each time in case the answer is posted there.
        for (int i = 0; i < 100 && answer[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertNotNull(answer[0].getAsJsonArray("infolist"));
        assertTrue(UserSession.getInstance().isPluginEnabled("message"));
    }
}
