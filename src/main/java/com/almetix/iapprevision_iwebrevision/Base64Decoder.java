package com.almetix.iapprevision_iwebrevision;

import java.nio.charset.Charset;

/** Base64 in the standard alphabet, or in a given one for text in a given charset. */
class Base64Decoder {
    private static final String STANDARD = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=";

    static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    static byte[] decode(String data) {
        return decode(data, "US-ASCII", STANDARD);
    }

    /** Characters outside the alphabet are skipped; its 65th character pads. */
    static byte[] decode(String data, String charset, String alphabet) {
        byte[] in = data.getBytes(Charset.forName(charset));
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        int buffer = 0;
        int bits = 0;
        for (byte b : in) {
            int value = alphabet.indexOf((char) (b & 0xFF));
            if (value < 0 || value >= 64) {
                continue;
            }
            buffer = (buffer << 6) | value;
            bits += 6;
            if (bits >= 8) {
                bits -= 8;
                out.write((buffer >> bits) & 0xFF);
            }
        }
        return out.toByteArray();
    }
}
