/*
 * Pairs a user name with that user's signature bitmap; both are fixed at construction and only
 * read afterwards.
 */
package com.almetix.iapprevision;

import android.graphics.Bitmap;

/** One user's signature image in a field. */
public class FieldItem {
    private final String user;
    private final Bitmap bitmap;

    public FieldItem(String user, Bitmap bitmap) {
        this.user = user;
        this.bitmap = bitmap;
    }

    public String getUser() {
        return user;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
