/*
 * Attachment endpoints of the replacement platform server: the file of an attachment in the data
 * file's "attachments" (whole or a byte range, as a download client resumes), its preview URL, with
 * the rate limit on it and the password verification that lifts it, and the preview page.
 */
package platformserver;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class AttachEndpoints {
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

    static void register(PlatformServer server) {
        Store store = server.store;
        Limit limits = new Limit();
        registerValidate(server, limits);
        // GET ?attachguid=…: the file; a "Range: bytes=a-b" header gets that part with 206
        server.on("attachdownload", call -> {
            JsonObject attach = store.find("attachments", "attachguid", call.field("attachguid"));
            if (attach == null) {
                call.status(404, 0, "附件不存在：" + call.field("attachguid"));
                return;
            }
            byte[] bytes = attach.get("content").getAsString().getBytes(StandardCharsets.UTF_8);
            String range = call.exchange.getRequestHeaders().getFirst("Range");
            Matcher m = range == null ? null : RANGE.matcher(range.trim());
            call.exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
            call.exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + attach.get("attachguid").getAsString() + "\"");
            if (m == null || !m.matches() || (m.group(1).isEmpty() && m.group(2).isEmpty())) {
                call.send(200, "application/octet-stream", bytes);
                return;
            }
            int from = m.group(1).isEmpty() ? Math.max(0, bytes.length - Integer.parseInt(m.group(2))) : Integer.parseInt(m.group(1));
            int to = m.group(1).isEmpty() || m.group(2).isEmpty() ? bytes.length - 1 : Math.min(bytes.length - 1, Integer.parseInt(m.group(2)));
            if (from > to) {
                call.exchange.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
                call.send(416, "application/octet-stream", new byte[0]);
                return;
            }
            call.exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
            byte[] part = new byte[to - from + 1];
            System.arraycopy(bytes, from, part, 0, part.length);
            call.send(206, "application/octet-stream", part);
        });
        // {attachguid}: the page that shows the attachment; past the data's "ratelimit" of previews in
        // its window the caller must confirm its password (operationratelimit/validate) first
        server.on("getpreviewurl_v7", call -> {
            Store.Session s = StartEndpoints.session(store, call);
            if (s == null) return;
            synchronized (limits) {
                if (limited(store, limits, call, s.user.getAsJsonObject("info").get("loginid").getAsString())) return;
            }
            JsonObject attach = store.find("attachments", "attachguid", call.field("attachguid"));
            if (attach == null) {
                call.status(200, 0, "附件不存在：" + call.field("attachguid"));
                return;
            }
            JsonObject custom = new JsonObject();
            custom.addProperty("previewurl", call.base() + "attachpreview?attachguid=" + attach.get("attachguid").getAsString());
            call.ok(custom);
        });
        // GET ?attachguid=…: the attachment's name and text as a page
        server.on("attachpreview", call -> {
            JsonObject attach = store.find("attachments", "attachguid", call.field("attachguid"));
            if (attach == null) {
                call.status(404, 0, "附件不存在：" + call.field("attachguid"));
                return;
            }
            String page = "<html><head><meta charset=\"utf-8\"><title>" + escape(attach.get("filename").getAsString())
                    + "</title></head><body><pre>" + escape(attach.get("content").getAsString()) + "</pre></body></html>";
            call.send(200, "text/html;charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        });
    }

    /** Preview times of each login in the current window, and the open verifications (uuid to login). */
    private static class Limit {
        final Map<String, List<Long>> previews = new HashMap<>();
        final Map<String, String> verifications = new HashMap<>();
    }

    /** Counts this preview; over the limit, answers 429 with a password verification and gives true. */
    private static boolean limited(Store store, Limit limits, Call call, String loginid) throws IOException {
        JsonObject limit = store.data.getAsJsonObject("ratelimit");
        long now = System.currentTimeMillis();
        List<Long> times = limits.previews.computeIfAbsent(loginid, k -> new ArrayList<>());
        times.removeIf(t -> t < now - limit.get("windowseconds").getAsLong() * 1000);
        if (times.size() < limit.get("previews").getAsInt()) {
            times.add(now);
            return false;
        }
        String uuid = UUID.randomUUID().toString();
        limits.verifications.put(uuid, loginid);
        JsonObject verification = new JsonObject();
        verification.addProperty("httpstatuscode", 429);
        verification.addProperty("operationratelimituuid", uuid);
        verification.addProperty("mode", "password");
        verification.addProperty("msgcontext", "");
        JsonObject body = new JsonObject();
        body.addProperty("customverification", verification.toString());
        call.send(429, "application/json;charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
        return true;
    }

    /** {operationratelimituuid, mode, password (SM2 hex)}: the right password of that login opens a new window. */
    private static void registerValidate(PlatformServer server, Limit limits) {
        Store store = server.store;
        server.on("operationratelimit/validate", call -> {
            String loginid;
            synchronized (limits) {
                loginid = limits.verifications.get(call.field("operationratelimituuid"));
            }
            if (loginid == null || !"password".equals(call.field("mode"))) {
                call.status(200, 0, "验证已失效");
                return;
            }
            String password;
            try {
                password = store.decrypt(call.field("password"), 0);
            } catch (IOException | RuntimeException e) {
                call.status(200, 0, "密码无法解密");
                return;
            }
            if (!Store.passwordMatches(store.user(loginid), password)) {
                call.status(200, 0, "密码错误");
                return;
            }
            synchronized (limits) {
                limits.verifications.remove(call.field("operationratelimituuid"));
                limits.previews.remove(loginid);
            }
            call.ok(new JsonObject());
        });
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
