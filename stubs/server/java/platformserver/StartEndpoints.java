/*
 * Endpoints of the replacement platform server on the app's start path: app params, version
 * checks, crash logs, the OAuth token and user info, gesture-password switch and the session check.
 */
package platformserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

class StartEndpoints {

    /** checkuser codes the client acts on (MainPresenterImpl, LoginImpl, LoginPresenterImpl). */
    static final int USER_OK = 1, USER_EXPIRED = 1001, USER_KICKED = 1002, USER_DISABLED = 1003, USER_DEVICE = 1010;

    static void register(PlatformServer server) {
        Store store = server.store;
        server.on("getappparams", call -> getAppParams(store, call));
        server.on("checkmobileversion", call -> {
            JsonObject version = store.data.getAsJsonObject("version");
            String min = version.get("minmobileversion").getAsString();
            if (compareVersions(call.field("mobileversion"), min) < 0) {
                call.status(200, 0, "移动端版本过低，请升级至" + min + "或以上版本");
            } else {
                call.ok(new JsonObject());
            }
        });
        server.on("checksoftwareupdate", call -> {
            JsonObject version = store.data.getAsJsonObject("version");
            JsonObject update = new JsonObject();
            update.addProperty("versionname", version.get("versionname").getAsString());
            update.addProperty("must", version.get("must").getAsInt());
            update.addProperty("message", version.get("message").getAsString());
            update.addProperty("url", resolve(version.get("url").getAsString(), call));
            call.ok(update);
        });
        server.on("getversion", call -> {
            JsonObject version = new JsonObject();
            version.addProperty("version", store.data.getAsJsonObject("version").get("versionname").getAsString());
            call.ok(version);
        });
        // the log file holds the crash text SM2-encrypted by the sm plug-in; it is kept decrypted
        server.on("uploaderrorlog", call -> {
            JsonObject log = call.fields.deepCopy();
            log.remove("params");
            log.addProperty("bytes", call.files.values().stream().mapToInt(Integer::intValue).sum());
            StringBuilder text = new StringBuilder();
            for (byte[] file : call.fileBytes.values()) text.append(store.decrypt(new String(file, StandardCharsets.UTF_8), 0));
            log.addProperty("log", text.toString());
            store.addErrorLog(log);
            System.out.println("(platform server: error log of " + call.field("loginid") + " stored, "
                    + text.length() + " characters: " + text.toString().split("\n")[0] + ")");
            call.ok(new JsonObject());
        });
        server.on("oauth2/token", call -> token(store, call));
        server.on("oauth2/userinfo", call -> {
            Store.Session s = session(store, call);
            if (s != null) call.ok(s.user.getAsJsonObject("info"));
        });
        server.on("enablegesturepassword", call -> {
            Store.Session s = session(store, call);
            if (s != null) {
                JsonObject reply = new JsonObject();
                reply.addProperty("enablegesturepassword", s.user.get("gesturepassword").getAsBoolean());
                call.ok(reply);
            }
        });
        server.on("checkuser", call -> {
            Store.Session s = store.session(call.bearer());
            int code;
            String desc;
            if (s == null || s.expired()) {
                code = USER_EXPIRED;
                desc = "登录已失效，请重新登录";
            } else if (s.kicked) {
                code = USER_KICKED;
                desc = "您的账号已在其他设备登录";
            } else if (s.user.get("disabled").getAsBoolean()) {
                code = USER_DISABLED;
                desc = "您的账号已被禁用";
            } else if (s.user.getAsJsonArray("devices").size() > 0
                    && !s.user.getAsJsonArray("devices").contains(new JsonPrimitive(call.field("deviceid")))) {
                code = USER_DEVICE;
                desc = "当前设备不是可信设备";
            } else {
                code = USER_OK;
                desc = "";
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("code", code);
            reply.addProperty("desc", desc);
            reply.addProperty("version", store.data.getAsJsonObject("app").get("platformversion").getAsString());
            call.ok(reply);
        });
    }

    /**
     * The app's common params, each value with "{root}" and "{base}" replaced by the server's
     * address as the request reached it. An empty appguid asks for the one app of the data file.
     */
    private static void getAppParams(Store store, Call call) throws IOException {
        if (!knownApp(store, call)) return;
        JsonObject params = new JsonObject();
        for (Map.Entry<String, JsonElement> e : store.data.getAsJsonObject("commonparams").entrySet()) {
            params.addProperty(e.getKey(), resolve(e.getValue().getAsString(), call));
        }
        JsonObject reply = new JsonObject();
        reply.add("commonparams", params);
        call.ok(reply);
    }

    /** Whether the call's appguid is empty or the data file's app, else answers that it is unknown. */
    static boolean knownApp(Store store, Call call) throws IOException {
        String appguid = call.field("appguid");
        if (appguid.isEmpty() || appguid.equals(store.data.getAsJsonObject("app").get("appguid").getAsString())) return true;
        call.status(200, 0, "应用不存在：" + appguid);
        return false;
    }

    /**
     * OAuth token: grant_type "password" (username, password plain, MD5 or SM2) or "refresh_token".
     * A wrong password is status code 0; an unknown or kicked refresh token is HTTP 401, which
     * makes the client ask for a new login. The client is the app (client_id empty or its appguid)
     * with the client secret of the app params; another is status code 0.
     */
    private static void token(Store store, Call call) throws IOException {
        String clientId = call.field("client_id");
        if (!(clientId.isEmpty() || clientId.equals(store.data.getAsJsonObject("app").get("appguid").getAsString()))
                || !call.field("client_secret").equals(store.data.getAsJsonObject("commonparams").get("oauth-client-secret").getAsString())) {
            call.status(200, 0, "客户端认证失败");
            return;
        }
        String grant = call.field("grant_type");
        Store.Session s;
        if ("password".equals(grant)) {
            JsonObject user = store.user(call.field("username"));
            String password = call.field("password");
            // longer than an MD5 digest: the SM2 cipher text of the sm plug-in
            if (password.matches("[0-9a-fA-F]{33,}")) password = store.decrypt(password, 0);
            if (user == null || !Store.passwordMatches(user, password)) {
                call.status(200, 0, "用户名或密码错误");
                return;
            }
            s = store.login(user);
        } else if ("refresh_token".equals(grant)) {
            s = store.refresh(call.field("refresh_token"));
            if (s == null) {
                call.status(401, 0, "refresh_token无效，请重新登录");
                return;
            }
        } else {
            call.status(400, 0, "unsupported grant_type: " + grant);
            return;
        }
        JsonObject token = new JsonObject();
        token.addProperty("access_token", s.accessToken);
        token.addProperty("token_type", "bearer");
        token.addProperty("expires_in", store.tokenLifetime());
        token.addProperty("refresh_token", s.refreshToken);
        token.addProperty("scope", call.field("scope"));
        call.ok(token);
    }

    /**
     * The caller's session for endpoints that need a login, or null after answering as the client's
     * retry handlers expect: no valid token 401, expired 403 (refresh and repeat), kicked 417.
     */
    static Store.Session session(Store store, Call call) throws IOException {
        Store.Session s = store.session(call.bearer());
        if (s == null) call.status(401, 0, "未登录或登录已失效");
        else if (s.kicked) call.status(417, 0, "您的账号已在其他设备登录");
        else if (s.expired()) call.status(403, 0, "token已过期");
        else return s;
        return null;
    }

    static String resolve(String value, Call call) {
        return value.replace("{base}", call.base()).replace("{root}", call.root()).replace("{mqtt}", PushBroker.uri());
    }

    /** Compares dotted versions number by number ("7.10" > "7.9"); missing or non-numeric parts are 0. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(number(x, i), number(y, i));
            if (d != 0) return d;
        }
        return 0;
    }

    private static int number(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
