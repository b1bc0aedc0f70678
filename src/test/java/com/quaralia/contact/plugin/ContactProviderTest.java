/*
 * Drives the contact plug-in end to end through PluginBridge paths, against a PlatformServer
 * started on a free port for each test. setUp starts the server and logs in through the sso
 * plug-in, so each contact call runs after a successful getToken. tearDown stops the server. The
 * static call helper turns key/value string pairs into a parameter map, invokes the bridge and
 * pumps the Robolectric main looper until the Answer callback fires, so asynchronous replies are
 * checked as if synchronous. Tests compare lists by reducing each to a JSON array of one guid
 * field with guids.
 */
package com.quaralia.contact.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quaralia.core.cache.CacheStore;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.plugin.application.PluginApplication;
import com.quaralia.plugin.bridge.PluginBridge;
import com.quaralia.sso.token.TokenManager;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import platformserver.PlatformServer;

/**
 * The contact plug-in as its callers reach it ("contact.provider.…"), registered by its
 * plugin_provider entry as the app loads it, against the replacement platform server, logged in as zhangsan.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ContactProviderTest.TestApp.class)
public class ContactProviderTest {
    /** PluginApplication is abstract; this one loads plugin_provider like the app. */
    public static class TestApp extends PluginApplication {
    }

    /**
     * Started fresh in setUp on any free port and stopped in tearDown; login writes its baseUrl
     * into the cache.
     */
    private PlatformServer server;

    /**
     * Records either the result or an error string of the form "code message". Both callbacks set
     * done last, so once call sees done, the field it needs is already written. The fields are
     * volatile because the reply may come on a thread other than the polling one.
     */
    public static class Answer implements ResponseCallback<JsonObject> {
        volatile boolean done;
        public volatile JsonObject result;
        public volatile String error;

        @Override
        public void onResponse(JsonObject result) {
            this.result = result;
            done = true;
        }

        @Override
        public void onFailure(int code, String message, JsonObject data) {
            // error is non-null for any failure and result stays null, which is what the tests
            // check with assertNull and assertNotNull.
            error = code + " " + message;
            done = true;
        }
    }

    /**
     * Logs zhangsan in through the sso plug-in, as login does.
     */
    public static void login(PlatformServer server) throws InterruptedException {
        // The platform URL and the OAuth URL both point at the local server, so the sso token
        // request reaches it.
        CacheStore.put("key_PlatformURL", server.baseUrl());
        CacheStore.put("oauth-rest-url", server.baseUrl());
        CacheStore.put("oauth-client-secret", "quaralia-oa-secret");
        // Called before the token request so that no TokenManager instance from an earlier test
        // carries over.
        TokenManager.destroyInstance();
        // Login passes when getToken reports no error; the token itself is not inspected.
        assertNull(call("sso.provider.serverOperation", "method", "getToken", "loginid", "zhangsan", "password", "111111",
                "encrypttype", "0").error);
    }

    /**
     * keyValues holds pairs such as "method", "getUserInfo". An odd count throws
     * ArrayIndexOutOfBoundsException on the last key, and a repeated key keeps its later value.
     */
    public static Answer call(String path, String... keyValues) throws InterruptedException {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        Answer answer = new Answer();
        PluginBridge.getInstance().invoke(RuntimeEnvironment.getApplication(), path, params, answer);
        // Waits up to 10 seconds, idling the main looper each round so callbacks posted to it run,
        // and sleeping 10 ms so work on other threads can progress. The assert turns a timeout
        // into a failure instead of returning an unfinished Answer.
        long end = System.currentTimeMillis() + 10000;
        while (!answer.done && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(answer.done);
        return answer;
    }

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port.
        server = PlatformServer.start(0);
        login(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void getUserInfoAnswersTheUsersDetailAndUnknownMethodsFail() throws Exception {
        // getUserInfo takes no further parameters and answers the record of the user logged in by
        // setUp.
        JsonObject info = call("contact.provider.serverOperation", "method", "getUserInfo").result;
        assertEquals("zhangsan", info.get("loginid").getAsString());
        assertEquals("u-0001", info.get("userguid").getAsString());
        assertEquals("ou-01", info.get("ouguid").getAsString());

        // Both serverOperation and localOperation report an unknown method name through onFailure.
        assertNotNull(call("contact.provider.serverOperation", "method", "noSuchMethod").error);
        assertNotNull(call("contact.provider.localOperation", "method", "noSuchMethod").error);
    }

    @Test
    public void departmentSwitchMakesTheSecondUnitTheUsersUnit() throws Exception {
        JsonObject list = call("contact.provider.serverOperation", "method", "getSecondOuList").result;
        // Before the switch both units are listed, the user's own unit ou-01 first.
        assertEquals("[\"ou-01\",\"ou-0301\"]", guids(list.getAsJsonArray("secondoulist"), "ouguid"));

        assertNull(call("contact.provider.serverOperation", "method", "changeSecondOu", "ouguid", "ou-0301", "userguid", "u-0001").error);
        JsonObject info = call("contact.provider.serverOperation", "method", "getUserInfo").result;
        assertEquals("运维科", info.get("ouname").getAsString());
        JsonObject detail = call("contact.provider.serverOperation", "method", "getContactDetailInfo", "userguid", "u-0001").result;
        assertEquals("[\"ou-01\"]", guids(detail.getAsJsonArray("secondoulist"), "ouguid"));
        // After the switch, ou-02 is not in the second-unit list answered above, and switching to
        // it fails.
        assertNotNull(call("contact.provider.serverOperation", "method", "changeSecondOu", "ouguid", "ou-02", "userguid", "u-0001").error);
    }

    @Test
    public void synchronisedOrganisationAnswersTheLocalReads() throws Exception {
        UserSession.getInstance().setUserInfo(call("contact.provider.serverOperation", "method", "getUserInfo").result.toString());
        assertNull(call("contact.provider.serverOperation", "method", "synOrganization", "issynall", "1").error);
        // A successful full sync (issynall 1) leaves key_lastSynTime in the cache.
        assertNotNull(CacheStore.getValue("key_lastSynTime"));

        // An empty ouguid asks for the top level, which lists three units in this order.
        JsonObject top = call("contact.provider.localOperation", "method", "getOUAndUserList", "ouguid", "").result;
        assertEquals("[\"ou-01\",\"ou-02\",\"ou-03\"]", guids(top.getAsJsonArray("oulist"), "ouguid"));
        // a user is listed in the unit and in the second unit
        JsonObject sub = call("contact.provider.localOperation", "method", "getOUAndUserList", "ouguid", "ou-0301").result;
        assertEquals("[\"u-0001\"]", guids(sub.getAsJsonArray("userlist"), "userguid"));
        // fullouname joins the parent unit's name and the unit's own name with a slash.
        assertEquals("信息中心/运维科", call("contact.provider.localOperation", "method", "getOUInfo", "ouguid", "ou-0301")
                .result.get("fullouname").getAsString());
        assertEquals("王五", call("contact.provider.localOperation", "method", "getContactDetailInfo", "userguid", "u-0003")
                .result.get("displayname").getAsString());
        // page 2 of 1 by a mobile number part all users share
        JsonObject page = call("contact.provider.localOperation", "method", "searchContactsWithKeyword", "keyword", "1380000",
                "currentpageindex", "2", "pagesize", "1").result;
        assertEquals("[\"u-0002\"]", guids(page.getAsJsonArray("infolist"), "userguid"));
    }

    /**
     * Reduces each object to its key field and prints the result as a JSON array, so order and
     * values compare as one string; for example, two units become ["ou-01","ou-0301"].
     */
    private static String guids(JsonArray list, String key) {
        JsonArray guids = new JsonArray();
        for (int i = 0; i < list.size(); i++) {
            guids.add(list.get(i).getAsJsonObject().get(key));
        }
        return guids.toString();
    }
}
