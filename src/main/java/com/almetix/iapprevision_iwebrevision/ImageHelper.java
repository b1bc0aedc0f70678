package com.almetix.iapprevision_iwebrevision;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Places new revisions under a field's earlier ones, unpacks loaded revision SVGs and draws drawables to bitmaps. */
public class ImageHelper {
    private static ImageHelper instance;

    public static synchronized ImageHelper getInstance() {
        if (instance == null) {
            instance = new ImageHelper();
        }
        return instance;
    }

    public void setDebugEnabled(boolean enabled) {
    }

    /** The area the page's revisions take so far; null before the first. */
    public RectF getContentBounds(PageInfo page) {
        return page == null || page.getBounds() == null ? null : new RectF(page.getBounds());
    }

    /** Where the next revision starts: at the left, under the area taken. */
    public float[] getOffsets(RectF taken) {
        return taken == null ? new float[]{0, 0} : new float[]{0, taken.bottom};
    }

    /** Unzips a revision value (zipped SVG in Base64) into the cache dir and returns the SVG's path. */
    public String resolveSvgFile(Context context, String value) throws IOException, ZipException {
        File dir = new File(context.getCacheDir(), "revision_svg");
        dir.mkdirs();
        File zip = File.createTempFile("revision", ".zip", dir);
        try (FileOutputStream out = new FileOutputStream(zip)) {
            out.write(Base64.decode(value, Base64.NO_WRAP));
        }
        File target = new File(dir, zip.getName() + "_files");
        new ZipFile(zip).extractAll(target.getAbsolutePath());
        zip.delete();
        File[] files = target.listFiles((d, name) -> name.endsWith(".svg"));
        return files == null || files.length == 0 ? "" : files[0].getAbsolutePath();
    }

    public Bitmap drawToBitmap(Drawable drawable) {
        return drawToBitmap(drawable, new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()));
    }

    /** The part of the drawable inside area. */
    public Bitmap drawToBitmap(Drawable drawable, RectF area) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, Math.round(area.width())), Math.max(1, Math.round(area.height())), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(-area.left, -area.top);
        drawable.setBounds(0, 0, Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()));
        drawable.draw(canvas);
        return bitmap;
    }
}
