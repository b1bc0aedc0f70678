/*
 * A small working replacement of the platform REST server (the app's own backend), for runs and
 * tests. It answers the endpoints that the client code calls, under http://HOST:PORT/rest/, from
 * its data file (platformserver/data.json) and from what earlier requests stored (sessions,
 * uploaded logs), and serves the files of platformserver/www/ under their paths (H5 pages, the
 * update package). JDK HttpServer, Gson and BouncyCastle (SM2) only.
 */
package platformserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The server: one endpoint per name, found by the path after "/rest/" ("getappparams",
 * "oauth2/token") or else by its last segment. Later endpoints are added with {@link #on}.
 */
public class PlatformServer {

    /** Path prefix of every endpoint; the client's platform URL ends with it. */
    public static final String PREFIX = "/rest/";
    /** Path prefix of the frame endpoints, beside the platform URL (AppRequests' frame URL). */
    static final String FRAME = "/frame/";

    interface Endpoint {
        void handle(Call call) throws IOException;
    }

    final Store store;
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "platformserver");
        t.setDaemon(true);
        return t;
    });

    private PlatformServer(int port) throws IOException {
        store = new Store(new JsonParser().parse(new InputStreamReader(
                PlatformServer.class.getResourceAsStream("data.json"), StandardCharsets.UTF_8)).getAsJsonObject());
        StartEndpoints.register(this);
        MiniAppEndpoints.register(this);
        MessageEndpoints.register(this);
        ModuleEndpoints.register(this);
        LoginEndpoints.register(this);
        ContactEndpoints.register(this);
        MainEndpoints.register(this);
        MeetingEndpoints.register(this);
        AttachEndpoints.register(this);
        VoiceEndpoints.register(this);
        RevisionEndpoints.register(this);
        SignatureEndpoints.register(this);
        GroupEndpoints.register(this);
        MessagePageEndpoints.register(this);
        SettingsEndpoints.register(this);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::dispatch);
        http.setExecutor(executor);
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free port. */
    public static PlatformServer start(int port) throws IOException {
        PlatformServer server = new PlatformServer(port);
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The platform URL for the client, e.g. http://127.0.0.1:PORT/rest/ */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + PREFIX;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    void on(String name, Endpoint endpoint) {
        endpoints.put(name.toLowerCase(), endpoint);
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            Call call = new Call(exchange, store);
            String path = exchange.getRequestURI().getPath();
            Endpoint endpoint = null;
            if (path.startsWith(PREFIX) || path.startsWith(FRAME) || path.startsWith(VoiceEndpoints.WEBHOOK)) {
                String name = path.substring(path.indexOf('/', 1) + 1).toLowerCase();
                endpoint = endpoints.get(name);
                if (endpoint == null) endpoint = endpoints.get(name.substring(name.lastIndexOf('/') + 1));
            }
            URL file = endpoint == null && !path.endsWith("/") ? PlatformServer.class.getResource("www" + path) : null;
            if (file != null) {
                try (InputStream in = file.openStream()) {
                    call.send(200, path.endsWith(".html") ? "text/html;charset=utf-8" : "application/octet-stream", Call.readAll(in));
                }
            } else if (endpoint == null) call.status(404, 0, "no such endpoint: " + path);
            else endpoint.handle(call);
        } catch (Exception e) {
            e.printStackTrace();
            JsonObject status = new JsonObject();
            status.addProperty("code", 0);
            status.addProperty("text", String.valueOf(e));
            JsonObject body = new JsonObject();
            body.add("status", status);
            byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(500, bytes.length);
            exchange.getResponseBody().write(bytes);
        } finally {
            exchange.close();
        }
    }

    /** README command: serves on the port given (default 8080) until the process ends. */
    public static void main(String[] args) throws IOException {
        PlatformServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("platform server at " + server.baseUrl());
    }
}
