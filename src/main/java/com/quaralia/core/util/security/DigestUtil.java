/*
 * Hashes text or bytes with MD5 and writes the 16-byte hash as hex.
 */
package com.quaralia.core.util.security;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as 32 lowercase hex digits (password digest transfer, url hashes, database key).
 */
public class DigestUtil {

    public static String digest(String text) {
        // Text is encoded as UTF-8 first, so the same string gives the same digest whatever the
        // device's default charset.
        return digest(text.getBytes(Charset.forName("UTF-8")));
    }

    public static String digest(byte[] data) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                // "& 0xFF" turns the signed byte into 0–255, so -1 prints as "ff". "%02x" pads
                // small values, so 10 prints as "0a".
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
