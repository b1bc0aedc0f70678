/*
 * An EditText stub: line height, text shown black or transparent, editing toggled with enabled
 * state, and its laid-out text, or one line shifted up by that line's top, drawn into a new
 * bitmap, null before layout.
 */
package com.almetix.kinggridsign;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.Layout;
import android.widget.EditText;

/**
 * Stand-in for the handwriting vendor's ruled text field: an EditText with a line height, that can
 * hide its text, stop taking input, and render its text (or one line of it) into a bitmap.
 */
public class AlmeTixEditText extends EditText {
    private int lineHeight;
    private boolean editing = true;

    public AlmeTixEditText(Context context) {
        super(context);
    }

    public void setLine_height(int height) {
        this.lineHeight = height;
        setLineSpacing(0, 1);
        setLineHeight(height);
    }

    public int getLine_height() {
        return lineHeight;
    }

    public void showText() {
        setTextColor(Color.BLACK);
    }

    public void hideText() {
        setTextColor(Color.TRANSPARENT);
    }

    public void pauseEditing() {
        editing = false;
        setEnabled(false);
    }

    public void resumeEditing() {
        editing = true;
        setEnabled(true);
    }

    public boolean isEditing() {
        return editing;
    }

    public int getCurrentCursorLine() {
        Layout layout = getLayout();
        return layout == null ? 0 : layout.getLineForOffset(Math.max(0, getSelectionStart()));
    }

    public Bitmap getTextBitmap() {
        Layout layout = getLayout();
        if (layout == null || length() == 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, layout.getWidth()), Math.max(1, layout.getHeight()), Bitmap.Config.ARGB_8888);
        layout.draw(new Canvas(bitmap));
        return bitmap;
    }

    public Bitmap getLineBitmap(int line) {
        Layout layout = getLayout();
        if (layout == null || line < 0 || line >= layout.getLineCount()) {
            return null;
        }
        int top = layout.getLineTop(line);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, layout.getWidth()), Math.max(1, layout.getLineBottom(line) - top), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(0, -top);
        layout.draw(canvas);
        return bitmap;
    }

    public void setBackgroundBitmap(Bitmap bitmap) {
        setBackground(new BitmapDrawable(getResources(), bitmap));
    }
}
