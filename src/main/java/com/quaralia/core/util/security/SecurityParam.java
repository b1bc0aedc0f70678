package com.quaralia.core.util.security;

/**
 * Settings for encrypting request params. Nothing in this build supplies keys or turns the
 * encryption on, so it stays off.
 */
public class SecurityParam {

    public boolean isSecurityEnable() {
        return false;
    }
}
