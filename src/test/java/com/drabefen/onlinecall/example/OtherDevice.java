/*
 * Plays a second call user against the server. It implements WebSocketCallbacks, so a library
 * SessionManager builds the requests and hands them to sendRequest, which sends them raw on an
 * OkHttp websocket and parks the callback under its command id. onMessage runs on OkHttp's reader
 * thread: it stores every parsed frame, sets the session's call state on a successful 50001 reply
 * and completes the parked callback for that command id. Static helpers fetch tokens, build
 * configs and build listeners that write into a caller's events list. waitFor polls a condition
 * while pumping Robolectric's main looper.
 */
package com.drabefen.onlinecall.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.drabefen.onlinecall.LoginListener;
import com.drabefen.onlinecall.config.BossConfig;
import com.drabefen.onlinecall.websocket.CallEventListener;
import com.drabefen.onlinecall.websocket.ResultCallback;
import com.drabefen.onlinecall.websocket.SessionManager;
import com.drabefen.onlinecall.websocket.WebSocketCallbacks;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONObject;

/**
 * A second user's device for the example and the tests: the library is one user per process, so
 * this one sends the library's own SessionManager requests over a plain websocket and keeps what
 * the server pushes to it. Also gets users' tokens, as a host app does before CallModel.init.
 */
public class OtherDevice extends WebSocketListener implements WebSocketCallbacks {

    /**
     * One client serves both the token requests and the websockets.
     */
    private static final OkHttpClient HTTP = new OkHttpClient();

    public final SessionManager session;
    /** Every frame the server sent, in order. */
    public final List<JsonObject> frames = new CopyOnWriteArrayList<>();
    /**
     * Holds one pending callback per command id. A second request with the same id replaces the
     * first before it is answered, and an entry is removed by the first reply with that id. It is
     * a concurrent map because sendRequest and onMessage run on different threads.
     */
    private final Map<Integer, ResultCallback<String>> waiting = new ConcurrentHashMap<>();
    private final WebSocket socket;

    public OtherDevice(BossConfig config) {
        // The session is built with this object as its transport. OkHttp queues any send made
        // before the socket has connected, so requests can be issued right after construction.
        session = new SessionManager(this, config);
        socket = HTTP.newWebSocket(new Request.Builder().url(config.onlineCallServerUrl()).build(), this);
    }

    /** A user's access token from the server's password login. */
    public static String token(String bossUrl, String account, String password) throws IOException {
        // Sends a password-grant form. bossUrl is joined directly to "oauth2/token", so it must
        // end with a slash.
        FormBody form = new FormBody.Builder().add("grant_type", "password")
                .add("username", account).add("password", password).build();
        // Try-with-resources closes the response after the body has been read.
        try (Response response = HTTP.newCall(new Request.Builder().url(bossUrl + "oauth2/token").post(form).build()).execute()) {
            // Returns the access_token field of the JSON body. A reply without that field fails
            // here with an exception and does not return null.
            return new JsonParser().parse(response.body().string()).getAsJsonObject().get("access_token").getAsString();
        }
    }

    /** A BossConfig for the user of the token. */
    public static BossConfig config(String socketUrl, String bossUrl, String token) {
        // isUserLogin always returns true, so the library treats the token's user as logged in.
        return new BossConfig() {
            @Override
            public String onlineCallServerUrl() {
                return socketUrl;
            }

            @Override
            public String bossBaseUrl() {
                return bossUrl;
            }

            @Override
            public String bossTokenHolder() {
                return token;
            }

            @Override
            public boolean isUserLogin() {
                return true;
            }
        };
    }

    /** A LoginListener that notes each outcome in events. */
    public static LoginListener loginListener(List<String> events) {
        // Each outcome, including onOtnerDeviceLogin, adds its own fixed string, and waitFor
        // conditions match on these strings.
        return new LoginListener() {
            @Override
            public void onLoginOnlineSuccess() {
                events.add("online");
            }

            @Override
            public void onLoginOnlineFailed() {
                events.add("login failed");
            }

            @Override
            public void onLoginOnlineTimeOut() {
                events.add("login timed out");
            }

            @Override
            public void onOtnerDeviceLogin() {
                events.add("online on another device");
            }
        };
    }

    /** A CallEventListener that notes each answer to a call in events. */
    public static CallEventListener callListener(List<String> events) {
        return new CallEventListener() {
            @Override
            public void onCallAccepted(JSONObject object) {
                // optLong gives 0 when FromUserId is missing, so such a reply shows up as
                // "accepted by 0".
                events.add("accepted by " + object.optLong("FromUserId"));
            }

            @Override
            public void onCallRefused(JSONObject object) {
                events.add("refused by " + object.optLong("FromUserId"));
            }

            @Override
            public void onReceiverBusy(JSONObject object) {
                events.add("busy");
            }

            @Override
            public void onCallNumberNonexistent(JSONObject object) {
                events.add("no such number");
            }
        };
    }

    /** The last frame with this CmdId, or null. */
    public JsonObject last(int cmdId) {
        // Scans from the newest frame backwards, so the latest match wins. frames only grows, so
        // an index read from size stays valid while onMessage appends.
        for (int i = frames.size() - 1; i >= 0; i--) {
            if (frames.get(i).get("CmdId").getAsInt() == cmdId) return frames.get(i);
        }
        return null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> void sendRequest(int cmdId, String content, ResultCallback<T> callback) {
        // Callbacks are stored as String callbacks because onMessage always passes the raw frame
        // text. A null callback sends the request without parking anything.
        if (callback != null) waiting.put(cmdId, (ResultCallback<String>) callback);
        socket.send(content);
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        JsonObject frame = new JsonParser().parse(text).getAsJsonObject();
        frames.add(frame);
        // A frame without a Result field counts as success (0).
        int result = frame.has("Result") ? frame.get("Result").getAsInt() : 0;
        // A successful 50001 reply sets the session's call state to 1 before any parked callback
        // runs.
        if (frame.get("CmdId").getAsInt() == 50001 && result == 0) session.updateCallState(1);
        // The entry is removed so each parked callback completes at most once. Frames nobody waits
        // for are only kept in frames.
        ResultCallback<String> callback = waiting.remove(frame.get("CmdId").getAsInt());
        if (callback == null) return;
        // A nonzero Result goes to onError as the error code.
        if (result == 0) callback.onSuccess(text);
        else callback.onError(result);
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Runs up to 500 rounds of looper idle plus a 20 ms sleep, about 10 s in all. The
        // condition is checked before each round, so one that already holds costs no sleep.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One more idle and check, so a condition that becomes true during the last sleep still
        // passes.
        shadowOf(Looper.getMainLooper()).idle();
        if (!condition.getAsBoolean()) throw new AssertionError("waited in vain for " + what);
    }

    public void close() {
        // Closes with the normal-closure code 1000.
        socket.close(1000, "bye");
    }
}
