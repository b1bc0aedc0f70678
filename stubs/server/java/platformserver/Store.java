/*
 * Data and state of the replacement platform server: the data file as read, the OAuth sessions the
 * token requests made, and what upload requests left.
 */
package platformserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.util.encoders.Hex;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class Store {

    /** A login: its tokens and what happened to it since. */
    static class Session {
        final JsonObject user;
        final String accessToken = UUID.randomUUID().toString();
        final String refreshToken = UUID.randomUUID().toString();
        long expiresAt;
        /** Set when the same user logged in again: only the newest login stays valid. */
        boolean kicked;

        Session(JsonObject user, long lifetimeSeconds) {
            this.user = user;
            expiresAt = System.currentTimeMillis() + lifetimeSeconds * 1000L;
        }

        boolean expired() {
            return System.currentTimeMillis() >= expiresAt;
        }
    }

    final JsonObject data;
    private final Map<String, Session> byAccess = new HashMap<>();
    private final Map<String, Session> byRefresh = new HashMap<>();
    final List<JsonObject> errorLogs = new ArrayList<>();

    Store(JsonObject data) {
        this.data = data;
    }

    long tokenLifetime() {
        return data.getAsJsonObject("app").get("tokenlifetime").getAsLong();
    }

    /** The user entry whose info.loginid is loginid, or null. */
    JsonObject user(String loginid) {
        return find("users", "loginid", loginid);
    }

    /** The entry of list name whose field (or info.field for users) equals value, or null. */
    JsonObject find(String list, String field, String value) {
        for (JsonElement e : data.getAsJsonArray(list)) {
            JsonObject entry = e.getAsJsonObject();
            JsonObject fields = entry.has("info") ? entry.getAsJsonObject("info") : entry;
            if (fields.has(field) && fields.get(field).getAsString().equals(value)) return entry;
        }
        return null;
    }

    /** Whether password is the user's password, sent plain or as its MD5 hex digest. */
    static boolean passwordMatches(JsonObject user, String password) {
        String stored = user.get("password").getAsString();
        return stored.equals(password) || md5(stored).equalsIgnoreCase(password);
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A new session for user; the user's earlier sessions are kicked. */
    synchronized Session login(JsonObject user) {
        for (Session s : byAccess.values()) {
            if (s.user == user) s.kicked = true;
        }
        return add(new Session(user, tokenLifetime()));
    }

    /** Replaces the session of refreshToken by a new one, or null when it is unknown or kicked. */
    synchronized Session refresh(String refreshToken) {
        Session old = byRefresh.remove(refreshToken);
        if (old == null || old.kicked) return null;
        byAccess.remove(old.accessToken);
        return add(new Session(old.user, tokenLifetime()));
    }

    private Session add(Session s) {
        byAccess.put(s.accessToken, s);
        byRefresh.put(s.refreshToken, s);
        return s;
    }

    /** The session of accessToken, or null. */
    synchronized Session session(String accessToken) {
        return byAccess.get(accessToken);
    }

    synchronized void addErrorLog(JsonObject log) {
        errorLogs.add(log);
    }

    /** Decrypts the hex of an SM2 cipher text (mode 0 C1C2C3, 1 C1C3C2) with the app's private key. */
    String decrypt(String hex, int mode) throws IOException {
        X9ECParameters curve = GMNamedCurves.getByName("sm2p256v1");
        SM2Engine engine = new SM2Engine(mode == 1 ? SM2Engine.Mode.C1C3C2 : SM2Engine.Mode.C1C2C3);
        engine.init(false, new ECPrivateKeyParameters(new BigInteger(data.getAsJsonObject("app").get("sm2privatekey").getAsString(), 16),
                new ECDomainParameters(curve.getCurve(), curve.getG(), curve.getN())));
        byte[] cipher = Hex.decode(hex.trim());
        try {
            return new String(engine.processBlock(cipher, 0, cipher.length), StandardCharsets.UTF_8);
        } catch (InvalidCipherTextException e) {
            throw new IOException("not decryptable with the app's key", e);
        }
    }
}
