/*
 * Endpoints on the main screen's path: the password change that its password prompt leads to.
 */
package platformserver;

import com.google.gson.JsonObject;

class MainEndpoints {
    /** Wrong old passwords in a row after which the account is locked (disabled). */
    static final int LOCK_AFTER = 5;

    static void register(PlatformServer server) {
        Store store = server.store;
        // {loginid, oldpwd, newpwd}: changes the password of the caller's login.
        server.on("changepassword", call -> {
            Store.Session s = StartEndpoints.session(store, call);
            if (s == null) return;
            synchronized (store) {
                JsonObject user = s.user;
                if (!Store.passwordMatches(user, call.field("oldpwd"))) {
                    int wrong = user.has("wrongpwd") ? user.get("wrongpwd").getAsInt() + 1 : 1;
                    user.addProperty("wrongpwd", wrong);
                    if (wrong >= LOCK_AFTER) {
                        user.addProperty("disabled", true);
                        call.status(200, 0, "原密码连续输错" + LOCK_AFTER + "次，账号已锁定");
                    } else {
                        call.status(200, 0, "原密码错误");
                    }
                    return;
                }
                user.remove("wrongpwd");
                user.addProperty("password", call.field("newpwd"));
            }
            call.ok(new JsonObject());
        });
    }
}
