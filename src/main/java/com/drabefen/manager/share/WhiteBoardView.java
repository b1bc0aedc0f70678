/*
 * Draws the finished strokes of the board set through setWhiteBoard, using one shared anti-aliased
 * paint whose colour alone changes per stroke. A stroke still being drawn is not in getStrokes, so
 * it appears only once it is kept.
 */
package com.drabefen.manager.share;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * The view that shows a whiteboard: its strokes, each in its colour.
 */
public class WhiteBoardView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private WhiteBoard whiteBoard;

    public WhiteBoardView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (whiteBoard == null) {
            return;
        }
        for (WhiteBoard.Stroke stroke : whiteBoard.getStrokes()) {
            paint.setColor(stroke.color);
            canvas.drawPath(stroke.path, paint);
        }
    }

    public void setWhiteBoard(WhiteBoard whiteBoard) {
        this.whiteBoard = whiteBoard;
        // invalidate asks for a redraw, so the new board, or an empty view for null, shows at
        // once.
        invalidate();
    }

    public WhiteBoard getWhiteBoard() {
        return whiteBoard;
    }
}
