package com.quaralia.message.bean;

/**
 * A message type as the message server lists it with its latest message (Gson bean, also one row
 * of MessageDb).
 */
public class MessageBean {
    public String typeid;
    public String typename;
    /** Title of the latest message. */
    public String title;
    public String sendtime;
    /** Unread count. */
    public int tips;
    /** 1 = pinned. */
    public int istop;
    /** 1 = notifications on, 0 = no-disturb; a type the server sends without it starts at 1. */
    public int isenable = 1;
}
