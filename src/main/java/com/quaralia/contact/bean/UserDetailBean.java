package com.quaralia.contact.bean;

/**
 * One user of the organisation.
 */
public class UserDetailBean {
    public String userguid;
    public String displayname;
    public String mobile;
    public String sequenceid;
}
