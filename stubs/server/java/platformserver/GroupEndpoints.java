/*
 * Custom contact groups of the replacement platform server: each logged-in user's own groups
 * (groupguid, groupname) with their members, kept in memory while the server runs. A member is a
 * user of the data file, listed by userguid as objectguid and by displayname as objectname.
 */
package platformserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.util.UUID;

class GroupEndpoints {

    interface Handler {
        void handle(Call call, JsonArray groups) throws IOException;
    }

    static void register(PlatformServer server) {
        Store store = server.store;
        JsonObject byUser = new JsonObject();
        on(server, byUser, "getcustomgrouplist", (call, groups) -> {
            JsonArray infolist = new JsonArray();
            for (JsonElement e : groups) {
                JsonObject group = e.getAsJsonObject().deepCopy();
                JsonArray members = new JsonArray();
                for (JsonElement guid : group.remove("members").getAsJsonArray()) {
                    JsonObject user = store.find("users", "userguid", guid.getAsString());
                    if (user == null) continue;
                    JsonObject member = new JsonObject();
                    member.add("objectguid", guid);
                    member.add("objectname", user.getAsJsonObject("info").get("displayname"));
                    members.add(member);
                }
                group.add("memberlist", members);
                infolist.add(group);
            }
            JsonObject reply = new JsonObject();
            reply.add("infolist", infolist);
            call.ok(reply);
        });
        on(server, byUser, "addcustomgroup", (call, groups) -> {
            JsonObject group = new JsonObject();
            group.addProperty("groupguid", UUID.randomUUID().toString());
            group.addProperty("groupname", call.field("groupname"));
            group.add("members", new JsonArray());
            groups.add(group);
            call.ok(group);
        });
        on(server, byUser, "renamecustomgroup", (call, groups) -> {
            JsonObject group = group(call, groups);
            if (group != null) {
                group.addProperty("groupname", call.field("groupname"));
                call.ok(new JsonObject());
            }
        });
        on(server, byUser, "deletecustomgroup", (call, groups) -> {
            JsonObject group = group(call, groups);
            if (group != null) {
                groups.remove(group);
                call.ok(new JsonObject());
            }
        });
        // userguids: the users to add, each followed by ";"
        on(server, byUser, "addcustomgroupmember", (call, groups) -> {
            JsonObject group = group(call, groups);
            if (group == null) return;
            JsonArray members = group.getAsJsonArray("members");
            for (String guid : call.field("userguids").split(";")) {
                if (!guid.isEmpty() && store.find("users", "userguid", guid) != null && !members.contains(new JsonPrimitive(guid))) {
                    members.add(guid);
                }
            }
            call.ok(new JsonObject());
        });
        on(server, byUser, "deletecustomgroupmember", (call, groups) -> {
            JsonObject group = group(call, groups);
            if (group != null) {
                group.getAsJsonArray("members").remove(new JsonPrimitive(call.field("userguid")));
                call.ok(new JsonObject());
            }
        });
    }

    /** The group named by the request's groupguid; answers "分组不存在" when there is none. */
    private static JsonObject group(Call call, JsonArray groups) throws IOException {
        for (JsonElement e : groups) {
            if (e.getAsJsonObject().get("groupguid").getAsString().equals(call.field("groupguid"))) return e.getAsJsonObject();
        }
        call.status(200, 0, "分组不存在");
        return null;
    }

    /** Registers a handler that runs for a logged-in caller on that caller's groups, under the store's lock. */
    private static void on(PlatformServer server, JsonObject byUser, String name, Handler handler) {
        server.on(name, call -> {
            Store.Session s = StartEndpoints.session(server.store, call);
            if (s == null) return;
            String user = s.user.getAsJsonObject("info").get("userguid").getAsString();
            synchronized (server.store) {
                if (!byUser.has(user)) byUser.add(user, new JsonArray());
                handler.handle(call, byUser.getAsJsonArray(user));
            }
        });
    }
}
