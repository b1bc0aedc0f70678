/*
 * The voice assistant's webhook beside the platform server (/webhooks/rest/webhook): a JSON body
 * {sender, message} gets {recipient_id, text}. A message holding a command's words from the data
 * file's "voice" commands gets that command as ModuleData JSON in text, any other the reply "unknown".
 */
package platformserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class VoiceEndpoints {
    /** Path prefix of the webhook, beside the platform URL. */
    static final String WEBHOOK = "/webhooks/";

    static void register(PlatformServer server) {
        Store store = server.store;
        server.on("webhook", call -> {
            String message = call.field("message");
            JsonObject voice = store.data.getAsJsonObject("voice");
            String text = voice.get("unknown").getAsString().replace("{message}", message);
            for (JsonElement e : voice.getAsJsonArray("commands")) {
                JsonObject command = e.getAsJsonObject();
                for (JsonElement word : command.getAsJsonArray("words")) {
                    if (!message.isEmpty() && message.toLowerCase().contains(word.getAsString())) {
                        text = command.getAsJsonObject("reply").toString();
                    }
                }
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("recipient_id", call.field("sender"));
            reply.addProperty("text", text);
            call.send(200, "application/json;charset=utf-8", reply.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        });
    }
}
