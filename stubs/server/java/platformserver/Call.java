/*
 * One request to the replacement platform server and its reply: the request's fields (query, form
 * or multipart fields, the members of a JSON body and of the JSON form field "params", that one
 * SM2-decrypted with the server's key when the client encrypted it), its bearer token and the
 * envelope {status:{code,text},custom} that the client reads.
 */
package platformserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Call {
    private static final Pattern PART_NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");

    final HttpExchange exchange;
    /** Every field by name; the members of "params" sit beside the plain fields. */
    final JsonObject fields = new JsonObject();
    /** Byte counts of the uploaded files of a multipart request, by part name. */
    final Map<String, Integer> files = new HashMap<>();
    /** The uploaded files' bytes, by part name. */
    final Map<String, byte[]> fileBytes = new HashMap<>();

    Call(HttpExchange exchange, Store store) throws IOException {
        this.exchange = exchange;
        addPairs(exchange.getRequestURI().getRawQuery());
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        byte[] body = readAll(exchange.getRequestBody());
        if (type.startsWith("application/x-www-form-urlencoded")) {
            addPairs(new String(body, StandardCharsets.UTF_8));
        } else if (type.startsWith("multipart/form-data")) {
            addParts(new String(body, StandardCharsets.ISO_8859_1), type.substring(type.indexOf("boundary=") + 9));
        } else if (type.startsWith("application/json")) {
            JsonElement json = new JsonParser().parse(new String(body, StandardCharsets.UTF_8));
            if (json.isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) fields.add(e.getKey(), e.getValue());
            }
        }
        if (fields.has("params")) {
            String text = fields.get("params").getAsString();
            // encrypted params are hex, mode 1 (C1C3C2) for getappparams and 0 (C1C2C3) else
            if (text.matches("[0-9a-fA-F]{2,}")) {
                text = store.decrypt(text, exchange.getRequestURI().getPath().toLowerCase().contains("getappparams") ? 1 : 0);
            }
            JsonElement params = new JsonParser().parse(text);
            if (params.isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : params.getAsJsonObject().entrySet()) fields.add(e.getKey(), e.getValue());
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private void addPairs(String encoded) throws IOException {
        if (encoded == null || encoded.isEmpty()) return;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            fields.addProperty(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private void addParts(String body, String boundary) {
        for (String part : body.split(Pattern.quote("--" + boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            Matcher name = PART_NAME.matcher(head);
            if (!name.find()) continue;
            String value = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
            if (head.contains("filename=")) {
                files.put(name.group(1), value.length());
                fileBytes.put(name.group(1), value.getBytes(StandardCharsets.ISO_8859_1));
            }
            else fields.addProperty(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }

    /** A field as text, "" when absent. */
    String field(String name) {
        JsonElement e = fields.get(name);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** Page currentpageindex (from 1) of pagesize rows; a page before the first is empty. */
    JsonArray page(List<JsonObject> rows) {
        int size = Integer.parseInt(field("pagesize"));
        int from = (Integer.parseInt(field("currentpageindex")) - 1) * size;
        JsonArray page = new JsonArray();
        for (int i = Math.max(0, from); i < Math.min(rows.size(), from + size); i++) page.add(rows.get(i));
        return page;
    }

    /** The access token of the "Authorization: Bearer …" header, "" without one. */
    String bearer() {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        return auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7) ? auth.substring(7).trim() : "";
    }

    /** The server's address as the client wrote it (the Host header), e.g. http://127.0.0.1:PORT/ */
    String root() {
        String host = exchange.getRequestHeaders().getFirst("Host");
        return "http://" + (host != null ? host : "127.0.0.1:" + exchange.getLocalAddress().getPort()) + "/";
    }

    /** The platform URL as the client reaches it: root() + "rest/". */
    String base() {
        return root() + PlatformServer.PREFIX.substring(1);
    }

    /** Success: status code 1 with the given custom part. */
    void ok(JsonElement custom) throws IOException {
        reply(200, 1, "", custom);
    }

    /** A failure envelope with an empty custom part. */
    void status(int httpCode, int code, String text) throws IOException {
        reply(httpCode, code, text, new JsonObject());
    }

    private void reply(int httpCode, int code, String text, JsonElement custom) throws IOException {
        JsonObject status = new JsonObject();
        status.addProperty("code", code);
        status.addProperty("text", text);
        JsonObject body = new JsonObject();
        body.add("status", status);
        body.add("custom", custom);
        send(httpCode, "application/json;charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A HEAD request gets the headers alone (with the body's length). An error closes the
     * connection, so a client that leaves its body unread doesn't read it as its next reply.
     */
    void send(int httpCode, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        if (httpCode >= 400) {
            exchange.getResponseHeaders().set("Connection", "close");
        }
        exchange.sendResponseHeaders(httpCode, body.length == 0 ? -1 : body.length);
        if (!"HEAD".equals(exchange.getRequestMethod())) {
            exchange.getResponseBody().write(body);
        }
    }
}
