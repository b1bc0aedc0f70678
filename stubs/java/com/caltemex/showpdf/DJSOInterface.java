package com.caltemex.showpdf;

import android.graphics.Bitmap;

/**
 * Stand-in for the vendor viewer's view-less document interface (not to be had here): opens a
 * file, counts and draws its pages and saves it, through {@link DJDocument}.
 */
public class DJSOInterface {
    private final DJDocument doc = new DJDocument();

    public int openFile(String path) {
        return doc.open(path);
    }

    public int openTempFile(String path) {
        return doc.open(path);
    }

    public int getPageCount() {
        return doc.pageCount;
    }

    public Bitmap getBitmap(int page, int width, int height, float scale) {
        return doc.render(page, width, height);
    }

    public int saveFile(String path) {
        return doc.save(path);
    }
}
