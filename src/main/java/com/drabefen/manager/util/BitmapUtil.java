/*
 * Scales a bitmap to the frame size, then converts its pixels to NV21: a full-size luma plane
 * followed by one interleaved V and U pair for each 2×2 block.
 */
package com.drabefen.manager.util;

import android.graphics.Bitmap;

/**
 * Bitmaps turned into camera frames.
 */
public class BitmapUtil {

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** The bitmap as an NV21 frame of width × height, the camera's preview format. */
    public static byte[] bitmapToBytes(int width, int height, Bitmap bitmap) {
        int[] argb = new int[width * height];
        bitmap.getPixels(argb, 0, width, 0, 0, width, height);
        // Luma takes width × height bytes and chroma half as many again. For 4×2 that is 8 luma
        // bytes, then 4 chroma bytes for two blocks, 12 in all.
        byte[] frame = new byte[width * height * 3 / 2];
        int uvIndex = width * height;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                int pixel = argb[j * width + i];
                int r = (pixel >> 16) & 0xff;
                int g = (pixel >> 8) & 0xff;
                int b = pixel & 0xff;
                int y = ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16;
                frame[j * width + i] = (byte) Math.max(0, Math.min(255, y));
                // Chroma is sampled from the top-left pixel of each 2×2 block. With odd sizes
                // there are more samples than room: 3×3 gives 4 samples but only 4 bytes, so the
                // bound check stops further writes.
                if (j % 2 == 0 && i % 2 == 0 && uvIndex + 1 < frame.length) {
                    int u = ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128;
                    int v = ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;
                    // V is written before U, as NV21 orders them.
                    frame[uvIndex++] = (byte) Math.max(0, Math.min(255, v));
                    frame[uvIndex++] = (byte) Math.max(0, Math.min(255, u));
                }
            }
        }
        return frame;
    }
}
