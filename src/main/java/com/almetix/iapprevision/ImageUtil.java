/*
 * Static entry point for bitmap work. Most methods forward to the single shared BitmapHelper
 * instance, so settings such as mode, page index and font are read and written on that one object.
 * A few helpers work on their own and do not touch BitmapHelper: Base64 encoding, scaling,
 * recursive file deletion and phone-or-tablet detection. Callers that change mode, page or font
 * here are changing state that every other caller of BitmapHelper.getInstance() also sees.
 */
package com.almetix.iapprevision;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public class ImageUtil {
    public static boolean enabled = true;

    public static void saveBitmap(String path, Bitmap bitmap,
                                  Bitmap.CompressFormat format, boolean autoChange_scale) {
        BitmapHelper.getInstance().saveBitmap(path, bitmap, format, autoChange_scale);
    }

    public static Bitmap loadBitmap(File file) {
        return BitmapHelper.getInstance().loadBitmap(file);
    }

    public static Bitmap saveBitmapDefault(String path, Bitmap bitmap) {
        return saveBitmapOption(path, bitmap, true);
    }

    public static Bitmap saveBitmapOption(String path, Bitmap bitmap, boolean autoChange_scale) {
        // Passes the helper's current total page count as the last argument, so the caller does
        // not have to supply it.
        return BitmapHelper.getInstance().saveBitmapOption(path, bitmap, autoChange_scale, BitmapHelper.getInstance().getTotalPages());
    }

    public static Bitmap processBitmap(Bitmap bitmap, boolean autoChange_scale) {
        return BitmapHelper.getInstance().processBitmap(bitmap, autoChange_scale);
    }

    public static Bitmap combineBitmaps(Bitmap src, Bitmap remark, boolean autoChange_scale) {
        return BitmapHelper.getInstance().combineBitmaps(src, remark, autoChange_scale);
    }

    public static Bitmap combineBitmapsWithOffset(Bitmap src, Bitmap remark, boolean autoChange_scale) {
        // Both offset pairs are zero, so this variant delegates with no shift of the remark
        // bitmap.
        float[] offset = {0, 0};
        float [] offsetRotate=new float[]{0,0};
        return BitmapHelper.getInstance().combineBitmapsWithOffset(src, remark, autoChange_scale, offset,offsetRotate);
    }
    /**
     * 将bitmap装换成string
     *
     * @param bitmap 一个bitmap 对象
     * @return String
     */
    public static String encodeBitmapToBase64(Bitmap bitmap) {
        // If compression throws IOException, nothing is appended and an empty string is returned
        // instead of null.
        StringBuffer result = new StringBuffer();
        //输出流
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            bos.flush();
            bos.close();

            byte[] bitmapByte = bos.toByteArray();
            // NO_WRAP produces one continuous line with no inserted line breaks.
            result.append(Base64.encodeToString(bitmapByte, Base64.NO_WRAP));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result.toString();
    }

    public static Bitmap captureView(View scrollView) {
        // The drawing cache is switched on before the view is handed to BitmapHelper for capture.
        scrollView.setDrawingCacheEnabled(true);
        return BitmapHelper.getInstance().captureView(scrollView);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, float scale) {
        Matrix matrix = new Matrix();
        //设置缩放比例
        matrix.postScale(scale, scale);
        // The result is a new bitmap scaled by the matrix, with filtering on for smoother edges.
        // For example, a scale of 0.5 on a 200x100 bitmap gives 100x50.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Files are deleted directly; a directory is deleted after its contents.
     */
    public static void deleteRecursively(String tmpPath) {
        File file = new File(tmpPath);
        // A path that does not exist is neither a file nor a directory, so nothing happens.
        if (file.isFile()) {
            file.delete();
        } else if (file.isDirectory()) {
            File[] childFiles = file.listFiles();
            // listFiles returns null on an I/O error or when the path cannot be listed. In both
            // that case and the empty case, the directory itself is deleted directly.
            if (childFiles == null || childFiles.length == 0) {
                file.delete();
                return;
            }
            // Children are removed first because File.delete cannot remove a directory that still
            // has contents.
            for (int i = 0; i < childFiles.length; i++) {
                deleteRecursively(childFiles[i].getAbsolutePath());
            }
            file.delete();

        }
    }

    /**
     * 分辨是手机还是平板
     *
     * @return "2" 为平板，"3" 为手机
     */
    public static String getScreenType(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        //屏幕尺寸
        double screenDiagonal = Math.sqrt(Math.pow((metrics.widthPixels / metrics.xdpi), 2) + Math.pow((metrics.heightPixels / metrics.ydpi), 2));

        // Seven inches is the cut-off. The 5.25-inch example above returns "3".
        if (screenDiagonal >= 7.0) {
            //平板
            return "2";
        } else {
            //手机
            return "3";
        }
    }

    public static Bitmap decodeBitmap(byte[] image) {
        return BitmapHelper.getInstance().decodeBitmap(image);
    }

    public static int getMode() {
        return BitmapHelper.getInstance().getMode();
    }

    public static float getZoom() {
        return BitmapHelper.getInstance().getZoom();
    }

    public static int getPageIndex() {
        return BitmapHelper.getInstance().getPageIndex();
    }

    public static Paint.Align getAlign() {
        return BitmapHelper.getInstance().getAlign();
    }

    public static int getLineSpacing() {
        return BitmapHelper.getInstance().getLineSpacing();
    }

    public static int getTextSize() {
        return BitmapHelper.getInstance().getTextSize();
    }

    public static int getColumnCount() {
        return BitmapHelper.getInstance().getColumnCount();
    }

    public static int getRowCount() {
        return BitmapHelper.getInstance().getRowCount();
    }

    public static int getTotalPages() {
        return BitmapHelper.getInstance().getTotalPages();
    }

    public static void setMode(int mode) {
        BitmapHelper.getInstance().setMode(mode);
    }

    public static void drawText(int x, int y, int color, float textSize, int spacing, Paint.Align align) {
        // The last argument to BitmapHelper.drawText is always null from this wrapper.
        BitmapHelper.getInstance().drawText(x, y, color, textSize, spacing, align, null);
    }

    public static void setPageIndex(int pageIndex) {
        BitmapHelper.getInstance().setPageIndex(pageIndex);
    }

    public static void setFontInfo(FontInfo fontInfo) {
        BitmapHelper.getInstance().setFontInfo(fontInfo);
    }

    public static FontInfo getFontInfo() {
        return BitmapHelper.getInstance().getFontInfo();
    }

    public static Bitmap drawBitmap(int x, int y, Bitmap remark,String textt) {
        return BitmapHelper.getInstance().drawBitmap(x, y, remark,textt);
    }
}
