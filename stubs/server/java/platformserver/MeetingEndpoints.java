/*
 * Endpoints of the meeting layer's config centre and crash analysis, under the platform URL: the
 * list of service addresses (all on this server), the local and net features and the latest
 * version from the data file's "meeting" entry, and the crash reports that clients post.
 */
package platformserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class MeetingEndpoints {

    /** The crash reports the server was sent, oldest first. */
    public static List<JsonObject> crashReports(PlatformServer server) {
        List<JsonObject> reports = new ArrayList<>();
        synchronized (server.store) {
            JsonArray stored = server.store.data.getAsJsonArray("meetingcrashreports");
            if (stored != null) {
                for (JsonElement e : stored) reports.add(e.getAsJsonObject());
            }
        }
        return reports;
    }

    static void register(PlatformServer server) {
        Store store = server.store;
        PlatformServer.Endpoint addresses = call -> {
            JsonArray items = new JsonArray();
            addItem(items, "CONFIG_QUERY_LOCALFEATURES", call.base() + "conf/features/local");
            addItem(items, "CONFIG_QUERY_NETFEATURES", call.base() + "conf/features/net");
            addItem(items, "ANALYSIS_CHECK_UPDATE", call.base() + "conf/checkupdate");
            addItem(items, "ANALYSIS_POST_CRASHINFO", call.base() + "analysis/postCrashInfo");
            JsonObject body = new JsonObject();
            body.add("items", items);
            send(call, body);
        };
        // The default server's and a private server's question for the service addresses.
        server.on("conf/v2/servers/addresses", addresses);
        server.on("fmapi/servers/addresses", addresses);
        // ConfigRequest: clientType carries the client's feature version; features only when older.
        server.on("conf/features/local", call -> {
            if (!signed(call)) return;
            JsonObject meeting = store.data.getAsJsonObject("meeting");
            int version = meeting.get("featureversion").getAsInt();
            boolean latest = call.field("clientType").equals(String.valueOf(version));
            JsonObject data = new JsonObject();
            data.addProperty("latest", latest);
            data.addProperty("featureVersion", version);
            if (!latest) data.add("features", meeting.get("localfeatures"));
            result(call, data);
        });
        // ConfigQuery: the features the meeting server sets.
        server.on("conf/features/net", call -> {
            if (!signed(call)) return;
            result(call, store.data.getAsJsonObject("meeting").get("netfeatures"));
        });
        // LoginInfo, as the form field "content" (default server) or as the body: the latest
        // version for the client's system.
        server.on("conf/checkupdate", call -> {
            JsonObject info = call.fields.has("content")
                    ? new JsonParser().parse(call.field("content")).getAsJsonObject() : call.fields;
            JsonElement osName = info.get("osName");
            JsonObject versions = store.data.getAsJsonObject("meeting").getAsJsonObject("versions");
            JsonElement latest = osName == null ? null : versions.get(osName.getAsString());
            if (latest == null) {
                error(call, 404, "no version for " + osName);
                return;
            }
            result(call, latest);
        });
        // The crash report of a client: form field "content" holding the report's JSON.
        server.on("analysis/postcrashinfo", call -> {
            JsonObject report = new JsonParser().parse(call.field("content")).getAsJsonObject();
            for (String required : new String[] {"appkey", "deviceId", "time", "crashDesc", "downloadURL"}) {
                if (!report.has(required)) {
                    error(call, 400, "missing " + required);
                    return;
                }
            }
            synchronized (store) {
                JsonArray stored = store.data.getAsJsonArray("meetingcrashreports");
                if (stored == null) {
                    stored = new JsonArray();
                    store.data.add("meetingcrashreports", stored);
                }
                stored.add(report);
            }
            result(call, new JsonObject());
        });
    }

    private static void addItem(JsonArray items, String name, String url) {
        JsonObject address = new JsonObject();
        address.addProperty("address", url);
        JsonArray list = new JsonArray();
        list.add(address);
        JsonObject item = new JsonObject();
        item.addProperty("name", name);
        item.add("addresses", list);
        items.add(item);
    }

    /** Whether signature = upper MD5(appKey + appKey + deviceMac + timestamp); else answers 403. */
    private static boolean signed(Call call) throws IOException {
        String appKey = call.field("appKey");
        String expected = md5(appKey + appKey + call.field("deviceMac") + call.field("timestamp")).toUpperCase();
        if (expected.equals(call.field("signature"))) return true;
        error(call, 403, "bad signature");
        return false;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void result(Call call, JsonElement data) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("code", 0);
        body.addProperty("message", "");
        body.add("data", data);
        send(call, body);
    }

    private static void error(Call call, int httpCode, String message) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("code", httpCode);
        body.addProperty("message", message);
        call.send(httpCode, "application/json;charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(Call call, JsonObject body) throws IOException {
        call.send(200, "application/json;charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }
}
