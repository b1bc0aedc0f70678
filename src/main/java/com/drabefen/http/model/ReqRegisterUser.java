/*
 * Carries the fields of an account registration as plain strings, each read through its own
 * getter. Any field left unset reads as null.
 */
package com.drabefen.http.model;

/**
 * An account to register: name, password, display name, company, e-mail, mobile, its SMS code and
 * the agent.
 */
public class ReqRegisterUser {
    private String userName;
    private String password;
    private String displayName;
    private String companyName;
    private String email;
    private String mobile;
    /**
     * The SMS code that goes with mobile.
     */
    private String verifyCode;
    private String agentCode;

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public String getAgentCode() {
        return agentCode;
    }
}
