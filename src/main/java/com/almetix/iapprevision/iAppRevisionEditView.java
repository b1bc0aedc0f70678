package com.almetix.iapprevision;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.View;

import com.almetix.iapprevision_iwebrevision.StampRenderer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The writing line of the box-per-character dialog: each handwritten character arrives as a bitmap
 * and is set in rows of lineHeight; spaces and line breaks go between them. Saving renders the
 * rows (with the stamp text under them) and hands back the bitmap and its SVG revision.
 */
public class iAppRevisionEditView extends View {
    /** A null entry is a line break. */
    private final List<Bitmap> glyphs = new ArrayList<>();
    private int lineHeight = 100;
    private int spaceSize = 10;
    private float loadBitmapSize = -1;
    private String stampText;

    public iAppRevisionEditView(Context context) {
        super(context);
    }

    public iAppRevisionEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLineHeight(int lineHeight) {
        this.lineHeight = lineHeight;
    }

    public void setEditStampText(String stampText) {
        this.stampText = stampText;
    }

    public void setLoadBitmapSize(float loadBitmapSize) {
        this.loadBitmapSize = loadBitmapSize;
    }

    public void setSpaceSize(int spaceSize) {
        this.spaceSize = spaceSize;
    }

    public boolean isEmpty() {
        for (Bitmap glyph : glyphs) {
            if (glyph != null) {
                return false;
            }
        }
        return true;
    }

    public void clear() {
        glyphs.clear();
        invalidate();
    }

    public void undo() {
        if (!glyphs.isEmpty()) {
            glyphs.remove(glyphs.size() - 1);
            invalidate();
        }
    }

    /** A blank of spaceSize pixels. */
    public void addSpace() {
        addBitmap(Bitmap.createBitmap(Math.max(1, spaceSize), Math.max(1, lineHeight), Bitmap.Config.ARGB_8888));
    }

    public void addEnter() {
        glyphs.add(null);
        invalidate();
    }

    public Bitmap scaleBitmap(Bitmap bitmap, float scale) {
        return ImageUtil.scaleBitmap(bitmap, scale);
    }

    public void addBitmap(Bitmap glyph) {
        glyphs.add(glyph);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawGlyphs(canvas, Integer.MAX_VALUE, getWidth() > 0 ? getWidth() : Integer.MAX_VALUE);
    }

    /** Draws the glyphs in rows, perLine at most and within width; returns {widest row, height}. */
    private int[] drawGlyphs(Canvas canvas, int perLine, int width) {
        int x = 0, y = 0, widest = 0, inLine = 0;
        for (Bitmap glyph : glyphs) {
            if (glyph == null || inLine >= perLine || x + glyph.getWidth() > width && inLine > 0) {
                x = 0;
                y += lineHeight;
                inLine = 0;
                if (glyph == null) {
                    continue;
                }
            }
            if (canvas != null) {
                canvas.drawBitmap(glyph, x, y + Math.max(0, lineHeight - glyph.getHeight()), null);
            }
            x += glyph.getWidth();
            widest = Math.max(widest, x);
            inLine++;
        }
        return new int[]{widest, y + lineHeight};
    }

    /**
     * Renders the written rows, lineCount characters a row, scaled down to the load size, with the
     * stamp text (or the signer and the time) under them when stampVisible; hands the bitmap to the
     * callback, then the SVG revision of field sealName once it is written.
     */
    public void save(Activity activity, int lineCount, final String signer, final String sealName, boolean stampVisible,
                     boolean trailing, final ResultCallback callback) {
        int[] size = drawGlyphs(null, lineCount, Integer.MAX_VALUE);
        Bitmap rows = Bitmap.createBitmap(Math.max(1, size[0]), Math.max(1, size[1]), Bitmap.Config.ARGB_8888);
        drawGlyphs(new Canvas(rows), lineCount, Integer.MAX_VALUE);
        if (loadBitmapSize > 0 && rows.getWidth() > loadBitmapSize) {
            rows = ImageUtil.scaleBitmap(rows, loadBitmapSize / rows.getWidth());
        }
        if (stampVisible) {
            String text = TextUtils.isEmpty(stampText) ? signer + "\r" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) : stampText;
            rows = BitmapHelper.getInstance().addMarkText(rows, text, false);
        }
        final Bitmap result = rows;
        callback.onBitmapReady(result);
        File dir = new File(activity.getFilesDir(), "iAppRevision_V4");
        dir.mkdirs();
        RectF bounds = new RectF(0, 0, result.getWidth(), result.getHeight());
        SvgParams params = new SvgParams(signer, ImageUtil.getScreenType(activity), getResources().getDisplayMetrics().density, "0", "0");
        new CreateSVGTask(result, activity, sealName, new File(dir, sealName + signer + System.currentTimeMillis()).getPath(), bounds, false,
                null, null, false, null, false, params).setCallback(new SvgCallback() {
            @Override
            public void notifyFile(File svgFile) {
                StampRenderer.getInstance().addEntryPath(sealName, svgFile.getAbsolutePath());
            }

            @Override
            public void onSvgReady(String value, RectF newSize) {
                String image = Base64.encodeToString(BitmapHelper.getInstance().compressToBytes(result), Base64.NO_WRAP);
                RevisionItem item = new RevisionItem(sealName, value, image, image, "", "0", "0", newSize);
                item.setSignerName(signer);
                callback.onRevisionReady(item);
            }

            @Override
            public void onSvgError(String fileError) {
            }
        }).execute();
    }
}
