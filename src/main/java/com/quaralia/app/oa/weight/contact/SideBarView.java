/*
 * Splits its height into equal cells, one per index string, and draws each string centred in its
 * cell. A touch maps the finger's y to a cell and passes that string and VISIBLE to the listener;
 * lifting or cancelling sends GONE. Without a listener or strings, touches fall through to View's
 * own handling.
 */
package com.quaralia.app.oa.weight.contact;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The index bar beside the contact list: draws the index letters top to bottom and reports the
 * letter under the finger while it is touched.
 */
public class SideBarView extends View {

    public interface onLetterTouchListener {
        void setLetterVisibility(int visibility);

        void setLetter(String letter);
    }

    private String[] indexStr = new String[0];
    private onLetterTouchListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SideBarView(Context context) {
        this(context, null);
    }

    public SideBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * context.getResources().getDisplayMetrics().density);
    }

    public void setLetterTouchListener(onLetterTouchListener listener) {
        this.listener = listener;
    }

    public void setIndexStr(String[] indexStr) {
        this.indexStr = indexStr;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (indexStr.length == 0) {
            return;
        }
        // Example: 26 strings in 520 px give 20 px cells, and each baseline sits at 20*(i+1)-5,
        // three quarters down its cell.
        float cell = (float) getHeight() / indexStr.length;
        for (int i = 0; i < indexStr.length; i++) {
            canvas.drawText(indexStr[i], getWidth() / 2f, cell * (i + 1) - cell / 4, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener == null || indexStr.length == 0) {
            return super.onTouchEvent(event);
        }
        // Only up and cancel hide the letter; down and move both fall through to report one.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            listener.setLetterVisibility(View.GONE);
            return true;
        }
        // Example: y 130 in 520 px with 26 strings gives 6.5, which truncates to index 6.
        int index = (int) (event.getY() / getHeight() * indexStr.length);
        // While the finger is held it can move above or below the view, giving a negative index or
        // one past the end; clamping keeps the first or last string.
        index = Math.max(0, Math.min(indexStr.length - 1, index));
        listener.setLetterVisibility(View.VISIBLE);
        listener.setLetter(indexStr[index]);
        // Consuming the down event keeps the moves and the final up coming to this view.
        return true;
    }
}
