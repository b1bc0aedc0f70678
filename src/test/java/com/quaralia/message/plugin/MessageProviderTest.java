/*
 * Exercises the message plug-in's local and server actions through the plug-in bridge. setUp
 * registers the plug-in through ApplicationLogic, starts the platform server, stores a user and
 * gets a token from the server's oauth2/token endpoint for the server calls. tearDown closes the
 * message database before stopping the server. call turns name/value pairs into a parameter map,
 * invokes message.provider.<action> and spins the main looper until the callback answers. Failures
 * are mapped to a failure property, so tests check both outcomes the same way.
 */
package com.quaralia.message.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quaralia.core.application.FrmApplication;
import com.quaralia.core.cache.CacheStore;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.message.bean.MessageBean;
import com.quaralia.message.db.MessageDb;
import com.quaralia.message.db.MessageDbConnection;
import com.quaralia.plugin.bridge.PluginBridge;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import platformserver.PlatformServer;

/**
 * The message plug-in through the bridge, registered as PluginApplication does (PluginApplication
 * itself is abstract), against the replacement platform server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FrmApplication.class)
public class MessageProviderTest {
    private PlatformServer server;

    @Before
    public void setUp() throws Exception {
        // Registers the plug-in as the app's application would, before any bridge call.
        new ApplicationLogic().onCreate();
        server = PlatformServer.start(0);
        CacheStore.put("message-rest-url", server.baseUrl());
        UserSession.getInstance().setUserInfo("{\"loginid\":\"zhangsan\",\"userguid\":\"u-0001\"}");
        // Password grant sent as a form body; the reply is parsed below.
        HttpURLConnection token = (HttpURLConnection) new URL(server.baseUrl() + "oauth2/token").openConnection();
        token.setDoOutput(true);
        try (OutputStream out = token.getOutputStream()) {
            out.write("client_secret=quaralia-oa-secret&grant_type=password&username=zhangsan&password=111111".getBytes(StandardCharsets.UTF_8));
        }
        JsonObject reply = new JsonParser().parse(new InputStreamReader(token.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
        // Only the reply's custom object is stored as the session token.
        UserSession.getInstance().setToken(new JSONObject(reply.getAsJsonObject("custom").toString()));
    }

    @After
    public void tearDown() {
        // Closes the connection so the next test starts without this test's open database.
        MessageDbConnection.closeDb();
        server.stop();
    }

    @Test
    public void localStoreKeepsPinAndNoDisturbAcrossAReopenAndAnswersUnknownMethodsWithFailure() {
        // a is newer than b, so without a pin a would sort first.
        MessageDb.saveMessages(Arrays.asList(bean("a", "2024-05-02 10:00"), bean("b", "2024-05-01 10:00")));
        // The pin must put b first in getLastMsg even though its time is older.
        MessageDb.setTop("b", "1");
        // A no-disturb value of 0 reads back as isenable 0.
        MessageDb.setNoDisturb("a", "0");
        // disconnectDb answers with no content, which call turns into {}. The reads that follow
        // show that the pin and the flag survive reopening the store.
        assertEquals("{}", call("localOperation", "method", "disconnectDb").toString());

        JsonArray list = call("localOperation", "method", "getLastMsg").getAsJsonArray("infolist");
        assertEquals(2, list.size());
        assertEquals("b", list.get(0).getAsJsonObject().get("typeid").getAsString());
        assertEquals(1, list.get(0).getAsJsonObject().get("istop").getAsInt());
        JsonObject a = call("localOperation", "method", "getMsgWithTypeid", "typeid", "a");
        assertEquals(0, a.get("isenable").getAsInt());
        assertEquals("t-a", a.get("title").getAsString());

        MessageDb.deleteByTypeid("b");
        // A typeid with no row is answered through onFailure.
        assertTrue(call("localOperation", "method", "getMsgWithTypeid", "typeid", "b").has("failure"));
        assertEquals(1, call("localOperation", "method", "getLastMsg").getAsJsonArray("infolist").size());
        // Unknown methods fail on both the local and the server action.
        assertTrue(call("localOperation", "method", "noSuchMethod").has("failure"));
        assertTrue(call("serverOperation", "method", "noSuchMethod").has("failure"));
    }

    @Test
    public void typeSettingsChangeOnTheServerAndInTheLocalStore() {
        // The server knows two types; getLastMsg also writes them to the local store, with
        // waithandle first and notice holding one tip.
        JsonArray types = call("serverOperation", "method", "getLastMsg").getAsJsonArray("infolist");
        assertEquals(2, types.size());
        assertEquals("waithandle", MessageDb.getMessageList().get(0).typeid);
        assertEquals(1, MessageDb.getMessageByTypeid("notice").tips);

        // setMsgTop changes the local order at once, and refreshing from the server keeps notice
        // first.
        call("serverOperation", "method", "setMsgTop", "typeid", "notice", "istop", "1");
        assertEquals("notice", MessageDb.getMessageList().get(0).typeid);
        call("serverOperation", "method", "getLastMsg");
        assertEquals("notice", MessageDb.getMessageList().get(0).typeid);

        // isnodisturb 0 becomes isenable 0, both in the local row and in getEnableAndTop.
        call("serverOperation", "method", "setMsgNoDisturb", "typeid", "waithandle", "isnodisturb", "0");
        assertEquals(0, MessageDb.getMessageByTypeid("waithandle").isenable);
        JsonObject info = call("serverOperation", "method", "getEnableAndTop", "typeid", "waithandle");
        assertEquals("{\"istop\":0,\"isenable\":0}", info.toString());

        // Deleting on the server also removes the local row and drops the type from the server's
        // list.
        call("serverOperation", "method", "deleteMsgByTypeId", "typeid", "waithandle");
        assertTrue(call("localOperation", "method", "getMsgWithTypeid", "typeid", "waithandle").has("failure"));
        assertEquals(1, call("serverOperation", "method", "getLastMsg").getAsJsonArray("infolist").size());
    }

    @Test
    public void messagesArePagedByStatusAndServerFailuresReachTheCaller() {
        // Status 0 selects the unread messages; the server has exactly one for notice.
        JsonArray unread = call("serverOperation", "method", "getHistoryMsgByStatus", "typeid", "notice",
                "currentpageindex", "1", "pagesize", "10", "status", "0").getAsJsonArray("infolist");
        assertEquals(1, unread.size());
        String guid = unread.get(0).getAsJsonObject().get("messageguid").getAsString();
        // Marking it with status 1 is reflected by getStatus.
        call("serverOperation", "method", "setStatusByMessageguid", "messageguid", guid, "status", "1");
        assertEquals(1, call("serverOperation", "method", "getStatus", "messageguid", guid).get("status").getAsInt());

        // A server failure carries its code and text; an unknown guid gives code 0 followed by the
        // server's message.
        assertEquals("0 消息不存在", call("serverOperation", "method", "getStatus", "messageguid", "x").get("failure").getAsString());
        // Page index 0 makes getHistoryMsg fail, while index 1 above succeeds.
        assertTrue(call("serverOperation", "method", "getHistoryMsg", "typeid", "notice",
                "currentpageindex", "0", "pagesize", "10").has("failure"));
    }

    private static MessageBean bean(String typeid, String sendtime) {
        MessageBean bean = new MessageBean();
        bean.typeid = typeid;
        // The title is "t-" plus the typeid, which the store test reads back as "t-a".
        bean.title = "t-" + typeid;
        bean.sendtime = sendtime;
        return bean;
    }

    /** Invokes message.provider.&lt;action&gt; with the given name/value pairs and waits; a failure reads {failure: "code text"}. */
    private static JsonObject call(String action, String... pairs) {
        Map<String, String> params = new HashMap<>();
        // Arguments come in name, value order; for example ("method", "getStatus", "messageguid",
        // "x") gives two entries.
        for (int i = 0; i < pairs.length; i += 2) {
            params.put(pairs[i], pairs[i + 1]);
        }
        final JsonObject[] answer = new JsonObject[1];
        PluginBridge.getInstance().invoke(RuntimeEnvironment.getApplication(), "message.provider." + action, params,
                new ResponseCallback<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject result) {
                        // A null success result becomes an empty object, so the loop below can
                        // tell that an answer arrived.
                        answer[0] = result == null ? new JsonObject() : result;
                    }

                    @Override
                    public void onFailure(int code, String message, JsonObject data) {
                        answer[0] = new JsonObject();
                        // The failure reads as code, a space, then the message, for example "0 "
                        // followed by the server's text.
                        answer[0].addProperty("failure", code + " " + message);
                    }
                });
        // Waits up to 10 seconds, idling the main looper so callbacks posted to it run; the assert
        // below fails the test on timeout.
        long end = System.currentTimeMillis() + 10000;
        while (answer[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertTrue(answer[0] != null);
        return answer[0];
    }
}
