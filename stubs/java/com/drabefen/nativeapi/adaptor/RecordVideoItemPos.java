package com.drabefen.nativeapi.adaptor;

/**
 * Stand-in for the native core's record of where one video sits in a recording.
 */
public class RecordVideoItemPos {
    public byte mediaID;
    public long userID;
    public byte pos;
}
