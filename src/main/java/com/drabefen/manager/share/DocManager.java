/*
 * Keeps the documents added through addDoc in a static map shared by the whole app, keyed by
 * folder guid. Every method locks the class, and readers get copies, so later additions don't
 * change a list a caller holds. clearAll empties every folder at once.
 */
package com.drabefen.manager.share;

import com.drabefen.nativeapi.adaptor.FileListItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The room's document folders: the documents the room has saved, by folder guid.
 */
public class DocManager {

    private static final String ROOT_DIR_GUID = "root";

    private static final Map<String, List<FileListItem>> folders = new HashMap<>();

    private DocManager() {
    }

    public static String getRootDirGuid() {
        return ROOT_DIR_GUID;
    }

    public static synchronized List<FileListItem> getCurDocList(String dirGuid) {
        List<FileListItem> list = folders.get(dirGuid);
        // An unknown folder gives a new empty list, never null.
        return list == null ? new ArrayList<FileListItem>() : new ArrayList<>(list);
    }

    /** A document the room saved into the folder. */
    public static synchronized void addDoc(String dirGuid, FileListItem item) {
        List<FileListItem> list = folders.get(dirGuid);
        if (list == null) {
            // A folder's list is created with its first document.
            list = new ArrayList<>();
            folders.put(dirGuid, list);
        }
        list.add(item);
    }

    public static synchronized void clearAll() {
        folders.clear();
    }
}
