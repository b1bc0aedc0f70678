/*
 * Exercises the sm cipher plug-in through PluginBridge and the app's params request when the
 * security setting encrypts it. Plug-in calls go to "sm.provider.operation", and the "method"
 * entry in params picks the operation. Each test gets its own PlatformServer, started in setUp and
 * stopped in tearDown. Its base URL is cached under key_PlatformURL so that requests built by
 * AppRequests reach it.
 */
package com.quaralia.sm.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.google.gson.JsonObject;
import com.quaralia.app.api.AppRequests;
import com.quaralia.core.cache.CacheStore;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.plugin.bridge.PluginBridge;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import platformserver.PlatformServer;

/**
 * The sm cipher plug-in as the app registers it (plugin_provider) and callers reach it, and the
 * request params it encrypts when the app's security setting is on.
 */
@RunWith(RobolectricTestRunner.class)
public class SmPluginTest {
    /** A public key whose private key the replacement server does not hold. */
    private static final String OTHER_KEY = "044dc072cc1fd1b234889d41b40b866d66e9c7e4e8da2ffab8f844a4dc120c70862199d4aa84879138ee7ac8b65ef9dbeccff08b698213d630d1cd241beb795ca7";
    /**
     * Replaced in every setUp and stopped in tearDown, so no test sees a server left over from
     * another.
     */
    private PlatformServer server;

    @Before
    public void setUp() throws Exception {
        // The URL must be cached before a test sends any request, because AppRequests reads
        // key_PlatformURL and no test sets it again.
        server = PlatformServer.start(0);
        CacheStore.put("key_PlatformURL", server.baseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** {result} on success, else null with the failure text in failure[0]. */
    private static JsonObject operation(String[] failure, String... keyValues) {
        // keyValues holds alternating keys and values, e.g. ("method", "encryptSM3", "plaintext",
        // "abc") gives two entries. An odd count throws ArrayIndexOutOfBoundsException on
        // keyValues[i + 1].
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        // A one-element array lets the anonymous callback write the answer. The method returns
        // answer[0] as soon as invoke returns, so it only sees a result delivered before then.
        // failure[0] is never reset, so after a success it still holds the message from an earlier
        // call.
        final JsonObject[] answer = new JsonObject[1];
        PluginBridge.getInstance().invoke(RuntimeEnvironment.getApplication(), "sm.provider.operation", params, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                answer[0] = response;
            }

            @Override
            public void onFailure(int code, String message, JsonObject data) {
                failure[0] = message;
            }
        });
        // This is null both when onFailure ran and when no callback ran before invoke returned.
        return answer[0];
    }

    @Test
    public void sm3IsTheStandardDigestAndBadCallsFail() {
        String[] failure = new String[1];
        // The digest of "abc" must equal this fixed 64-hex-digit value.
        assertEquals("66c7f0f462eeedd9d1f2d46bdc10e4e24167c4875cf2f7a2297da02b8f4ba8e0",
                operation(failure, "method", "encryptSM3", "plaintext", "abc").get("result").getAsString());
        // With this pubk the call fails, and only the presence of a failure message is checked.
        assertNull(operation(failure, "method", "encryptSM2", "plaintext", "abc", "pubk", "0400"));
        assertNotNull(failure[0]);
        // encryptSM4 given only a plaintext fails with the text "data error".
        assertNull(operation(failure, "method", "encryptSM4", "plaintext", "abc"));
        assertEquals("data error", failure[0]);
        // With no plaintext at all, the message becomes "missing parameter" and overwrites the
        // previous one in the shared failure array.
        assertNull(operation(failure, "method", "encryptSM3"));
        assertEquals("missing parameter", failure[0]);
    }

    @Test
    public void withSecurityOnTheParamsAreSentSm2EncryptedWithTheAppsKey() {
        // Setting key_SecurityType to "1" turns on encryption of the params. With the app's own
        // key, the server answers with status code 1.
        CacheStore.put("key_SecurityType", "1");
        assertEquals(1, AppRequests.getAppParams().blockingFirst().getStatus().getCode());

        // under a key the server lacks, it can't read them
        CacheStore.put("sm2-public-key", OTHER_KEY);
        // blockingFirst rethrows the request error as a RuntimeException, which the catch accepts.
        // The AssertionError is an Error, not a RuntimeException, so it escapes the catch and
        // fails the test if the server answered.
        try {
            AppRequests.getAppParams().blockingFirst();
            throw new AssertionError("the server read params it has no key for");
        } catch (RuntimeException expected) {
            // HTTP 500 from the server
        }
    }
}
