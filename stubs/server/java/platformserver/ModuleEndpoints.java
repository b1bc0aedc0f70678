/*
 * Workbench endpoints of the replacement platform server: the module list of the data file
 * ("modules": each with its params, type "1" on the workbench, isfav "1" also a shortcut) and the
 * web pages that modules and cards open, files of platformserver/h5/ on the class path. The card
 * list itself comes with the app params (commonparams "card").
 */
package platformserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

class ModuleEndpoints {

    static void register(PlatformServer server) {
        Store store = server.store;
        // params appguid, platform; "{base}" in the data is the server's platform URL
        server.on("getmodulelist", call -> {
            if (StartEndpoints.session(store, call) == null) return;
            JsonObject reply = new JsonObject();
            reply.add("infolist", new JsonParser().parse(StartEndpoints.resolve(store.data.get("modules").toString(), call)));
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
