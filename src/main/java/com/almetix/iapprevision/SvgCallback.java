package com.almetix.iapprevision;

import android.graphics.RectF;

import java.io.File;

/** Hears from a CreateSVGTask: the SVG file written, then its zipped Base64 and bounds. */
public interface SvgCallback {
    void notifyFile(File svgFile);

    void onSvgReady(String filePath, RectF newSize);

    void onSvgError(String fileError);
}
