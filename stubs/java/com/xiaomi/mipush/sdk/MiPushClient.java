// Stand-in for the Xiaomi push client: no push service runs here. Registering makes a registration
// id for this app and device (a digest of the app id, package and device id), kept in the app's
// preferences until it unregisters.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MiPushClient {
    private static final String PREFS = "mipush";

    public static String getRegId(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("regid", null);
    }

    public static void registerPush(Context context, String appId, String appKey) {
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        StringBuilder id = new StringBuilder();
        try {
            for (byte b : MessageDigest.getInstance("SHA-256").digest((appId + "/" + context.getPackageName() + "/" + device)
                    .getBytes(StandardCharsets.UTF_8))) {
                id.append(String.format("%02x", b));
            }
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("regid", id.toString()).apply();
    }

    public static void unregisterPush(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove("regid").apply();
    }
}
