/*
 * Workflow to-do endpoints of the replacement platform server (the signing plug-in's Rest_Api): a
 * to-do item's base data, its operation buttons and attachments, the user's opinion templates, the
 * item lock that opening takes and leaving releases, attachment upload, and the download of the
 * item's document and attachments. Items, their attachments and the opinion templates are in the
 * data file ("todos", "opinions"); the user is the one of the bearer token.
 */
package platformserver;

import static platformserver.MessageEndpoints.on;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

class SignatureEndpoints {

    static void register(PlatformServer server) {
        Store store = server.store;
        on(server, "handledetail_base_v7", (call, user) -> {
            JsonObject todo = todo(store, call, user);
            if (todo == null) return;
            todo.addProperty("lockedby", user);
            JsonObject reply = todo.getAsJsonObject("detail").deepCopy();
            JsonObject workflow = reply.getAsJsonObject("workflowinfo");
            workflow.addProperty("formshowurl", StartEndpoints.resolve(workflow.get("formshowurl").getAsString(), call));
            for (String key : new String[]{"aipdownloadurl", "pdfdownloadurl"}) {
                String file = workflow.get(key).getAsString();
                workflow.addProperty(key, file.isEmpty() ? "" : call.base() + "handledownload?file=" + file);
            }
            JsonObject wait = new JsonObject();
            wait.add("processversioninstanceguid", todo.get("pviguid"));
            wait.add("messageitemguid", todo.get("messageitemguid"));
            wait.add("title", todo.get("title"));
            wait.add("fromdispname", todo.get("fromdispname"));
            wait.add("generatedate", todo.get("generatedate"));
            reply.add("waithandleinfo", wait);
            call.ok(reply);
        });
        on(server, "handledetail_operationlist_v7", (call, user) -> {
            JsonObject todo = todo(store, call, user);
            if (todo != null) call.ok(wrap("infolist", todo.get("operations")));
        });
        on(server, "handledetail_materialllist_v7", (call, user) -> {
            JsonObject todo = todo(store, call, user);
            if (todo == null) return;
            JsonArray infolist = new JsonArray();
            for (JsonElement e : todo.getAsJsonArray("materials")) {
                JsonObject m = e.getAsJsonObject().deepCopy();
                String file = m.remove("file").getAsString();
                String url = call.base() + "handledownload?file=" + file;
                m.addProperty("materiallength", "" + file(file).length);
                m.addProperty("downloadurl", url);
                m.addProperty("previewurl", url + "&attachguid=" + m.get("attachguid").getAsString());
                infolist.add(m);
            }
            call.ok(wrap("infolist", infolist));
        });
        on(server, "handle_unlock_v7", (call, user) -> {
            JsonObject todo = todo(store, call, user);
            if (todo != null) {
                todo.remove("lockedby");
                call.ok(new JsonObject());
            }
        });
        on(server, "opinion_getuseropinion_v7", (call, user) -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : store.data.getAsJsonArray("opinions")) {
                if (e.getAsJsonObject().get("userguid").getAsString().equals(user)) list.add(e);
            }
            call.ok(wrap("opinionlist", list));
        });
        on(server, "opinion_addmyopinion_v7", (call, user) -> {
            JsonObject opinion = new JsonObject();
            opinion.addProperty("opinionguid", UUID.randomUUID().toString());
            opinion.addProperty("opiniontext", call.field("opiniontext"));
            opinion.addProperty("userguid", user);
            store.data.getAsJsonArray("opinions").add(opinion);
            call.ok(wrap("opinionguid", opinion.get("opinionguid")));
        });
        on(server, "opinion_deleteopinion_v7", (call, user) -> {
            JsonObject opinion = store.find("opinions", "opinionguid", call.field("opinionguid"));
            if (opinion == null || !opinion.get("userguid").getAsString().equals(user)) {
                call.status(200, 0, "意见不存在");
                return;
            }
            store.data.getAsJsonArray("opinions").remove(opinion);
            call.ok(new JsonObject());
        });
        // multipart: the file, with attachfilename and clientguid (the item's pviguid) in the query
        on(server, "uploadattach_v7", (call, user) -> {
            JsonObject todo = store.find("todos", "pviguid", call.field("clientguid"));
            if (todo == null || call.files.isEmpty()) {
                call.status(200, 0, "附件上传失败");
                return;
            }
            JsonObject attach = new JsonObject();
            attach.addProperty("attachguid", UUID.randomUUID().toString());
            attach.addProperty("attachfilename", call.field("attachfilename"));
            attach.addProperty("length", call.files.values().iterator().next());
            attach.addProperty("clienttag", call.field("clienttag"));
            todo.getAsJsonArray("uploads").add(attach);
            call.ok(wrap("attachguid", attach.get("attachguid")));
        });
        // GET ?file=…
        server.on("handledownload", call -> {
            if (StartEndpoints.session(store, call) == null) return;
            byte[] body = file(call.field("file"));
            if (body == null) call.status(404, 0, "文件不存在");
            else call.send(200, "application/octet-stream", body);
        });
    }

    /** A document of platformserver/todofiles/, null when there is none. */
    private static byte[] file(String name) throws IOException {
        InputStream in = name.contains("/") ? null : SignatureEndpoints.class.getResourceAsStream("todofiles/" + name);
        if (in == null) return null;
        try (InputStream body = in) {
            return Call.readAll(body);
        }
    }

    /** The caller's item named by messageitemguid (or pviguid); replies a failure and gives null when there is none. */
    private static JsonObject todo(Store store, Call call, String user) throws IOException {
        String guid = call.field("messageitemguid");
        JsonObject todo = guid.isEmpty() ? store.find("todos", "pviguid", call.field("pviguid")) : store.find("todos", "messageitemguid", guid);
        if (todo == null || !todo.get("userguid").getAsString().equals(user)) {
            call.status(200, 0, "待办不存在");
            return null;
        }
        return todo;
    }

    private static JsonObject wrap(String name, JsonElement value) {
        JsonObject reply = new JsonObject();
        reply.add(name, value);
        return reply;
    }
}
