/*
 * A small working replacement of the online-call servers, for runs and tests: the websocket that
 * keeps users online and passes calls between them (ws://HOST:PORT/ws, see CallSocket) and the
 * room REST calls of the library (token, temporary rooms and their invite codes, SMS verification,
 * account binding) under http://HOST:PORT/. Users and app clients come from callserver/data.json;
 * everything else is made by the requests. Built on okhttp's mockwebserver (a dispatcher, no
 * queued answers).
 */
package callserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class CallServer {

    final JsonObject data;
    final SecureRandom random = new SecureRandom();
    /** Access token to user. */
    private final Map<String, JsonObject> tokens = new HashMap<>();
    /** Room id to room (its fields as created, its owner and its invite codes). */
    private final Map<Long, JsonObject> rooms = new LinkedHashMap<>();
    /** Mobile number to the verification code last sent to it. */
    final Map<String, String> sentCodes = new HashMap<>();
    /** User id to the mobile number it verified and the accounts it bound. */
    final Map<Long, JsonObject> accounts = new HashMap<>();
    /** The websocket's state: online users, groups, favourites, calls. */
    final CallSocket.Hub hub = new CallSocket.Hub(this);
    private final MockWebServer web = new MockWebServer();
    /** mockwebserver logs each request at INFO; kept here so that the level holds. */
    private static final Logger LOG = Logger.getLogger(MockWebServer.class.getName());

    private CallServer() {
        LOG.setLevel(Level.WARNING);
        data = new JsonParser().parse(new InputStreamReader(
                CallServer.class.getResourceAsStream("data.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        web.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                synchronized (CallServer.this) {
                    return handle(request);
                }
            }
        });
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free port. */
    public static CallServer start(int port) throws IOException {
        CallServer server = new CallServer();
        server.web.start(InetAddress.getByName("127.0.0.1"), port);
        return server;
    }

    /** The REST base URL, e.g. http://127.0.0.1:PORT/ */
    public String bossUrl() {
        return "http://127.0.0.1:" + web.getPort() + "/";
    }

    /** The websocket URL, e.g. ws://127.0.0.1:PORT/ws */
    public String socketUrl() {
        return "ws://127.0.0.1:" + web.getPort() + "/ws";
    }

    public void stop() throws IOException {
        web.shutdown();
    }

    /** The last verification code sent to a mobile number (what the SMS would say), or null. */
    public synchronized String sentCode(String mobile) {
        return sentCodes.get(mobile);
    }

    /** A user's temporary calls under way: call type and member ids, to the IsOnline they began with. */
    public synchronized Map<String, Integer> temporaryCalls(long userId) {
        return new HashMap<>(hub.calls.getOrDefault(userId, new HashMap<>()));
    }

    /** The user entry whose field equals value, or null. */
    JsonObject user(String field, String value) {
        for (JsonElement e : data.getAsJsonArray("users")) {
            if (e.getAsJsonObject().get(field).getAsString().equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    /** The user that a token stands for, or null. */
    JsonObject userOfToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    private MockResponse handle(RecordedRequest request) {
        String path = request.getPath();
        int query = path.indexOf('?');
        Map<String, String> fields = form(request.getBody().readUtf8());
        if (query >= 0) {
            fields.putAll(form(path.substring(query + 1)));
            path = path.substring(0, query);
        }
        String method = request.getMethod();
        String auth = request.getHeader("Authorization");
        if (path.equals("/ws")) return new MockResponse().withWebSocketUpgrade(new CallSocket(hub));
        if (path.equals("/oauth2/token") && method.equals("POST")) return token(fields);
        if (path.startsWith("/open/")) {
            if (!clientAuthorized(auth)) return fail(401, "app credentials refused");
            if (path.equals("/open/smsservice/getverifycode")) return sendCode(fields);
            if (path.startsWith("/open/users/")) return checkCode(path.substring("/open/users/".length()), fields);
            return fail(404, "no such path");
        }
        JsonObject user = userOfToken(auth != null && auth.regionMatches(true, 0, "bearer ", 0, 7) ? auth.substring(7).trim() : null);
        if (user == null) return fail(401, "token refused");
        if (path.equals("/security/roomservice/create") && method.equals("POST")) return createRoom(user, fields);
        if (path.equals("/security/roomservice/delete") && method.equals("POST")) return deleteRoom(user, fields);
        if (path.startsWith("/security/room/invite/") && method.equals("GET")) {
            return invite(rooms.get(Long.parseLong(path.substring("/security/room/invite/".length()))));
        }
        if (path.startsWith("/api/bind/") && method.equals("POST")) return bind(user, path.substring("/api/bind/".length()), fields);
        return fail(404, "no such path");
    }

    /** grant_type=password with username and password gives an access token. */
    private MockResponse token(Map<String, String> fields) {
        JsonObject user = user("account", String.valueOf(fields.get("username")));
        if (!"password".equals(fields.get("grant_type")) || user == null
                || !user.get("password").getAsString().equals(fields.get("password"))) {
            return fail(400, "wrong user name or password");
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, user);
        JsonObject reply = new JsonObject();
        reply.addProperty("access_token", token);
        reply.addProperty("token_type", "bearer");
        reply.addProperty("expires_in", data.get("tokenLifetime").getAsLong());
        return json(200, reply);
    }

    private MockResponse createRoom(JsonObject user, Map<String, String> fields) {
        if (!fields.containsKey("roomName") || fields.get("roomName").isEmpty()) return fail(400, "roomName missing");
        long roomId;
        do {
            roomId = 100000 + random.nextInt(900000);
        } while (rooms.containsKey(roomId));
        JsonObject room = new JsonObject();
        room.addProperty("roomId", roomId);
        for (Map.Entry<String, String> field : fields.entrySet()) room.addProperty(field.getKey(), field.getValue());
        room.addProperty("owner", user.get("userId").getAsLong());
        JsonArray items = new JsonArray();
        // one invite code for each right: 1 chair, 2 attendee
        for (int right = 1; right <= 2; right++) {
            JsonObject item = new JsonObject();
            item.addProperty("userRight", right);
            item.addProperty("inviteCode", String.valueOf(10000000 + random.nextInt(90000000)));
            items.add(item);
        }
        room.add("items", items);
        rooms.put(roomId, room);
        JsonObject reply = ok();
        reply.add("result", room);
        return json(200, reply);
    }

    private MockResponse deleteRoom(JsonObject user, Map<String, String> fields) {
        JsonObject room = rooms.get(Long.parseLong(fields.getOrDefault("roomId", "0")));
        if (room == null) return fail(404, "no such room");
        if (room.get("owner").getAsLong() != user.get("userId").getAsLong()) return fail(403, "not the room's owner");
        rooms.remove(room.get("roomId").getAsLong());
        return json(200, ok());
    }

    private MockResponse invite(JsonObject room) {
        if (room == null) return fail(404, "no such room");
        JsonObject reply = ok();
        reply.add("items", room.get("items"));
        return json(200, reply);
    }

    /** Makes a six-digit code for the number; the SMS it stands for is written to the log. */
    private MockResponse sendCode(Map<String, String> fields) {
        String mobile = fields.get("mobile");
        if (mobile == null || !mobile.matches("1\\d{10}")) return fail(400, "not a mobile number");
        String code = String.format("%06d", random.nextInt(1000000));
        sentCodes.put(mobile, code);
        System.out.println("callserver: SMS " + fields.get("contentTemplate") + "/" + fields.get("type") + " to " + mobile + ": " + code);
        return json(200, ok());
    }

    private MockResponse checkCode(String mobile, Map<String, String> fields) {
        String code = sentCodes.get(mobile);
        if (code == null || !code.equals(fields.get("code"))) return fail(400, "wrong verification code");
        sentCodes.remove(mobile);
        JsonObject user = user("mobile", mobile);
        if (user != null) account(user).addProperty("verifiedMobile", mobile);
        return json(200, ok());
    }

    private MockResponse bind(JsonObject user, String userId, Map<String, String> fields) {
        if (!userId.equals(user.get("userId").getAsString()) && !userId.equals(user.get("account").getAsString())) {
            return fail(403, "not this user");
        }
        if (fields.get("bindingValue") == null || fields.get("bindingType") == null) return fail(400, "binding missing");
        JsonObject binding = new JsonObject();
        binding.addProperty("bindingValue", fields.get("bindingValue"));
        binding.addProperty("thirdPartyToken", fields.get("thirdPartyToken"));
        JsonObject account = account(user);
        if (!account.has("bindings")) account.add("bindings", new JsonObject());
        account.getAsJsonObject("bindings").add(fields.get("bindingType"), binding);
        return json(200, ok());
    }

    /** What requests stored about a user: verified mobile number and bound accounts. */
    private JsonObject account(JsonObject user) {
        return accounts.computeIfAbsent(user.get("userId").getAsLong(), id -> new JsonObject());
    }

    private boolean clientAuthorized(String auth) {
        if (auth == null || !auth.regionMatches(true, 0, "Basic ", 0, 6)) return false;
        String pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
        for (JsonElement e : data.getAsJsonArray("clients")) {
            JsonObject client = e.getAsJsonObject();
            if (pair.equals(client.get("clientId").getAsString() + ":" + client.get("secret").getAsString())) return true;
        }
        return false;
    }

    private static JsonObject ok() {
        JsonObject reply = new JsonObject();
        reply.addProperty("resCode", 1);
        return reply;
    }

    private static MockResponse fail(int status, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("resCode", 0);
        reply.addProperty("message", message);
        return json(status, reply);
    }

    private static MockResponse json(int status, JsonObject body) {
        return new MockResponse().setResponseCode(status)
                .setHeader("Content-Type", "application/json;charset=utf-8").setBody(body.toString());
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (encoded.isEmpty()) return fields;
        try {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                fields.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return fields;
    }

    /** README command: serves on the port given (default 8090) until the process ends. */
    public static void main(String[] args) throws IOException {
        CallServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("online-call server: REST " + server.bossUrl() + ", websocket " + server.socketUrl());
    }
}
