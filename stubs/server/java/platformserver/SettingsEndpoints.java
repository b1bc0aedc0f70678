/*
 * Endpoints of the mine tab's pages: the gesture password (set, verify with a count of tries left,
 * delete), feedback and the user's head picture.
 */
package platformserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

class SettingsEndpoints {
    /** Wrong gestures in a row after which the client must log in again. */
    static final int GESTURE_TRIES = 5;

    static void register(PlatformServer server) {
        Store store = server.store;
        Map<String, byte[]> pictures = new HashMap<>();
        Map<String, String> pictureTypes = new HashMap<>();
        // {gesturepassword}: stores the caller's gesture and turns the gesture lock on.
        server.on("uploadgesturepassword", call -> {
            Store.Session s = StartEndpoints.session(store, call);
            if (s == null) return;
            String gesture = call.field("gesturepassword");
            if (gesture.isEmpty()) {
                call.status(200, 0, "手势密码不能为空");
                return;
            }
            synchronized (store) {
                s.user.addProperty("gesture", gesture);
                s.user.addProperty("gesturepassword", true);
                s.user.remove("gesturefails");
            }
            call.ok(new JsonObject());
        });
        // {gesturepassword}: calibratesuccess 1 or 0, failcode = tries left, message on a miss.
        server.on("checkgesturepassword", call -> {
            Store.Session s = StartEndpoints.session(store, call);
            if (s == null) return;
            JsonObject reply = new JsonObject();
            synchronized (store) {
                JsonObject user = s.user;
                boolean match = user.has("gesture") && user.get("gesture").getAsString().equals(call.field("gesturepassword"));
                int fails = match ? 0 : (user.has("gesturefails") ? user.get("gesturefails").getAsInt() : 0) + 1;
                user.addProperty("gesturefails", fails);
                int left = Math.max(GESTURE_TRIES - fails, 0);
                reply.addProperty("calibratesuccess", match ? 1 : 0);
                reply.addProperty("failcode", left);
                if (!match) {
                    reply.addProperty("message", left > 0 ? "手势密码错误，还可以再输入" + left + "次" : "手势密码错误次数过多，请重新登录");
                }
            }
            call.ok(reply);
        });
        // {}: removes the caller's gesture and turns the gesture lock off.
        server.on("deletegesturepassword", call -> {
            Store.Session s = StartEndpoints.session(store, call);
            if (s == null) return;
            synchronized (store) {
                s.user.remove("gesture");
                s.user.remove("gesturefails");
                s.user.addProperty("gesturepassword", false);
            }
            call.ok(new JsonObject());
        });
        // {userid, content, appguid, deviceinfo, displayname}: adds an entry to the feedback list.
        server.on("feedback", call -> {
            if (call.field("content").trim().isEmpty()) {
                call.status(200, 0, "反馈内容不能为空");
                return;
            }
            JsonObject entry = call.fields.deepCopy();
            entry.remove("params");
            entry.addProperty("time", System.currentTimeMillis());
            synchronized (store) {
                if (!store.data.has("feedback")) store.data.add("feedback", new JsonArray());
                store.data.getAsJsonArray("feedback").add(entry);
            }
            call.ok(new JsonObject());
        });
        // multipart {piccontenttype, file}: keeps the picture and makes it the caller's head.
        server.on("uploadpicture", call -> {
            Store.Session s = StartEndpoints.session(store, call);
            if (s == null) return;
            byte[] picture = call.fileBytes.get("file");
            if (picture == null || picture.length == 0) {
                call.status(200, 0, "图片不能为空");
                return;
            }
            String id = s.user.getAsJsonObject("info").get("userguid").getAsString() + "-" + System.nanoTime();
            String url = call.base() + "headpicture?id=" + id;
            synchronized (store) {
                pictures.put(id, picture);
                pictureTypes.put(id, call.field("piccontenttype"));
                s.user.getAsJsonObject("info").addProperty("photourl", url);
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("photourl", url);
            call.ok(reply);
        });
        // ?id=: a picture uploadpicture keeps.
        server.on("headpicture", call -> {
            byte[] picture;
            String type;
            synchronized (store) {
                picture = pictures.get(call.field("id"));
                type = pictureTypes.get(call.field("id"));
            }
            if (picture == null) call.status(404, 0, "no picture: " + call.field("id"));
            else call.send(200, type.contains("/") ? type : "image/" + type, picture);
        });
    }
}
