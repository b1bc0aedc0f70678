/*
 * Attachment endpoints of the replacement platform server: the file of an attachment in the data
 * file's "attachments" (whole or a byte range, as a download client resumes), its preview URL and
 * the preview page that URL shows.
 */
package platformserver;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class AttachEndpoints {
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

    static void register(PlatformServer server) {
        Store store = server.store;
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
        // {attachguid}: the page that shows the attachment
        server.on("getpreviewurl_v7", call -> {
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

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
