/*
 * Keeps one process-wide instance whose fields hold the time-text, stamp and drawText settings,
 * and builds every composite on mergeBitmaps, which draws a source and an optional overlay at
 * given points on a new canvas sized to hold both. stack uses mergeBitmaps to put one bitmap under
 * another with a gap. Text becomes bitmaps through StaticLayout in the current FontInfo typeface,
 * and timeText applies the time-text size and colour. The setters change what later rendering
 * calls read, so settings must be in place before rendering. buildStampResult lays out a stamp
 * under content and packs it into a RevisionItem.
 */
package com.almetix.iapprevision;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The revision bitmap work shared by the views and the loaders: saving, loading, cropping,
 * stacking and merging bitmaps, rendering text and stamps, and the stamp and text layout settings.
 */
public class BitmapHelper {
    /**
     * Created on the first getInstance call. The settings fields below are read and written
     * without locking, so all callers share and overwrite the same settings.
     */
    private static BitmapHelper instance;

    /**
     * Replaced by setFontInfo, and by setTimeText and drawText only when they get a non-null font;
     * renderText, buildStampLine and drawBitmap take their typeface from it.
     */
    private FontInfo fontInfo = new FontInfo();
    private Bitmap stampBitmap;
    /**
     * This size and colour are applied by timeText, and so by addTimeText, both createStampBitmap
     * methods, mergeWithStamp and buildStampResult.
     */
    private float timeTextSize = 24;
    private int timeTextColor = Color.BLACK;
    /**
     * When this is wider than the bitmap, addTimeText wraps its text at this width; the default 0
     * means the bitmap's own width is used.
     */
    private int timeTextWidth;
    private int timeTextHeight;
    /**
     * The gap in pixels between a bitmap and the text stacked under it, and between the content
     * and the stamp rect in buildStampResult.
     */
    private int timeTextSpace = 4;
    private int timeTextBottomSpace;
    private Paint.Align timeTextAlign = Paint.Align.LEFT;
    private int bitmapPadding = 4;
    private int overlapSpace = 4;

    /**
     * drawBitmap reads zoom as the text size, pageIndex as the text colour, and align and
     * columnCount. mode, lineSpacing, textSize, rowCount and totalPages are only stored and
     * returned here.
     */
    private int mode;
    private float zoom = 30;
    private int pageIndex = Color.BLACK;
    private Paint.Align align = Paint.Align.LEFT;
    private int lineSpacing;
    private int textSize;
    private int columnCount;
    private int rowCount;
    private int totalPages = 10;

    public static synchronized BitmapHelper getInstance() {
        if (instance == null) {
            instance = new BitmapHelper();
        }
        return instance;
    }

    public void saveBitmap(String path, Bitmap bitmap, Bitmap.CompressFormat format, boolean autoScale) {
        if (bitmap == null) {
            return;
        }
        // Parent folders are made first; if that fails, the FileOutputStream throws and the catch
        // below handles it.
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 is ignored by lossless PNG. A failed write deletes the partial file and
            // returns quietly, so callers that must know the outcome check the file, as
            // saveBitmapOption does.
            if (!bitmap.compress(format, 100, out)) {
                throw new IOException("Bitmap could not be written");
            }
        } catch (IOException e) {
            file.delete();
        }
    }

    public Bitmap loadBitmap(File file) {
        return file != null && file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }

    public Bitmap decodeBitmap(byte[] bytes) {
        return bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public byte[] compressToBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG keeps the alpha channel. The bitmap must not be null.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Stacks the bitmap under the one already saved at path, gap pixels apart, saves and returns the result, or null when it could not be saved. */
    public Bitmap saveBitmapOption(String path, Bitmap bitmap, boolean autoScale, int gap) {
        // Example: a saved 100x50 image, a new 80x30 bitmap and a gap of 4 give a 100x84 image
        // with the new bitmap drawn at y 54. With no saved image, the new bitmap is written as is.
        Bitmap before = loadBitmap(new File(path));
        Bitmap result = before == null ? bitmap : stack(before, bitmap, gap);
        saveBitmap(path, result, Bitmap.CompressFormat.PNG, autoScale);
        // A failed save deletes the file, so the file's existence shows whether the save
        // succeeded.
        return new File(path).exists() ? result : null;
    }

    /** The drawn part of the bitmap, on white when bgWhite. */
    public Bitmap processBitmap(Bitmap bitmap, boolean bgWhite) {
        // cropBitmap gives null for a fully transparent bitmap, and that null is returned here
        // whatever bgWhite is.
        Bitmap cropped = cropBitmap(bitmap, false);
        if (cropped == null || !bgWhite) {
            return cropped;
        }
        // With no overlay, mergeBitmaps makes a same-size copy filled white first, so transparent
        // pixels turn white.
        return mergeBitmaps(cropped, null, true, new float[]{0, 0}, new float[]{0, 0});
    }

    /** The smallest part of the bitmap that holds all its non-transparent pixels; null when there are none. */
    public Bitmap cropBitmap(Bitmap bitmap, boolean keepSize) {
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // All pixels are read at once; a 1000x1000 bitmap needs a 4 MB int array.
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // The bounds start inverted so the first non-transparent pixel sets all four; right stays
        // -1 when no such pixel is found.
        int left = w, top = h, right = -1, bottom = -1;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Any alpha above zero counts, even for nearly invisible pixels.
                if (Color.alpha(pixels[y * w + x]) != 0) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        if (right < 0) {
            return null;
        }
        // Example: visible pixels spanning x 10 to 19 and y 5 to 7 give a 10x3 bitmap taken from
        // (10,5). keepSize returns the same bitmap object uncropped, but a fully transparent
        // bitmap still gives null.
        return keepSize ? bitmap : Bitmap.createBitmap(bitmap, left, top, right - left + 1, bottom - top + 1);
    }

    /** remark under src. */
    public Bitmap combineBitmaps(Bitmap src, Bitmap remark, boolean autoScale) {
        return stack(src, remark, 0);
    }

    /** remark drawn over src at offset. */
    public Bitmap combineBitmapsWithOffset(Bitmap src, Bitmap remark, boolean autoScale, float[] offset, float[] offsetRotate) {
        // The source goes at the origin and the remark at the sum of both offsets. Both arrays
        // need at least two entries.
        return mergeBitmaps(src, remark, false, new float[]{0, 0}, new float[]{offset[0] + offsetRotate[0], offset[1] + offsetRotate[1]});
    }

    /** One bitmap large enough for both at their points, on white when bgWhite, overlay on top. */
    public Bitmap mergeBitmaps(Bitmap source, Bitmap overlay, boolean bgWhite, float[] sourcePoint, float[] overlayPoint) {
        // With no source, the overlay is returned as is: it is not copied and gets no white
        // background.
        if (source == null) {
            return overlay;
        }
        // The canvas reaches the farthest right and bottom edge of either bitmap at its point. For
        // example, a 100x50 source at (0,0) and an 80x30 overlay at (0,54) give 100x84.
        int w = (int) (source.getWidth() + sourcePoint[0]);
        int h = (int) (source.getHeight() + sourcePoint[1]);
        if (overlay != null) {
            w = Math.max(w, (int) (overlay.getWidth() + overlayPoint[0]));
            h = Math.max(h, (int) (overlay.getHeight() + overlayPoint[1]));
        }
        // The size is at least 1x1, because Bitmap.createBitmap throws on a zero size.
        Bitmap result = Bitmap.createBitmap(Math.max(1, w), Math.max(1, h), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        if (bgWhite) {
            canvas.drawColor(Color.WHITE);
        }
        // The source is drawn first and the overlay second, so the overlay covers the source where
        // they overlap.
        canvas.drawBitmap(source, sourcePoint[0], sourcePoint[1], null);
        if (overlay != null) {
            canvas.drawBitmap(overlay, overlayPoint[0], overlayPoint[1], null);
        }
        return result;
    }

    private Bitmap stack(Bitmap top, Bitmap bottom, int gap) {
        if (top == null || bottom == null) {
            // If one bitmap is missing, the other comes back unchanged; if both are null, the
            // result is null.
            return top == null ? bottom : top;
        }
        return mergeBitmaps(top, bottom, false, new float[]{0, 0}, new float[]{0, top.getHeight() + gap});
    }

    public Bitmap captureView(View view) {
        // A view that has not been laid out yet has zero size, and this method gives null for it.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public void configureImageView(ImageView imageView) {
        imageView.setAdjustViewBounds(true);
    }

    public Bitmap loadAssetBitmap(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    /** The text wrapped to maxWidth in the set font. */
    public Bitmap renderText(String text, float size, int color, int maxWidth) {
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(size);
        paint.setColor(color);
        paint.setTypeface(fontInfo.getTypeface());
        // The width is clamped to at least 1 before StaticLayout. Line spacing is single, with no
        // extra spacing and no font padding.
        return renderLayout(new StaticLayout(text, paint, Math.max(1, maxWidth), Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false), maxWidth);
    }

    public Bitmap renderLayout(Layout layout, int maxWidth) {
        // The bitmap takes the layout's full wrap width, not the width of its longest line, and is
        // at least 1x1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, Math.min(layout.getWidth(), maxWidth)), Math.max(1, layout.getHeight()), Bitmap.Config.ARGB_8888);
        layout.draw(new Canvas(bitmap));
        return bitmap;
    }

    private Bitmap timeText(String text, int width) {
        // Each \r becomes a line break, so "A\rB" renders on two lines. With no width given, the
        // wrap width is the size times the length plus one; for example, size 24 and 10 characters
        // give 241.
        return renderText(text.replace("\r", "\n"), timeTextSize, timeTextColor, width > 0 ? width : (int) (timeTextSize * text.length()) + 1);
    }

    /** The time text under the bitmap, a space apart. */
    public Bitmap addTimeText(Bitmap bitmap, String text, boolean bgWhite) {
        // The text wraps at the wider of timeTextWidth and the bitmap; for example, a 300-wide
        // bitmap with the default 0 wraps at 300. The bitmap must not be null.
        Bitmap merged = stack(bitmap, timeText(text, Math.max(timeTextWidth, bitmap.getWidth())), timeTextSpace);
        // The white pass runs after stacking, so the gap and the text background turn white too.
        return bgWhite ? mergeBitmaps(merged, null, true, new float[]{0, 0}, new float[]{0, 0}) : merged;
    }

    public Bitmap addMarkText(Bitmap bitmap, String text, boolean bgWhite) {
        return addTimeText(bitmap, text, bgWhite);
    }

    public Bitmap createStampBitmap(int width, String text) {
        return timeText(text, width);
    }

    /** The image fitted into width x height with the stamp text under it. */
    public Bitmap createStampBitmap(int width, int height, Bitmap image, String text) {
        // The image is scaled to exactly width x height, so its aspect ratio is not kept. With no
        // image, the result is only the text bitmap.
        Bitmap fitted = image == null ? null : Bitmap.createScaledBitmap(image, Math.max(1, width), Math.max(1, height), true);
        return stack(fitted, timeText(text, width), timeTextSpace);
    }

    /** The water print drawn into dstRect on a copy of source, the stamp text under it. */
    public Bitmap mergeWithStamp(Bitmap source, Bitmap waterPrint, RectF dstRect, String stampText, boolean bgWhite) {
        // mergeBitmaps draws the source onto a new bitmap, so the caller's source is left
        // unchanged. The source must not be null, because the Canvas needs a bitmap.
        Bitmap result = mergeBitmaps(source, null, bgWhite, new float[]{0, 0}, new float[]{0, 0});
        Canvas canvas = new Canvas(result);
        if (waterPrint != null) {
            // A null source rect scales the whole water print into dstRect.
            canvas.drawBitmap(waterPrint, null, dstRect, null);
        }
        if (stampText != null && !stampText.isEmpty()) {
            Bitmap text = timeText(stampText, (int) dstRect.width());
            // The text's top-left corner sits at the rect's bottom-left corner, and the result
            // grows if the text goes past its edges.
            result = mergeBitmaps(result, text, false, new float[]{0, 0}, new float[]{dstRect.left, dstRect.bottom});
        }
        return result;
    }

    public Bitmap addStampText(Bitmap source, String waterPrintText, String stampText, boolean bgWhite) {
        // The stamp text goes after a \r, which timeText turns into a line break. A null or empty
        // stampText leaves only the water-print text.
        String text = stampText == null || stampText.isEmpty() ? waterPrintText : waterPrintText + "\r" + stampText;
        return addTimeText(source, text, bgWhite);
    }

    /** The stamp text laid out in the given size and colour within maxWidth: one line, with its metrics. */
    public StampLine buildStampLine(String text, float size, int color, int maxWidth) {
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(size);
        paint.setTypeface(fontInfo.getTypeface());
        // Each \r becomes a space, so the text is one logical line. StaticLayout can still wrap it
        // when it is wider than maxWidth; height then covers all lines, while baseline is the
        // first line's.
        String line = text == null ? "" : text.replace("\r", " ");
        // With no maxWidth, the layout width is the measured text width plus one, so the text does
        // not wrap.
        StaticLayout layout = new StaticLayout(line, paint, Math.max(1, maxWidth > 0 ? maxWidth : (int) paint.measureText(line) + 1),
                Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
        StampLine stampLine = new StampLine();
        stampLine.setText(line);
        stampLine.setSourceText(text);
        // The width is capped at the layout width; for example, text measuring 250 in a 200-wide
        // layout gives a width of 200.
        stampLine.setWidth(Math.min(paint.measureText(line), layout.getWidth()));
        stampLine.setHeight(layout.getHeight());
        stampLine.setMaxWidth(layout.getWidth());
        stampLine.setLayoutHeight(layout.getHeight());
        // The baseline of the first line, measured from the top of the layout.
        stampLine.setBaseline(layout.getLineBaseline(0));
        // Paint.ascent is negative above the baseline, so it is negated here to give a positive
        // distance.
        stampLine.setAscent(-paint.ascent());
        stampLine.setTextColor(color);
        stampLine.setTextSize(size);
        stampLine.setFontName(fontInfo.getFontName());
        return stampLine;
    }

    /**
     * The stamp of one save. The text is the given one, or the user and the time; its place is
     * just under the content rect, as wide as the content. The item carries the content image.
     */
    public StampResult buildStampResult(String stampText, Bitmap content, boolean overlap, String userName, RectF rect) {
        // A null or empty stampText is replaced by the user name, a \r and the current time in the
        // form yyyy-MM-dd HH:mm:ss.
        String text = stampText == null || stampText.isEmpty()
                ? userName + "\r" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) : stampText;
        StampLine line = buildStampLine(text, timeTextSize, timeTextColor, (int) rect.width());
        // The stamp is as tall as the taller of the text and the stamp image.
        float height = Math.max(line.getHeight(), stampBitmap == null ? 0 : stampBitmap.getHeight());
        // The coordinates are relative to the content's top-left corner, not to rect.left and
        // rect.top. Example: a 200x100 rect, a space of 4 and text 150 wide and 30 high give
        // (0,104,200,134).
        RectF stampRect = new RectF(0, rect.height() + timeTextSpace, Math.max(rect.width(), line.getWidth()), rect.height() + timeTextSpace + height);
        // The codes are the rect's rounded left and top; for example, a left of 12.6 gives "13".
        String codeX = String.valueOf(Math.round(rect.left));
        String codeY = String.valueOf(Math.round(rect.top));
        String image = content == null ? "" : Base64.encodeToString(compressToBytes(content), Base64.NO_WRAP);
        // The Base64 PNG fills both the image path slot and the image slot; the field name, value
        // and text stay empty.
        RevisionItem item = new RevisionItem("", "", image, image, "", codeX, codeY, rect);
        item.setSignerName(userName);
        // The stamp rect is passed only when overlap is true. A stampBitmap that has been set
        // makes the result flagged.
        return new StampResult(text, codeX, codeY, item, overlap ? stampRect : null, stampBitmap);
    }

    /** Sets the text style (x, y, gap, size, colour, alignment) used to draw loaded revisions' text. */
    public void drawText(int x, int y, int gap, float size, int color, Paint.Align align, FontInfo font) {
        // x is stored in lineSpacing, y in textSize and gap in columnCount. drawBitmap uses
        // columnCount as the space between the text's descent and the bottom edge.
        this.lineSpacing = x;
        this.textSize = y;
        this.columnCount = gap;
        this.zoom = size;
        this.pageIndex = color;
        this.align = align;
        if (font != null) {
            this.fontInfo = font;
        }
    }

    /** The given bitmap at the top of a width x height canvas and the text under it, in the drawText style. */
    public Bitmap drawBitmap(int width, int height, Bitmap remark, String text) {
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(zoom);
        paint.setColor(pageIndex);
        paint.setTypeface(fontInfo.getTypeface());
        paint.setTextAlign(align);
        int top = remark == null ? 0 : remark.getHeight();
        // The height grows to the remark's height when that is taller than height.
        Bitmap result = Bitmap.createBitmap(Math.max(1, width), Math.max(1, Math.max(height, top)), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        if (remark != null) {
            canvas.drawBitmap(remark, 0, 0, null);
        }
        if (text != null) {
            // The x anchor follows the paint's alignment: the right edge, the centre or the left
            // edge.
            float x = align == Paint.Align.RIGHT ? width : align == Paint.Align.CENTER ? width / 2f : 0;
            // The baseline is placed so the descent ends columnCount pixels above the bottom; for
            // example, height 100, columnCount 4 and descent 6 give 90. The text is drawn as one
            // unwrapped line.
            canvas.drawText(text, x, Math.max(height, top) - columnCount - paint.descent(), paint);
        }
        return result;
    }

    /**
     * A null font keeps the current one. height, bottomMargin and align are only stored for the
     * getters and are not read by the rendering methods here.
     */
    public void setTimeText(int size, int color, int width, int height, int bottomMargin, Paint.Align align, FontInfo font) {
        timeTextSize = size;
        timeTextColor = color;
        timeTextWidth = width;
        timeTextHeight = height;
        timeTextBottomSpace = bottomMargin;
        timeTextAlign = align;
        if (font != null) {
            fontInfo = font;
        }
    }

    public void setBottomSpace(int space) { timeTextBottomSpace = space; }
    public void setStampBitmap(Bitmap bitmap) { stampBitmap = bitmap; }
    public float getTimeTextSize() { return timeTextSize; }
    public int getTimeTextColor() { return timeTextColor; }
    public int getTimeTextWidth() { return timeTextWidth; }
    public int getTimeTextHeight() { return timeTextHeight; }
    public int getTimeTextSpace() { return timeTextSpace; }
    public int getTimeTextBottomSpace() { return timeTextBottomSpace; }
    public Paint.Align getTimeTextAlign() { return timeTextAlign; }
    public int getBitmapPadding() { return bitmapPadding; }
    public int getOverlapSpace() { return overlapSpace; }
    /**
     * Returns bitmapPadding, the same value as getBitmapPadding.
     */
    public int getSpacing() { return bitmapPadding; }
    public FontInfo getFontInfo() { return fontInfo; }
    public void setFontInfo(FontInfo fontInfo) { this.fontInfo = fontInfo; }
    public int getMode() { return mode; }
    public void setMode(int mode) { this.mode = mode; }
    public float getZoom() { return zoom; }
    public int getPageIndex() { return pageIndex; }
    public void setPageIndex(int pageIndex) { this.pageIndex = pageIndex; }
    public Paint.Align getAlign() { return align; }
    public int getLineSpacing() { return lineSpacing; }
    public int getTextSize() { return textSize; }
    public int getColumnCount() { return columnCount; }
    public int getRowCount() { return rowCount; }
    public int getTotalPages() { return totalPages; }
}
