/*
 * Runs the sm.provider operation action: it checks the params, picks SM2 encryption or the SM3
 * hash by method name, ignoring case, and answers once through the callback with the result or a
 * failure.
 */
package com.quaralia.sm.plugin;

import android.content.Context;
import android.text.TextUtils;

import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.security.ParamEncryptor;
import com.quaralia.core.util.security.SecurityParam;
import com.quaralia.plugin.PluginAction;
import com.google.gson.JsonObject;

import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.util.encoders.Hex;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * encryptSM2 (plaintext, optional pubk, else the app's key) and encryptSM3 (plaintext): answers
 * {result} as hex. A missing plaintext, an unknown method or a bad key fails.
 */
public class Operation extends PluginAction {

    @Override
    public void invoke(Context context, Map<String, String> params, ResponseCallback<JsonObject> callback) {
        // Returns at once when checkNotNull rejects either the params map or its plaintext.
        if (!checkNotNull(params, callback) || !checkNotNull(params.get("plaintext"), callback)) {
            return;
        }
        String method = params.get("method");
        String plaintext = params.get("plaintext");
        String result;
        try {
            if ("encryptSM2".equalsIgnoreCase(method)) {
                String pubk = params.get("pubk");
                // An absent or empty pubk falls back to the public key of a new SecurityParam.
                result = ParamEncryptor.encryptSM2(plaintext, TextUtils.isEmpty(pubk) ? new SecurityParam().getPublicKey() : pubk, 0);
            } else if ("encryptSM3".equalsIgnoreCase(method)) {
                // Hashes the UTF-8 bytes of plaintext; the SM3 digest is 32 bytes, so the hex
                // result has 64 characters.
                byte[] data = plaintext.getBytes(StandardCharsets.UTF_8);
                SM3Digest digest = new SM3Digest();
                digest.update(data, 0, data.length);
                byte[] hash = new byte[digest.getDigestSize()];
                digest.doFinal(hash, 0);
                result = Hex.toHexString(hash);
            } else {
                dataError(callback);
                return;
            }
        } catch (RuntimeException e) {
            if (callback != null) {
                callback.onFailure(0, String.valueOf(e.getMessage()), null);
            }
            return;
        }
        // With a null callback the result is computed and dropped.
        if (callback != null) {
            JsonObject response = new JsonObject();
            response.addProperty("result", result);
            callback.onResponse(response);
        }
    }
}
