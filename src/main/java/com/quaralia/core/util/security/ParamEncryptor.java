package com.quaralia.core.util.security;

/**
 * Encrypts the "params" form field when a SecurityParam has encryption on. The cipher belongs to
 * the "sm" (SM2/SM4) plug-in, which is not part of this build, so both calls refuse.
 */
public class ParamEncryptor {

    public static String encrypt(String value, SecurityParam param) {
        return encryptWithMode(value, param, 0);
    }

    public static String encryptWithMode(String value, SecurityParam param, int mode) {
        throw new UnsupportedOperationException("param encryption needs the sm plug-in, which is not in this build");
    }
}
