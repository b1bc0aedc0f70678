/*
 * The handwriting revision server of the replacement platform server: one endpoint, server.do
 * (the client's revision URL is http://127.0.0.1:PORT/rest/WebAppServer/server.do), taking form
 * posts with a COMMAND. It keeps the documents and the revisions it was sent and hands them back;
 * replies are plain text, failures start with "error".
 */
package platformserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

class RevisionEndpoints {

    /** One saved revision, as SAVESVGSIGNATURE sent it. */
    private static class Revision {
        String id, doc, field, signer, value, image, pageNo, bounds, remark, extra, time;
    }

    private final Map<String, JsonObject> docs = new LinkedHashMap<>();
    private final List<Revision> revisions = new ArrayList<>();
    private int nextId = 1;

    static void register(PlatformServer server) {
        RevisionEndpoints revisions = new RevisionEndpoints();
        server.on("server.do", call -> {
            String reply;
            synchronized (revisions) {
                reply = revisions.command(call);
            }
            call.send(200, "text/plain;charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
        });
    }

    private String command(Call call) throws IOException {
        String doc = call.field("DOCUMENTID");
        switch (call.field("COMMAND")) {
            case "SAVEDOC": {
                if (doc.isEmpty()) return "error:no document id";
                JsonObject d = new JsonObject();
                d.addProperty("area", call.field("AREANAME"));
                d.addProperty("type", call.field("DOCTYPE").isEmpty() ? "1" : call.field("DOCTYPE"));
                d.addProperty("time", call.field("REVISIONTIME"));
                docs.put(doc, d);
                return "ok";
            }
            case "DOCLIST": {
                StringBuilder sb = new StringBuilder();
                for (Map.Entry<String, JsonObject> e : docs.entrySet()) {
                    JsonObject d = e.getValue();
                    long count = revisions.stream().filter(r -> r.doc.equals(e.getKey())).count();
                    sb.append(e.getKey()).append("\r\n").append(d.get("area").getAsString()).append("\r\n")
                            .append(d.get("type").getAsString()).append("\r\n").append(d.get("time").getAsString())
                            .append("\r\n").append(count).append("\r\n");
                }
                return sb.toString();
            }
            case "SAVESVGSIGNATURE": {
                if (call.field("FIELDNAME").isEmpty() || call.field("FIELDVALUE").isEmpty() && call.field("IMAGE").isEmpty()) {
                    return "error:no field or revision";
                }
                Revision r = new Revision();
                r.id = String.valueOf(nextId++);
                r.doc = doc;
                r.field = call.field("FIELDNAME");
                r.signer = call.field("SIGNER").isEmpty() ? call.field("SIGNERNAME") : call.field("SIGNER");
                r.value = call.field("FIELDVALUE");
                r.image = call.field("IMAGE");
                r.pageNo = call.field("PAGENO");
                r.bounds = call.field("BOUNDS");
                r.remark = call.field("REMARK");
                r.extra = call.field("EXTRADATA");
                r.time = call.field("REVISIONTIME");
                revisions.add(r);
                return r.id;
            }
            case "GETSIGNATURELIST": {
                String field = call.field("RECORDID").isEmpty() ? call.field("AREANAME") : call.field("RECORDID");
                List<String> ids = new ArrayList<>();
                for (Revision r : find(r -> r.field.equals(field) && (doc.isEmpty() || r.doc.equals(doc)))) ids.add(r.id);
                return String.join(",", ids);
            }
            case "LOADSIGNATUREBYIDLIST": {
                List<String> values = new ArrayList<>();
                List<String> images = new ArrayList<>();
                for (String id : call.field("SIGNATUREIDS").split(";")) {
                    Revision r = byId(id);
                    if (r == null) return "error:no signature " + id;
                    values.add(r.value);
                    images.add(r.image);
                }
                return String.join(";", values) + "," + String.join(";", images);
            }
            case "LOADSIGNATUREBYID": {
                Revision r = byId(call.field("TEMPNAME"));
                if (r == null) return "error";
                JsonObject o = new JsonObject();
                o.addProperty("FIELDVALUE", r.image);
                o.addProperty("SCALE", "1");
                o.addProperty("FIELDTEXT", r.remark);
                o.addProperty("DATETIME", r.time);
                o.addProperty("USERNAME", r.signer);
                JsonArray a = new JsonArray();
                a.add(o);
                JsonObject reply = new JsonObject();
                reply.add("LOADSIGNATUREBYID", a);
                return reply.toString();
            }
            case "SIGNATUREINFO": {
                Map<String, List<String>> signers = new LinkedHashMap<>();
                for (Revision r : find(r -> r.doc.equals(doc))) signers.computeIfAbsent(r.field, k -> new ArrayList<>()).add(r.signer);
                StringBuilder sb = new StringBuilder();
                for (Map.Entry<String, List<String>> e : signers.entrySet()) {
                    sb.append(e.getKey()).append("\r\n").append(String.join(" ", e.getValue())).append("\r\n");
                }
                return sb.toString();
            }
            case "LOADSIGNATURE": {
                // a properties text in GBK, Base64: UserList=a,b and each user's image
                String field = call.field("PARAM");
                List<Revision> found = find(r -> r.field.equals(field) && (doc.isEmpty() || r.doc.equals(doc)));
                if (found.isEmpty()) return "error:no signature in " + field;
                Charset gbk = Charset.forName("GBK");
                StringBuilder users = new StringBuilder("UserList=");
                StringBuilder images = new StringBuilder();
                for (Revision r : found) {
                    String key = new String(r.signer.getBytes(gbk), StandardCharsets.ISO_8859_1);
                    users.append(escape(key)).append(',');
                    images.append(escape(key)).append('=').append(r.image).append('\n');
                }
                String text = users.append('\n').append(images).toString();
                return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.ISO_8859_1));
            }
            case "DELSIGNATURE": {
                String revisionDoc = call.field("REVISIONDOCID");
                boolean removed = revisions.removeIf(r -> r.doc.equals(revisionDoc) && r.field.equals(call.field("FIELDNAME"))
                        && r.signer.equals(call.field("USERID")));
                return removed ? "ok" : "error:no such signature";
            }
            default:
                return "error:unknown command " + call.field("COMMAND");
        }
    }

    private List<Revision> find(Predicate<Revision> test) {
        List<Revision> found = new ArrayList<>();
        for (Revision r : revisions) if (test.test(r)) found.add(r);
        return found;
    }

    private Revision byId(String id) {
        for (Revision r : revisions) if (r.id.equals(id)) return r;
        return null;
    }

    private static String escape(String key) {
        return key.replace("\\", "\\\\").replace(" ", "\\ ").replace("=", "\\=").replace(":", "\\:");
    }
}
