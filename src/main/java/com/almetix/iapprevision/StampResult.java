package com.almetix.iapprevision;

import android.graphics.Bitmap;
import android.graphics.RectF;

/**
 * The stamp worked out for one save: its text and codes, the revision item it gives, the stamp's
 * place under the content, and the stamp image when one is shown (flagged).
 */
public class StampResult {
    private final String text;
    private final String codeX;
    private final String codeY;
    private final RevisionItem revisionItem;
    private final RectF rect;
    private final Bitmap bitmap;

    public StampResult(String text, String codeX, String codeY, RevisionItem revisionItem, RectF rect, Bitmap bitmap) {
        this.text = text;
        this.codeX = codeX;
        this.codeY = codeY;
        this.revisionItem = revisionItem;
        this.rect = rect;
        this.bitmap = bitmap;
    }

    public String getText() { return text; }
    public String getCodeX() { return codeX; }
    public String getCodeY() { return codeY; }
    public RevisionItem getRevisionItem() { return revisionItem; }
    public RectF getRect() { return rect; }
    public boolean isFlagged() { return bitmap != null; }
    public Bitmap getBitmap() { return bitmap; }
}
