/*
 * Fetches the contact list by calling another plugin's contact action through PluginBridge with
 * the ActivityControl's context. The JSON response goes straight to the caller's callback.
 */
package com.quaralia.app.oa.model;

import com.quaralia.app.oa.contract.ContactContract;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.plugin.bridge.PluginBridge;
import com.quaralia.ui.baseactivity.control.ActivityControl;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

public class ContactFetcher implements ContactContract.ContactFetchCallback {

    /**
     * The action route that fetchContacts invokes.
     */
    private String contactActionName = "calendarcontact.provider.ContactAction";

    private ActivityControl control;

    public ContactFetcher(ActivityControl control) {
        this.control = control;
    }

    @Override
    public void fetchContacts(ResponseCallback<JsonObject> callback) {
        // A capacity of 2 matches the two entries put below.
        Map<String, String> data = new HashMap<>(2);
        data.put("method", "select");
        data.put("keywords", "");
        PluginBridge.getInstance().invoke(control.getContext(), contactActionName, data, callback);
    }

}
