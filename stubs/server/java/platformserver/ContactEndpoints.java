/*
 * Contact endpoints of the replacement platform server (the contact plug-in's ContactApi): the
 * organisation of the data file ("organization": units with parentouguid, "" for the top units,
 * and the users' second units) over the users of "users" (info.ouguid is a user's current unit),
 * the logged-in user's info, detail and department switch. Every request needs a login.
 */
package platformserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class ContactEndpoints {

    interface Handler {
        void handle(Call call, JsonObject me) throws IOException;
    }

    /** The fields of a user in lists and details. */
    private static final String[] USER_FIELDS = {"userguid", "loginid", "displayname", "ouguid", "mobile", "sequenceid", "photourl"};

    static void register(PlatformServer server) {
        Store store = server.store;
        JsonObject org = store.data.getAsJsonObject("organization");
        JsonArray ous = org.getAsJsonArray("ous");
        JsonArray seconds = org.getAsJsonArray("secondous");
        on(server, "getuserinfo", (call, me) -> call.ok(me.getAsJsonObject("info")));
        on(server, "getaccountinfo", (call, me) -> call.ok(detail(store, me)));
        on(server, "getcontactdetailinfo", (call, me) -> {
            JsonObject user = call.field("userguid").isEmpty()
                    ? store.find("users", "sequenceid", call.field("sequenceid"))
                    : store.find("users", "userguid", call.field("userguid"));
            if (user == null) call.status(200, 0, "用户不存在");
            else call.ok(detail(store, user));
        });
        on(server, "getouanduserlist", (call, me) -> {
            String ouguid = call.field("ouguid");
            JsonArray oulist = new JsonArray();
            for (JsonElement ou : ous) {
                if (ou.getAsJsonObject().get("parentouguid").getAsString().equals(ouguid)) oulist.add(ou);
            }
            JsonArray userlist = new JsonArray();
            for (JsonElement u : store.data.getAsJsonArray("users")) {
                if (units(store, u.getAsJsonObject()).contains(ouguid)) userlist.add(row(store, u.getAsJsonObject()));
            }
            JsonObject reply = new JsonObject();
            reply.add("oulist", oulist);
            reply.add("userlist", userlist);
            call.ok(reply);
        });
        on(server, "getparentoulist", (call, me) -> {
            JsonArray infolist = new JsonArray();
            for (JsonObject ou = ou(store, call.field("ouguid")); ou != null; ou = ou(store, ou.get("parentouguid").getAsString())) {
                infolist.add(ou);
            }
            call.ok(wrap("infolist", infolist));
        });
        on(server, "getouinfo", (call, me) -> {
            JsonObject ou = ou(store, call.field("ouguid"));
            if (ou == null) {
                call.status(200, 0, "部门不存在");
                return;
            }
            JsonObject reply = ou.deepCopy();
            reply.addProperty("fullouname", fullName(store, ou));
            call.ok(reply);
        });
        on(server, "searchcontactswithkeyword", (call, me) -> {
            String keyword = call.field("keyword");
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement u : store.data.getAsJsonArray("users")) {
                JsonObject info = u.getAsJsonObject().getAsJsonObject("info");
                for (String field : new String[]{"displayname", "loginid", "mobile"}) {
                    if (info.get(field).getAsString().contains(keyword)) {
                        found.add(row(store, u.getAsJsonObject()));
                        break;
                    }
                }
            }
            call.ok(wrap("infolist", call.page(found)));
        });
        on(server, "getuserinfolist", (call, me) -> {
            List<String> ids = Arrays.asList(call.field("sequenceid").split(";"));
            JsonArray infolist = new JsonArray();
            for (JsonElement u : store.data.getAsJsonArray("users")) {
                String id = u.getAsJsonObject().getAsJsonObject("info").get("sequenceid").getAsString();
                if (!id.isEmpty() && ids.contains(id)) infolist.add(row(store, u.getAsJsonObject()));
            }
            call.ok(wrap("infolist", infolist));
        });
        on(server, "editpersonalinfo", (call, me) -> {
            me.getAsJsonObject("info").addProperty(call.field("key"), call.field("value"));
            call.ok(new JsonObject());
        });
        on(server, "synorganization", (call, me) -> {
            JsonArray userlist = new JsonArray();
            for (JsonElement u : store.data.getAsJsonArray("users")) userlist.add(row(store, u.getAsJsonObject()));
            JsonObject reply = new JsonObject();
            reply.add("oulist", ous);
            reply.add("userlist", userlist);
            reply.add("secondoulist", seconds);
            call.ok(reply);
        });
        on(server, "getsecondoulist", (call, me) -> {
            JsonArray list = new JsonArray();
            for (String ouguid : units(store, me)) {
                JsonObject entry = new JsonObject();
                entry.addProperty("ouguid", ouguid);
                entry.addProperty("ouname", ou(store, ouguid).get("ouname").getAsString());
                entry.add("userguid", me.getAsJsonObject("info").get("userguid"));
                list.add(entry);
            }
            JsonObject reply = wrap("secondoulist", list);
            reply.addProperty("isMultiAccountMode", "0");
            call.ok(reply);
        });
        // The chosen second unit becomes the user's unit and the unit left becomes a second one.
        on(server, "changesecondou", (call, me) -> {
            JsonObject info = me.getAsJsonObject("info");
            for (JsonElement e : seconds) {
                JsonObject second = e.getAsJsonObject();
                if (second.get("userguid").equals(info.get("userguid")) && second.get("ouguid").getAsString().equals(call.field("ouguid"))) {
                    second.add("ouguid", info.get("ouguid"));
                    info.addProperty("ouguid", call.field("ouguid"));
                    info.add("ouname", ou(store, call.field("ouguid")).get("ouname"));
                    call.ok(new JsonObject());
                    return;
                }
            }
            call.status(200, 0, "部门不存在");
        });
    }

    private static void on(PlatformServer server, String name, Handler handler) {
        server.on(name, call -> {
            Store.Session s = StartEndpoints.session(server.store, call);
            if (s != null) handler.handle(call, s.user);
        });
    }

    private static JsonObject ou(Store store, String ouguid) {
        for (JsonElement e : store.data.getAsJsonObject("organization").getAsJsonArray("ous")) {
            if (e.getAsJsonObject().get("ouguid").getAsString().equals(ouguid)) return e.getAsJsonObject();
        }
        return null;
    }

    /** The unit names from the top unit down, joined by "/". */
    private static String fullName(Store store, JsonObject ou) {
        JsonObject parent = ou(store, ou.get("parentouguid").getAsString());
        String name = ou.get("ouname").getAsString();
        return parent == null ? name : fullName(store, parent) + "/" + name;
    }

    /** The user's units: the current one first, then the second ones. */
    private static List<String> units(Store store, JsonObject user) {
        JsonObject info = user.getAsJsonObject("info");
        List<String> units = new ArrayList<>();
        units.add(info.get("ouguid").getAsString());
        for (JsonElement e : store.data.getAsJsonObject("organization").getAsJsonArray("secondous")) {
            if (e.getAsJsonObject().get("userguid").equals(info.get("userguid"))) units.add(e.getAsJsonObject().get("ouguid").getAsString());
        }
        return units;
    }

    private static JsonObject row(Store store, JsonObject user) {
        JsonObject info = user.getAsJsonObject("info");
        JsonObject row = new JsonObject();
        for (String field : USER_FIELDS) row.add(field, info.get(field));
        row.add("ouname", ou(store, info.get("ouguid").getAsString()).get("ouname"));
        return row;
    }

    /** A user's row with the user's second units as secondoulist [{ouguid, ouname}]. */
    private static JsonObject detail(Store store, JsonObject user) {
        JsonObject detail = row(store, user);
        JsonArray list = new JsonArray();
        List<String> units = units(store, user);
        for (String ouguid : units.subList(1, units.size())) {
            JsonObject ou = new JsonObject();
            ou.addProperty("ouguid", ouguid);
            ou.add("ouname", ou(store, ouguid).get("ouname"));
            list.add(ou);
        }
        detail.add("secondoulist", list);
        return detail;
    }

    private static JsonObject wrap(String name, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(name, value);
        return o;
    }
}
