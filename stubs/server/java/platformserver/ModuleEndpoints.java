/*
 * Workbench endpoints of the replacement platform server: the module list of the data file
 * ("modules": each with its params, both entrances h5-enter and android-enter among them, empty
 * where unused, as the voice assistant's matching reads them; type "1" on the workbench, isfav "1" also a shortcut, an
 * optional platform it is only for, and the message type whose unread count is its tips) and the
 * web pages that modules and cards open, files of platformserver/h5/ on the class path. The card
 * list itself comes with the app params (commonparams "card").
 */
package platformserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

class ModuleEndpoints {

    static void register(PlatformServer server) {
        Store store = server.store;
        // params appguid (empty: the data file's app), platform (empty: all); "{base}" in the data
        // is the server's platform URL
        server.on("getmodulelist", call -> {
            Store.Session s = StartEndpoints.session(store, call);
            if (s == null || !StartEndpoints.knownApp(store, call)) return;
            String platform = call.field("platform");
            String user = s.user.getAsJsonObject("info").get("userguid").getAsString();
            JsonArray infolist = new JsonArray();
            synchronized (store) {
                for (JsonElement e : new JsonParser().parse(StartEndpoints.resolve(store.data.get("modules").toString(), call)).getAsJsonArray()) {
                    JsonObject module = e.getAsJsonObject();
                    if (!platform.isEmpty() && module.has("platform") && !platform.equalsIgnoreCase(module.get("platform").getAsString())) continue;
                    module.addProperty("tips", module.has("messagetype")
                            ? MessageEndpoints.messages(store, user, module.get("messagetype").getAsString(), "0").size() : 0);
                    infolist.add(module);
                }
            }
            JsonObject reply = new JsonObject();
            reply.add("infolist", infolist);
            call.ok(reply);
        });
        // GET ?name=…: a page of platformserver/h5/
        server.on("h5page", call -> {
            URL page = ModuleEndpoints.class.getResource("h5/" + call.field("name"));
            if (page == null) {
                call.status(404, 0, "no page: " + call.field("name"));
                return;
            }
            try (InputStream in = page.openStream()) {
                call.send(200, "text/html;charset=utf-8", Call.readAll(in));
            }
        });
    }
}
