package com.quaralia.app.widget.chooseperson.bean;

/**
 * A chat group (groupid, groupname) or, when roomid is set, a discussion room of the IM channel.
 */
public class ChatGroupBean {
    public String groupid;
    public String groupname;
    public String roomid;
    public String roomname;
}
