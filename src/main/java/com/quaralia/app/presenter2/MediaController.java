/*
 * Watches call state changes. When a number rings, it asks the contact plug-in's local search for
 * that number. If a user matches, it starts PhoneService with phoneState 1 and a name-and-unit
 * line. When the phone goes idle, it starts the service with phoneState 0 and empty info. Off-hook
 * changes and rings without a number do nothing.
 */
package com.quaralia.app.presenter2;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.quaralia.app.service.PhoneService;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.plugin.bridge.PluginBridge;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Incoming calls (AppReceiver): a ringing number that the local org data holds shows the caller's
 * name and unit in PhoneService's window; the end of the call closes it.
 */
public class MediaController {

    private Context context;

    public MediaController(Context context) {
        // The application context is kept, so the controller does not hold on to whichever Context
        // created it; this context is also what startService and the plug-in call receive.
        this.context = context.getApplicationContext();
    }

    public void onCallStateChanged(int state, String phoneNumber) {
        if (state == TelephonyManager.CALL_STATE_IDLE) {
            startWindow(0, "");
        } else if (state == TelephonyManager.CALL_STATE_RINGING && !TextUtils.isEmpty(phoneNumber)) {
            Map<String, String> params = new HashMap<>();
            params.put("method", "searchContactsWithKeyword");
            params.put("keyword", phoneNumber);
            PluginBridge.getInstance().invoke(context, "contact.provider.localOperation", params,
                    new ResponseCallback<JsonObject>() {
                        @Override
                        public void onResponse(@Nullable JsonObject data) {
                            // A null reply, a missing "infolist" or an empty one shows nothing;
                            // otherwise only the first match is used.
                            JsonArray users = data == null ? null : data.getAsJsonArray("infolist");
                            if (users == null || users.size() == 0) {
                                return;
                            }
                            JsonObject user = users.get(0).getAsJsonObject();
                            // Info is the display name, two spaces, then the unit name, or just
                            // the name and two trailing spaces when "ouname" is absent.
                            startWindow(1, user.get("displayname").getAsString() + "  "
                                    + (user.has("ouname") ? user.get("ouname").getAsString() : ""));
                        }

                        // A failed lookup is ignored, so no window appears.
                        @Override
                        public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject data) {
                        }
                    });
        }
    }

    private void startWindow(int phoneState, String info) {
        Intent intent = new Intent(context, PhoneService.class);
        intent.putExtra("phoneState", phoneState);
        intent.putExtra("info", info);
        context.startService(intent);
    }
}
