package com.almetix.apprevision;

/**
 * What the stamp under a revision shows: the stamp image with no text or with the custom text,
 * or no image with the time or with the custom text.
 */
public enum StampMode {
    IMGNULL, IMGTEXT, NULLTEXT, TEXTTEXT
}
