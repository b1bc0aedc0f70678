/*
 * Drives the sso plug-in through PluginBridge "sso.provider.<action>" calls and checks the tokens
 * that TokenManager keeps in UserSession against a PlatformServer. setUp points oauth-rest-url at
 * the server and caches the client secret. It then drops the TokenManager instance and reruns
 * ApplicationLogic.onCreate, so each test starts with a newly built manager. Plug-in answers
 * arrive asynchronously. call() therefore pumps the main looper until the Answer is marked done or
 * ten seconds pass. login() wraps the getToken call used by most tests.
 */
package com.quaralia.sso.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.quaralia.core.application.FrmApplication;
import com.quaralia.core.cache.CacheStore;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.plugin.bridge.PluginBridge;
import com.quaralia.sso.token.TokenManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import platformserver.PlatformServer;

/**
 * The sso plug-in as callers reach it (PluginBridge "sso.provider.…"), TokenManager against the
 * replacement platform server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FrmApplication.class)
public class SsoProviderTest {
    private PlatformServer server;

    /**
     * Holds the one outcome of a plug-in call. The fields are volatile because the callback may
     * run on another thread than the polling test. done is written last in both callbacks, so once
     * the poll sees it true, the result or the code and message written before it are visible too.
     */
    static class Answer implements ResponseCallback<JsonObject> {
        volatile boolean done;
        volatile JsonObject result;
        /**
         * Boxed so that null means onFailure never ran. unforcedRefreshOnlyWhenExpired relies on
         * this.
         */
        volatile Integer code;
        volatile String message;

        @Override
        public void onResponse(JsonObject result) {
            this.result = result;
            done = true;
        }

        @Override
        public void onFailure(int code, String message, JsonObject data) {
            this.code = code;
            this.message = message;
            done = true;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = PlatformServer.start(0);
        CacheStore.put("oauth-rest-url", server.baseUrl());
        CacheStore.put("oauth-client-secret", "quaralia-oa-secret");
        // Drops the old instance before onCreate registers the plug-in again, so no token state
        // carries over into this test.
        TokenManager.destroyInstance();
        new ApplicationLogic().onCreate();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Answer call(String action, String... keyValues) throws InterruptedException {
        // Builds params from alternating keys and values, as in SmPluginTest. An odd count throws
        // on keyValues[i + 1].
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        Answer answer = new Answer();
        PluginBridge.getInstance().invoke(RuntimeEnvironment.getApplication(), "sso.provider." + action, params, answer);
        // The deadline is ten seconds from now. Each pass runs whatever the main looper has
        // queued, then sleeps 10 ms so background work can go on. If neither callback has run by
        // the deadline, the assertTrue below fails the test.
        long end = System.currentTimeMillis() + 10000;
        while (!answer.done && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(answer.done);
        return answer;
    }

    private Answer login(String password, String encryptType) throws InterruptedException {
        // loginid is always zhangsan. The tests pass encrypttype "0", "1" and "2", and "2" is only
        // used once the sm plug-in is registered.
        return call("serverOperation", "method", "getToken", "loginid", "zhangsan", "password", password, "encrypttype", encryptType);
    }

    @Test
    public void getTokenStoresTokenAndWrongPasswordAnswersServerMessage() throws Exception {
        // A wrong password fails with the server's message, and the session token stays the empty
        // string.
        Answer wrong = login("bad", "0");
        assertEquals("用户名或密码错误", wrong.message);
        assertEquals("", UserSession.getInstance().getToken());

        // Taken before the login so that it bounds the moment the token was received, from below.
        long before = System.currentTimeMillis();
        Answer ok = login("111111", "1");
        JSONObject token = UserSession.getInstance().getTokenInfo();
        assertEquals(ok.result.get("access_token").getAsString(), token.optString("access_token"));
        // the server's 7200 s less the 180 s margin
        long expiry = token.optLong("expires_since1970");
        // The allowed window is 7200 s - 180 s = 7020 s = 7,020,000 ms. The expiry must lie
        // between before + 7,020,000 and now + 7,020,000.
        assertTrue(expiry >= before + 7020000L && expiry <= System.currentTimeMillis() + 7020000L);
    }

    @Test
    public void aPasswordSentSm2EncryptedThroughTheSmPluginLogsIn() throws Exception {
        // Registers the sm plug-in, so that encrypttype "2" can have the password encrypted
        // through it.
        new com.quaralia.sm.plugin.ApplicationLogic().onCreate();
        assertEquals("用户名或密码错误", login("bad", "2").message);
        assertTrue(login("111111", "2").result.has("access_token"));
    }

    @Test
    public void forcedRefreshRenewsTokenAndUnknownRefreshTokenFails() throws Exception {
        String first = login("111111", "0").result.get("access_token").getAsString();
        // isforce "1" refreshes even though the token from the login above is still valid. The new
        // token must be stored and must differ from the first.
        Answer refreshed = call("serverOperation", "method", "refreshToken", "isforce", "1");
        String second = UserSession.getInstance().getTokenInfo().optString("access_token");
        assertEquals(refreshed.result.get("access_token").getAsString(), second);
        assertNotEquals(first, second);

        JSONObject token = UserSession.getInstance().getTokenInfo();
        // The token is read, changed and written back with setToken. The forced refresh then uses
        // a refresh token the server rejects with 401.
        token.put("refresh_token", "unknown");
        UserSession.getInstance().setToken(token);
        assertEquals(Integer.valueOf(401), call("serverOperation", "method", "refreshToken", "isforce", "1").code);
    }

    @Test
    public void aRefreshAskingForReloginAnswersItsCallerWhenTheServerRefusesIt() throws Exception {
        login("111111", "0");
        JSONObject token = UserSession.getInstance().getTokenInfo();
        token.put("refresh_token", "unknown");
        UserSession.getInstance().setToken(token);
        // Even with isautologout "1", the 401 failure still reaches the caller's callback, and the
        // test does not hang waiting for done.
        assertEquals(Integer.valueOf(401), call("serverOperation", "method", "refreshToken", "isforce", "1", "isautologout", "1").code);
    }

    @Test
    public void unforcedRefreshOnlyWhenExpired() throws Exception {
        login("111111", "0");
        // While the token is still valid, an unforced refresh calls onResponse with null, since
        // done is true and code stays null.
        Answer valid = call("serverOperation", "method", "refreshToken");
        assertNull(valid.result);
        assertNull(valid.code);

        // as the next start reads it: a cached token past its expiry
        JSONObject token = UserSession.getInstance().getTokenInfo();
        // Sets the expiry 1 ms in the past and saves the token, so it looks expired when read
        // again.
        token.put("expires_since1970", System.currentTimeMillis() - 1);
        UserSession.getInstance().setToken(token);
        // destroySsoModel runs before the refresh, so the refresh starts over from the token
        // stored in UserSession.
        call("localOperation", "method", "destroySsoModel");
        Answer expired = call("serverOperation", "method", "refreshToken");
        // The expired token must be replaced by a different access token.
        assertNotEquals(token.optString("access_token"), expired.result.get("access_token").getAsString());
    }
}
