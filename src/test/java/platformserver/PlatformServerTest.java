/*
 * Starts the platform server anew for each test and talks to it over HttpURLConnection, with
 * url-encoded forms and optional bearer tokens. Replies are parsed as JSON with a status.code
 * envelope and a custom payload. The tests cover app parameters whose service URLs point back at
 * the server, password and refresh-token login, and checkuser verdicts that depend on session
 * state and device. They also cover gesture-password enabling and the download of a mini-app
 * package. httpCode keeps the last HTTP status, so a test can check a refusal after a call whose
 * body it ignores.
 */
package platformserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The rules of the replacement platform server that the start path and the mini-program container
 * rest on.
 */
public class PlatformServerTest {
    private PlatformServer server;
    private int httpCode;

    @Before
    public void setUp() throws IOException {
        // Every request is built from baseUrl, so no test relies on a fixed port.
        server = PlatformServer.start(0);
    }

    @After
    public void tearDown() {
        // Each test stops its own server instance, so the next test starts from a new one.
        server.stop();
    }

    private byte[] request(String path, String form, String token) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        // The header is sent only when a token is given; null makes an anonymous request.
        if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
        // A non-null form sets doOutput, which makes HttpURLConnection send a POST with the body;
        // with null the request stays a GET, as the zip download uses.
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        httpCode = c.getResponseCode();
        // For statuses of 400 and up the body comes from the error stream, because getInputStream
        // throws for them; this lets tests read refusal replies.
        try (InputStream in = httpCode < 400 ? c.getInputStream() : c.getErrorStream()) {
            return Call.readAll(in);
        }
    }

    private JsonObject post(String path, String form, String token) throws IOException {
        return new JsonParser().parse(new String(request(path, form, token), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private JsonObject params(String path, String json, String token) throws IOException {
        // Endpoints that take JSON receive it url-encoded in a single params form field.
        return post(path, "params=" + URLEncoder.encode(json, "UTF-8"), token);
    }

    private static int code(JsonObject reply) {
        return reply.getAsJsonObject("status").get("code").getAsInt();
    }

    private String login(String user, String password) throws IOException {
        JsonObject reply = post("oauth2/token", "client_secret=quaralia-oa-secret&grant_type=password&username=" + user + "&password=" + password, null);
        // Status code 1 means success; any other code gives null, so tests can assert a failed
        // login.
        return code(reply) == 1 ? reply.getAsJsonObject("custom").get("access_token").getAsString() : null;
    }

    private int checkUser(String token, String deviceid) throws IOException {
        // The checkuser verdict is in custom.code, apart from the envelope's status code.
        return params("checkuser", "{\"deviceid\":\"" + deviceid + "\"}", token).getAsJsonObject("custom").get("code").getAsInt();
    }

    @Test
    public void loginChecksPasswordAndUrlsPointBackAtServer() throws IOException {
        // An empty appguid asks for the common parameters; both REST URLs must equal baseUrl so a
        // client configured from them calls back into this server.
        JsonObject params = params("getappparams", "{\"appguid\":\"\"}", null).getAsJsonObject("custom").getAsJsonObject("commonparams");
        assertEquals(server.baseUrl(), params.get("oauth-rest-url").getAsString());
        assertEquals(server.baseUrl(), params.get("message-rest-url").getAsString());

        JsonObject wrong = post("oauth2/token", "client_secret=quaralia-oa-secret&grant_type=password&username=zhangsan&password=222222", null);
        // A wrong password is reported with status code 0 in the body, not as an HTTP error.
        assertEquals(0, code(wrong));
        // the MD5 digest the client sends in digest mode is accepted like the plain password
        assertTrue(login("zhangsan", "96e79218965eb72c92a549dd5a330112") != null);
        JsonObject token = post("oauth2/token", "client_secret=quaralia-oa-secret&grant_type=password&username=zhangsan&password=111111", null).getAsJsonObject("custom");
        assertEquals("张三", post("oauth2/userinfo", null, token.get("access_token").getAsString()).getAsJsonObject("custom").get("displayname").getAsString());

        String refresh = "client_secret=quaralia-oa-secret&grant_type=refresh_token&refresh_token=" + token.get("refresh_token").getAsString();
        String renewed = post("oauth2/token", refresh, null).getAsJsonObject("custom").get("access_token").getAsString();
        // The refreshed access token passes checkuser with 1, while the token it replaced now gets
        // 1001, the same code an empty token gets.
        assertEquals(1, checkUser(renewed, "d1"));
        assertEquals(1001, checkUser(token.get("access_token").getAsString(), "d1"));
        // A refresh token works only once: sending it a second time gets HTTP 401.
        post("oauth2/token", refresh, null);
        assertEquals(401, httpCode);
    }

    @Test
    public void checkUserAndUserEndpointsAnswerFromSessionState() throws IOException {
        assertEquals(1001, checkUser("", "d1"));
        String first = login("lisi", "222222");
        String second = login("lisi", "222222");
        // A second login by the same user makes the first session get 1002 from checkuser and HTTP
        // 417 from the gesture endpoint, while the newer session may enable it.
        assertEquals(1002, checkUser(first, "d1"));
        params("enablegesturepassword", "{}", first);
        assertEquals(417, httpCode);
        assertTrue(params("enablegesturepassword", "{}", second).getAsJsonObject("custom").get("enablegesturepassword").getAsBoolean());

        // Setting expiresAt to 0 in the server's store expires the session directly; checkuser
        // then answers 1001, as for no session, and the endpoint refuses with 403.
        server.store.session(second).expiresAt = 0;
        assertEquals(1001, checkUser(second, "d1"));
        params("enablegesturepassword", "{}", second);
        assertEquals(403, httpCode);

        // Other accounts get their own codes: 1003 for one, and 1010 for another on an unknown
        // device, which becomes 1 on the device id the server treats as known.
        assertEquals(1003, checkUser(login("zhaoliu", "444444"), "d1"));
        String wangwu = login("wangwu", "333333");
        assertEquals(1010, checkUser(wangwu, "d1"));
        assertEquals(1, checkUser(wangwu, "trusted-device-01"));
    }

    @Test
    public void miniAppZipCarriesPluginJsonWithIndexPage() throws IOException {
        JsonObject detail = params("getmpappdetail", "{\"appguid\":\"mp-notice\",\"type\":3}", null).getAsJsonObject("custom");
        String name = detail.get("name").getAsString();
        Map<String, String> entries = new HashMap<>();
        // The versionguid from the detail reply selects the package to download.
        byte[] zip = request("downloadmpapp?versionguid=" + detail.get("versionguid").getAsString(), null, null);
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            // ZipInputStream ends the stream at the end of each entry, so reading it fully yields
            // only that entry's bytes.
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                entries.put(e.getName(), new String(Call.readAll(in), StandardCharsets.UTF_8));
            }
        }
        // Entries sit under a folder named after the app. plugin.json there must give a non-empty
        // versionName and an indexURL that names an HTML entry in the same folder.
        JsonObject plugin = new JsonParser().parse(entries.get(name + "/plugin.json")).getAsJsonObject();
        assertTrue(!plugin.get("versionName").getAsString().isEmpty());
        assertTrue(entries.get(name + "/" + plugin.get("indexURL").getAsString()).contains("<html"));
    }
}
