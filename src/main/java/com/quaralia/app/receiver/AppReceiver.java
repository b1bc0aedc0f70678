/*
 * Reacts to two system broadcasts. On a phone-state change it registers the contact plugin
 * provider, and when the cached incoming-call setting is "1" it passes the current call state and
 * the caller number to a MediaController. After boot, if the push plugin is enabled for the
 * session, it registers that provider and calls its re-registration through the plugin bridge.
 * registerProvider builds each provider from its class name by reflection.
 */
package com.quaralia.app.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.quaralia.app.presenter2.MediaController;
import com.quaralia.core.cache.CacheStore;
import com.quaralia.core.config.ConfigKeys;
import com.quaralia.core.receiver.FrmBroadcastReceiver;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.plugin.PluginProvider;
import com.quaralia.plugin.bridge.PluginBridge;

import java.util.HashMap;
import java.util.Map;

/**
 * 处理系统广播
 */

public class AppReceiver extends FrmBroadcastReceiver {
    /**
     * Created by the first phone-state broadcast that passes the setting check, and reused only
     * while this same receiver instance keeps receiving broadcasts.
     */
    private MediaController callStateListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (TextUtils.equals(intent.getAction(), "android.intent.action.PHONE_STATE")) {
            //放置在最前面
            registerProvider("contact","com.quaralia.contact.plugin.ContactProvider");
            if ("1".equals(CacheStore.getValue(ConfigKeys.getComingCallKey()))) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(context.TELEPHONY_SERVICE);
                if (tm != null) {
                    // Stays empty when the intent has no extras; Bundle.getString gives null when
                    // the extras have no "incoming_number".
                    String phoneNumber = "";
                    Bundle arg = intent.getExtras();
                    if (arg != null) {
                        phoneNumber = arg.getString("incoming_number");
                    }
                    if (callStateListener == null) {
                        callStateListener = new MediaController(context);
                    }
                    callStateListener.onCallStateChanged(tm.getCallState(), phoneNumber);
                }
            }
        } else if (TextUtils.equals(intent.getAction(), "android.intent.action.BOOT_COMPLETED")) {
            //开机后自动进行Epointpush注册
            if(UserSession.getInstance().isPluginEnabled("epointpush")){
                registerProvider("epointpush","com.quaralia.epointpush.plugin.EpointPushProvider");
                Map<String,String> map = new HashMap<>();
                map.put("method","registerPush");
                map.put("isreregister","1");
                // The map holds the operation name and the re-register flag. The result callback
                // is null, so the outcome is not seen here.
                PluginBridge.getInstance().invoke(context,"epointpush.provider.operation",map,null);
            }
        }

    }

    /**
     * Loads the class by name, creates it with its no-argument constructor and registers it on the
     * bridge under providerName with kind "provider". A missing class or a failed construction is
     * printed and swallowed, so the broadcast handling continues.
     */
    private void registerProvider(String providerName, String providerClass) {
        try {
            final Class<?> clazz = Class.forName(providerClass);
            PluginProvider plugin = (PluginProvider) clazz.newInstance();
            PluginBridge.getInstance().registerProvider(providerName, "provider", plugin);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
    }
}
