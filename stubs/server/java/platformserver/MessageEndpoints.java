/*
 * Message-centre endpoints of the replacement platform server (the message plug-in's MessageApi):
 * the logged-in user's messages of the data file ("messagetypes", "messages" with userguid and
 * status 0 unread / 1 read), and per user and type the pinned (istop) and notify (isenable) flags.
 * Every request carries the message channelid; the user is the one of the bearer token.
 */
package platformserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves the logged-in user's message lists and per-type flags. Each handler is registered through
 * on(), which returns early when StartEndpoints.session gives no session. Otherwise on() runs the
 * handler under the store's lock, passing the caller's userguid. Lists come from messages(), which
 * filters the data file's messages by user, typeid and an optional status, then sorts them by
 * their sendtime text, newest first. The pinned and notify flags are not in the data file: they
 * live in a map held in memory for the server's life. An entry there is created on first use with
 * istop 0 and isenable 1, and its flags are merged into a copy of each type.
 */
class MessageEndpoints {

    interface Handler {
        void handle(Call call, String userguid) throws IOException;
    }

    static void register(PlatformServer server) {
        Store store = server.store;
        // "userguid/typeid" -> {istop, isenable}; a type starts unpinned with notifications on
        Map<String, JsonObject> settings = new HashMap<>();
        on(server, "listfirstmessageeachtype_v7", (call, user) -> {
            JsonArray infolist = new JsonArray();
            for (JsonElement t : store.data.getAsJsonArray("messagetypes")) {
                String typeid = t.getAsJsonObject().get("typeid").getAsString();
                List<JsonObject> list = messages(store, user, typeid, null);
                if (list.isEmpty()) continue;
                JsonObject info = type(store, settings, user, typeid);
                info.add("title", list.get(0).get("title"));
                info.add("sendtime", list.get(0).get("sendtime"));
                info.addProperty("tips", messages(store, user, typeid, "0").size());
                infolist.add(info);
            }
            call.ok(wrap("infolist", infolist));
        });
        on(server, "listmessagetype_v7", (call, user) -> {
            JsonArray infolist = new JsonArray();
            for (JsonElement t : store.data.getAsJsonArray("messagetypes")) {
                infolist.add(type(store, settings, user, t.getAsJsonObject().get("typeid").getAsString()));
            }
            call.ok(wrap("infolist", infolist));
        });
        on(server, "listmessagebytype_v7", (call, user) -> page(call, messages(store, user, call.field("typeid"), null)));
        on(server, "listallmessagebytype_v7", (call, user) ->
                page(call, messages(store, user, call.field("typeid"), call.field("status"))));
        on(server, "getmessagestatus_v7", (call, user) -> {
            JsonObject message = message(store, user, call.field("messageguid"));
            if (message == null) {
                call.status(200, 0, "消息不存在");
                return;
            }
            JsonObject reply = new JsonObject();
            reply.add("status", message.get("status"));
            call.ok(reply);
        });
        on(server, "setmessagestatus_v7", (call, user) -> {
            JsonObject message = message(store, user, call.field("messageguid"));
            if (message != null) message.addProperty("status", Integer.parseInt(call.field("status")));
            call.ok(new JsonObject());
        });
        on(server, "setmessagestatusbytype_v7", (call, user) -> {
            for (JsonObject message : messages(store, user, call.field("typeid"), null)) {
                message.addProperty("status", Integer.parseInt(call.field("status")));
            }
            call.ok(new JsonObject());
        });
        on(server, "deletemessage_v7", (call, user) -> {
            for (JsonElement guid : call.fields.getAsJsonArray("messageguids")) {
                store.data.getAsJsonArray("messages").remove(message(store, user, guid.getAsString()));
            }
            call.ok(new JsonObject());
        });
        on(server, "deletemessagebytype_v7", (call, user) -> {
            for (JsonObject message : messages(store, user, call.field("typeid"), null)) {
                store.data.getAsJsonArray("messages").remove(message);
            }
            call.ok(new JsonObject());
        });
        on(server, "setmessagetypetop_v7", (call, user) -> {
            setting(settings, user, call.field("typeid")).addProperty("istop", Integer.parseInt(call.field("istop")));
            call.ok(new JsonObject());
        });
        // isnodisturb carries the new isenable value (0 = no notifications)
        on(server, "setmessagetypenodisturb_v7", (call, user) -> {
            setting(settings, user, call.field("typeid")).addProperty("isenable", Integer.parseInt(call.field("isnodisturb")));
            call.ok(new JsonObject());
        });
        on(server, "getmessagetypesetting_v7", (call, user) ->
                call.ok(wrap("info", setting(settings, user, call.field("typeid")).deepCopy())));
        // the push registration id of the caller's device, kept on the user
        on(server, "updateiosdevicenum_v7", (call, user) -> {
            store.find("users", "userguid", user).addProperty("devicenumber", call.field("devicenumber"));
            call.ok(new JsonObject());
        });
    }

    /** Registers a handler that runs for a logged-in caller, under the store's lock. */
    static void on(PlatformServer server, String name, Handler handler) {
        server.on(name, call -> {
            Store.Session s = StartEndpoints.session(server.store, call);
            if (s == null) return;
            synchronized (server.store) {
                handler.handle(call, s.user.getAsJsonObject("info").get("userguid").getAsString());
            }
        });
    }

    /** The user's messages of typeid (all, or those with status), newest first. */
    static List<JsonObject> messages(Store store, String user, String typeid, String status) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : store.data.getAsJsonArray("messages")) {
            JsonObject m = e.getAsJsonObject();
            if (m.get("userguid").getAsString().equals(user) && m.get("typeid").getAsString().equals(typeid)
                    && (status == null || m.get("status").getAsString().equals(status))) list.add(m);
        }
        list.sort((a, b) -> b.get("sendtime").getAsString().compareTo(a.get("sendtime").getAsString()));
        return list;
    }

    private static JsonObject message(Store store, String user, String messageguid) {
        JsonObject m = store.find("messages", "messageguid", messageguid);
        return m != null && m.get("userguid").getAsString().equals(user) ? m : null;
    }

    private static JsonObject setting(Map<String, JsonObject> settings, String user, String typeid) {
        return settings.computeIfAbsent(user + "/" + typeid, k -> {
            JsonObject s = new JsonObject();
            s.addProperty("istop", 0);
            s.addProperty("isenable", 1);
            return s;
        });
    }

    /** typeid, typename and the user's flags of a type. */
    private static JsonObject type(Store store, Map<String, JsonObject> settings, String user, String typeid) {
        JsonObject info = store.find("messagetypes", "typeid", typeid).deepCopy();
        for (Map.Entry<String, JsonElement> e : setting(settings, user, typeid).entrySet()) info.add(e.getKey(), e.getValue());
        return info;
    }

    private static void page(Call call, List<JsonObject> list) throws IOException {
        JsonArray infolist = new JsonArray();
        for (JsonElement e : call.page(list)) infolist.add(new JsonParser().parse(StartEndpoints.resolve(e.toString(), call)));
        call.ok(wrap("infolist", infolist));
    }

    private static JsonObject wrap(String name, JsonElement value) {
        JsonObject reply = new JsonObject();
        reply.add(name, value);
        return reply;
    }
}
