/*
 * Holds the user-details fields of a change request as plain strings, each read through its
 * getter. A field that was never set reads as null.
 */
package com.drabefen.http.model;

/**
 * Changes to the user's details; null fields are not sent.
 */
public class ReqModifyUserInfo {
    private String userName;
    private String tel;
    private String sex;
    private String mobile;
    private String email;
    private String nickName;
    private String address;

    public String getUserName() {
        return userName;
    }

    public String getTel() {
        return tel;
    }

    public String getSex() {
        return sex;
    }

    public String getMobile() {
        return mobile;
    }

    public String getEmail() {
        return email;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAddress() {
        return address;
    }
}
