/*
 * Edits one personal-info field. The key and its display text come from the intent extras, and
 * getPayUrl and getPayStatus return them. requestPay sends the new value under that key to the
 * contact plugin's editPersonalInfo method.
 */
package com.quaralia.app.presenter;

import android.content.Context;
import android.content.Intent;

import com.quaralia.app.contract.PayContract;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.plugin.bridge.PluginBridge;

import java.util.HashMap;
import java.util.Map;

public class PersonalInfoPresenter implements PayContract.PayModel {

    private String key;
    private String text;

    public PersonalInfoPresenter(Intent intent) {
        key = intent.getStringExtra("key");
        text = intent.getStringExtra("text");
    }

    @Override
    public String getPayUrl() {
        return key;
    }

    @Override
    public String getPayStatus() {
        return text;
    }

    @Override
    public void requestPay(Context context, String url, ResponseCallback callback) {
        Map<String, String> map = new HashMap<>();
        map.put("method", "editPersonalInfo");
        map.put("key", key);
        map.put("value", url);
        // The caller's callback receives the bridge response directly.
        PluginBridge.getInstance().invoke(context, "contact.provider.serverOperation", map, callback);
    }
}
