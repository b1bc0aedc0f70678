/*
 * Tells image files apart by the extension at the end of their name, ignoring case.
 */
package com.drabefen.manager.util;

import java.util.Locale;

/**
 * File kinds by name.
 */
public class FileTypeUtils {

    private static final String[] IMAGE_EXTENSIONS = {".jpg", ".jpeg", ".png", ".bmp", ".gif", ".webp"};

    public static boolean isImage(String fileName) {
        // Lower-casing with Locale.ROOT makes "PHOTO.JPG" match ".jpg" whatever the device
        // language; a null name throws here.
        String name = fileName.toLowerCase(Locale.ROOT);
        for (String extension : IMAGE_EXTENSIONS) {
            if (name.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }
}
