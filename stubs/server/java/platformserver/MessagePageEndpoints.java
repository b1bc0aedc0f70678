/*
 * The page a pushed message opens (its pushinfo url) on the replacement platform server: GET
 * messagepage?messageguid=… shows the message's title and content and marks the message read, as
 * the message server does when its page is opened.
 */
package platformserver;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

class MessagePageEndpoints {

    static void register(PlatformServer server) {
        server.on("messagepage", call -> {
            JsonObject message;
            synchronized (server.store) {
                message = server.store.find("messages", "messageguid", call.field("messageguid"));
                if (message != null) message.addProperty("status", 1);
            }
            if (message == null) {
                call.status(404, 0, "消息不存在");
                return;
            }
            String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(message, "title")
                    + "</title></head><body><h3>" + escape(message, "title") + "</h3><p>" + escape(message, "content")
                    + "</p></body></html>";
            call.send(200, "text/html;charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        });
    }

    private static String escape(JsonObject message, String field) {
        return message.get(field).getAsString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
