/*
 * Endpoints of the replacement platform server for the device check of a login: a user bound to
 * trusted devices adds the current one with the verification code of the data file ("devicecodes",
 * by login id).
 */
package platformserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class LoginEndpoints {

    static void register(PlatformServer server) {
        Store store = server.store;
        server.on("addreliabledevice", call -> {
            Store.Session s = StartEndpoints.session(store, call);
            if (s == null) return;
            JsonElement code = store.data.getAsJsonObject("devicecodes").get(s.user.getAsJsonObject("info").get("loginid").getAsString());
            if (code == null || !code.getAsString().equals(call.field("code"))) {
                call.status(200, 0, "验证码错误");
                return;
            }
            synchronized (store) {
                s.user.getAsJsonArray("devices").add(call.field("deviceId"));
            }
            call.ok(new JsonObject());
        });
    }
}
