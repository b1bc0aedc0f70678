/*
 * Callbacks for an outgoing call's outcome: accepted, refused, busy or nonexistent number.
 */
package com.drabefen.onlinecall.websocket;

import org.json.JSONObject;

public interface CallEventListener {
    void onCallAccepted(JSONObject object);
    void onCallRefused(JSONObject object);
    void onReceiverBusy(JSONObject object);
    void onCallNumberNonexistent(JSONObject object);
}
