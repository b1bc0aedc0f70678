package com.quaralia.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.gson.JsonObject;
import com.quaralia.core.cache.CacheStore;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.message.db.MessageDbConnection;
import com.quaralia.plugin.bridge.PluginBridge;
import com.quaralia.sso.token.TokenManager;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import platformserver.PlatformServer;

/**
 * The replacement platform server on a free loopback port with zhangsan logged in to it as the
 * login does (sso token, the contact plug-in's user info), and the waits and taps the tests share.
 */
public class ServerSession {
    public final PlatformServer server;

    public ServerSession() throws Exception {
        server = startServer();
        CacheStore.put("message-channel-id", "channel-oa");
        call("sso.provider.serverOperation", "method", "getToken", "loginid", "zhangsan", "password", "111111", "encrypttype", "0");
        UserSession.getInstance().setUserInfo(call("contact.provider.serverOperation", "method", "getUserInfo").toString());
        UserSession.getInstance().setLogin(true);
    }

    /** The server with the app's settings pointing at it (the privacy terms agreed), no one logged in. */
    public static PlatformServer startServer() throws Exception {
        PlatformServer server = PlatformServer.start(0);
        CacheStore.put("key_PlatformURL", server.baseUrl());
        CacheStore.put("oauth-rest-url", server.baseUrl());
        CacheStore.put("oauth-client-secret", "quaralia-oa-secret");
        CacheStore.put("message-rest-url", server.baseUrl());
        CacheStore.put("PrivacyisAgree", "1");
        TokenManager.destroyInstance();
        return server;
    }

    public void stop() {
        MessageDbConnection.closeDb();
        server.stop();
    }

    /** Calls a plug-in path with method and parameters and waits for its answer. */
    /** The replacement server's data as it stands now. */
    public static JsonObject serverData(PlatformServer server) throws Exception {
        Field store = PlatformServer.class.getDeclaredField("store");
        store.setAccessible(true);
        Object s = store.get(server);
        Field data = s.getClass().getDeclaredField("data");
        data.setAccessible(true);
        return (JsonObject) data.get(s);
    }

    public static JsonObject call(final String path, String... keyValues) throws Exception {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        final Object[] reply = new Object[1];
        PluginBridge.getInstance().invoke(RuntimeEnvironment.getApplication(), path, params, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                reply[0] = data == null ? new JsonObject() : data;
            }

            @Override
            public void onFailure(int code, String msg, JsonObject data) {
                reply[0] = new AssertionError(path + ": " + msg);
            }
        });
        await(() -> reply[0] != null);
        if (reply[0] instanceof AssertionError) {
            throw (AssertionError) reply[0];
        }
        return (JsonObject) reply[0];
    }

    /** Runs the main looper, with its clock, for about ms while network replies come in. */
    public static void run(int ms) throws InterruptedException {
        for (int i = 0; i < ms / 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        }
    }

    /** The next activity the app started, waiting up to 10 s. */
    public static Intent nextStarted() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            run(50);
        }
        return null;
    }

    public static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 400 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    public static List<View> find(View root, String label) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        return found;
    }

    /** Clicks the view showing label, or its nearest clickable parent. */
    public static void tap(View root, String label) {
        View view = find(root, label).get(0);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The last activity the app started. */
    public static Intent lastStarted() {
        Intent last = null;
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            last = next;
        }
        return last;
    }
}
