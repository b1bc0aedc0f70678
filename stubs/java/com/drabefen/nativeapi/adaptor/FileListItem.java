package com.drabefen.nativeapi.adaptor;

/**
 * Stand-in for the native core's record of a document saved in a room folder.
 */
public class FileListItem {
    public String guidFile;
}
