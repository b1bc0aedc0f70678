package com.android.svgsupport;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;

/**
 * Stand-in for the vendor-bundled parsed SVG: holds an androidsvg document; c() renders it to a
 * drawable.
 */
public class SVG {
    private final com.caverock.androidsvg.SVG svg;

    SVG(com.caverock.androidsvg.SVG svg) {
        this.svg = svg;
    }

    public Drawable c() {
        return new PictureDrawable(svg.renderToPicture());
    }
}
