/*
 * The push side of the replacement platform server. sendmessage (userguid, typeid, title, content)
 * stores a new unread message and publishes it on the broker to the user's topic
 * "topic-common-message-" + userguid, as the push server does. GET messagepage?messageguid=… is the
 * page such a message opens (its pushinfo url): the message's title and content; opening it marks
 * the message read, as the message server does.
 */
package platformserver;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

class MessagePageEndpoints {

    static void register(PlatformServer server) {
        server.on("sendmessage", call -> {
            JsonObject type = server.store.find("messagetypes", "typeid", call.field("typeid"));
            if (type == null || server.store.find("users", "userguid", call.field("userguid")) == null) {
                call.status(200, 0, "用户或消息类型不存在");
                return;
            }
            JsonObject message = new JsonObject();
            message.addProperty("messageguid", UUID.randomUUID().toString());
            for (String field : new String[]{"userguid", "typeid", "title", "content"}) message.addProperty(field, call.field(field));
            message.addProperty("sendtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            message.addProperty("status", 0);
            synchronized (server.store) {
                server.store.data.getAsJsonArray("messages").add(message);
            }
            JsonObject push = message.deepCopy();
            push.add("typename", type.get("typename"));
            try {
                if (!PushBroker.publish("topic-common-message-" + call.field("userguid"), push.toString())) {
                    call.status(200, 0, "推送服务未启动");
                    return;
                }
            } catch (Exception e) {
                call.status(200, 0, "推送失败: " + e.getMessage());
                return;
            }
            call.ok(message);
        });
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
