package com.almetix.iapprevision_iwebrevision;

/** The revision server's address (its server.do URL) and the record and user of the current load. */
public class RevisionParams {
    public static String serverUrl = "";
    public static String recordId = "";
    public static String userCode = "";
}
