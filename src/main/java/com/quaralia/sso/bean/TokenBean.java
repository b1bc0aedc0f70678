package com.quaralia.sso.bean;

/**
 * OAuth token as the token endpoint answers it (read with Gson).
 */
public class TokenBean {
    public String access_token;
    public String refresh_token;
    /**
     * Lifetime in seconds.
     */
    public long expires_in;
    /**
     * Local expiry time in ms, margin already subtracted (set by TokenManager.saveToken).
     */
    public long expires_since1970;
}
