/*
 * Wraps an Android Typeface together with a display name. The typeface can come from app assets,
 * from a file path or from a ready Typeface object. With the path-only constructor, the name is
 * read from the font file itself.
 */
package com.almetix.iapprevision;

import android.content.Context;
import android.graphics.Typeface;

import java.io.IOException;

public class FontInfo {
    /**
     * Default name, paired with Typeface.DEFAULT when the no-argument constructor is used.
     */
    private String fontName = "宋体";

    private Typeface typeface = Typeface.DEFAULT;

    public FontInfo() {
    }

    public FontInfo(Context context, String fontName, String fontPath) {
        // The fontPath here is relative to the app's assets folder, not a filesystem path.
        this.typeface = Typeface.createFromAsset(context.getAssets(), fontPath);
        this.fontName = fontName;
    }

    public FontInfo(String fontName, String fontPath) {
        this.typeface = Typeface.createFromFile(fontPath);
        this.fontName = fontName;
    }

    /**
     * The name comes from the font file through FontNameReader, and any IOException from that read
     * goes to the caller. The typeface is created first, so a failed name read discards it.
     */
    public FontInfo(String fontPath) throws IOException {
        this.typeface = Typeface.createFromFile(fontPath);
        this.fontName = new FontNameReader(fontPath).readFontName();
    }

    public FontInfo(String fontName, Typeface typeface) {
        this.fontName = fontName;
        this.typeface = typeface;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }
}
