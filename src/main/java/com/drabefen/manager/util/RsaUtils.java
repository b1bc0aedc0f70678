/*
 * Turns hex text into bytes and reverses RSA with PKCS#1 padding using an X.509-encoded public
 * key, so data made with the matching private key can be read.
 */
package com.drabefen.manager.util;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Hex text to bytes, and RSA decryption with a public key (X.509 encoded).
 */
public class RsaUtils {

    public static byte[] hexToBytes(String hex) {
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("odd hex length");
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // Each pair of digits is one byte: "0aff" gives 10 and 255, which the cast stores as
            // -1; both letter cases parse, other characters throw NumberFormatException.
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    public static byte[] decryptByPublicKey(byte[] data, byte[] publicKey) throws Exception {
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(publicKey));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        // A key that does not match the data makes doFinal throw, and the exception passes out to
        // the caller.
        cipher.init(Cipher.DECRYPT_MODE, key);
        return cipher.doFinal(data);
    }
}
