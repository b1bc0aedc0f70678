/*
 * Turns touches into an ordered 3x3 pattern. A gesture starts when the finger first lands inside a
 * dot's circle, whether on the down event or on a later move. addCell records each new dot in both
 * an ordered list and a row/column grid, and fills in a skipped middle dot along the way. On lift,
 * the listener receives the list. setPattern only changes the colour used for drawing.
 * clearPattern resets the list, the grid and the mode together, and postClearPattern schedules
 * that same reset, cancelling any earlier one.
 */
package com.quaralia.ui.component.lockpattern.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 3x3 手势图案视图：按下开始、划过的点依次连成图案，抬起时回调完成。
 */
public class LockPatternView extends View {

    /**
     * 图案中的一个点。同一行列只有一个实例，可直接用 List.equals 比较图案。
     */
    public static final class Cell {
        /**
         * All nine instances are built once here, and of() only hands out these, which is why
         * comparing cells by reference works.
         */
        private static final Cell[][] CELLS = new Cell[3][3];

        static {
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    CELLS[i][j] = new Cell(i, j);
                }
            }
        }

        public final int row;
        public final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        /**
         * Row and column must each be 0-2; any other value goes outside the array and throws.
         */
        public static Cell of(int row, int column) {
            return CELLS[row][column];
        }

        /** 0..8，按行排列的序号 */
        public int getIndex() {
            return row * 3 + column;
        }
    }

    public enum DisplayMode {
        DEFAULT, ERROR
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternComplete(List<Cell> pattern);
    }

    /**
     * The order in which dots were picked; this is the list the listener receives.
     */
    private final List<Cell> pattern = new ArrayList<Cell>(9);
    /**
     * The same selection kept as a grid for constant-time lookup; it must stay in step with
     * pattern, which is why both are changed only in select and clearPattern.
     */
    private final boolean[][] selected = new boolean[3][3];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private DisplayMode displayMode = DisplayMode.DEFAULT;
    private OnPatternListener listener;
    private boolean tactileFeedback;
    /**
     * True from the first hit dot until lift or cancel; it decides whether a completion is
     * reported and whether the trailing line to the finger is drawn.
     */
    private boolean inProgress;
    /**
     * The latest touch point, kept so onDraw can draw the line from the last dot to the finger.
     */
    private float touchX, touchY;

    /**
     * A single shared instance, so that removeCallbacks can cancel a pending delayed clear.
     */
    private final Runnable clearRunnable = new Runnable() {
        @Override
        public void run() {
            clearPattern();
        }
    };

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        this.tactileFeedback = enabled;
    }

    /** 设置图案显示状态（默认 / 错误） */
    public void setPattern(DisplayMode mode) {
        displayMode = mode;
        invalidate();
    }

    public void clearPattern() {
        // Cancels any delayed clear so it cannot wipe a pattern drawn after this one.
        removeCallbacks(clearRunnable);
        pattern.clear();
        for (boolean[] row : selected) {
            Arrays.fill(row, false);
        }
        displayMode = DisplayMode.DEFAULT;
        invalidate();
    }

    /** delay 毫秒后清除图案 */
    public void postClearPattern(long delay) {
        // Removing first means repeated calls leave only one pending clear, timed from the latest
        // call.
        removeCallbacks(clearRunnable);
        postDelayed(clearRunnable, delay);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Forces a square that fits the smaller side, so the three columns and rows come out
        // equal.
        int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
        // When one side measures 0 the smaller side would collapse the view, so the larger side is
        // used instead.
        if (size == 0) {
            size = Math.max(getMeasuredWidth(), getMeasuredHeight());
        }
        setMeasuredDimension(size, size);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false when disabled lets the touch pass on and leaves the current pattern as
        // it is.
        if (!isEnabled()) {
            return false;
        }
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch always discards the previous pattern, and with it any error
                // colouring or pending clear.
                clearPattern();
                Cell cell = hitCell(touchX, touchY);
                if (cell != null) {
                    inProgress = true;
                    if (listener != null) {
                        listener.onPatternStart();
                    }
                    addCell(cell);
                }
                break;
            // A touch that lands between dots only starts the pattern when the finger slides into
            // a dot, so onPatternStart fires here in that case.
            case MotionEvent.ACTION_MOVE:
                Cell hit = hitCell(touchX, touchY);
                if (hit != null) {
                    if (!inProgress) {
                        inProgress = true;
                        if (listener != null) {
                            listener.onPatternStart();
                        }
                    }
                    addCell(hit);
                }
                break;
            case MotionEvent.ACTION_UP:
                // A touch that never hit a dot reports nothing.
                if (inProgress && !pattern.isEmpty()) {
                    inProgress = false;
                    if (listener != null) {
                        // The listener receives the view's own list, which the next clearPattern
                        // empties, so it must be copied if it is needed later.
                        listener.onPatternComplete(pattern);
                    }
                }
                inProgress = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                inProgress = false;
                clearPattern();
                break;
        }
        invalidate();
        return true;
    }

    /** 加入一个点；与上一个点同线且中间未选的点一并加入 */
    private void addCell(Cell cell) {
        // A dot can appear in the pattern only once; passing over it again is ignored.
        if (selected[cell.row][cell.column]) {
            return;
        }
        if (!pattern.isEmpty()) {
            Cell last = pattern.get(pattern.size() - 1);
            int dr = cell.row - last.row;
            int dc = cell.column - last.column;
            // A middle dot exists only when neither offset is 1. From (0,0) to (0,2), dr=0 and
            // dc=2, giving middle (0,1); to (2,2), the middle is (1,1); to (2,1), dc=1, so no dot
            // is added.
            if (Math.abs(dr) != 1 && Math.abs(dc) != 1) {
                // Both offsets are even here (0 or ±2), so halving them lands exactly on the cell
                // between.
                Cell middle = Cell.of(last.row + dr / 2, last.column + dc / 2);
                // A middle dot that was already picked is not added a second time; the line simply
                // passes over it.
                if (!selected[middle.row][middle.column]) {
                    select(middle);
                }
            }
        }
        select(cell);
    }

    private void select(Cell cell) {
        selected[cell.row][cell.column] = true;
        pattern.add(cell);
        if (tactileFeedback) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
    }

    /**
     * Returns null when no dot is under the point, so callers can ignore touches in the gaps.
     */
    private Cell hitCell(float x, float y) {
        float w = getWidth() / 3f;
        float h = getHeight() / 3f;
        // Before layout the width and height are 0, and dividing by them would give meaningless
        // columns and rows.
        if (w <= 0 || h <= 0) {
            return null;
        }
        // The int cast truncates toward zero, so a point slightly left of the view still gets
        // column 0; the circle test below then rejects it.
        int column = (int) (x / w);
        int row = (int) (y / h);
        if (row < 0 || row > 2 || column < 0 || column > 2) {
            return null;
        }
        // 只在点的圆内命中，便于斜向划过时不误选相邻点
        float dx = x - (column + 0.5f) * w;
        float dy = y - (row + 0.5f) * h;
        // The hit radius is a little larger than the drawn one: with w = h = 300, dots are drawn
        // at radius 90 but register up to 105.
        float radius = Math.min(w, h) * 0.35f;
        return dx * dx + dy * dy <= radius * radius ? Cell.of(row, column) : null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() / 3f;
        float h = getHeight() / 3f;
        float radius = Math.min(w, h) * 0.3f;
        // Both the rings and the lines of the pattern take this colour, so setting ERROR turns the
        // whole drawn pattern red.
        int color = displayMode == DisplayMode.ERROR ? Color.parseColor("#E53935")
                : Color.parseColor("#1E88E5");
        // The stroke width scales with the dot size, which keeps the proportions the same on any
        // screen.
        paint.setStrokeWidth(radius / 6);
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                float cx = (j + 0.5f) * w;
                float cy = (i + 0.5f) * h;
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(selected[i][j] ? color : Color.GRAY);
                canvas.drawCircle(cx, cy, radius, paint);
                if (selected[i][j]) {
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(cx, cy, radius / 3, paint);
                }
            }
        }
        paint.setColor(color);
        // Lines join consecutive entries in pick order, so a pattern of n dots draws n-1 segments.
        for (int k = 1; k < pattern.size(); k++) {
            Cell a = pattern.get(k - 1);
            Cell b = pattern.get(k);
            canvas.drawLine((a.column + 0.5f) * w, (a.row + 0.5f) * h,
                    (b.column + 0.5f) * w, (b.row + 0.5f) * h, paint);
        }
        // The trailing line to the finger is drawn only while a gesture is active.
        if (inProgress && !pattern.isEmpty()) {
            Cell last = pattern.get(pattern.size() - 1);
            canvas.drawLine((last.column + 0.5f) * w, (last.row + 0.5f) * h, touchX, touchY, paint);
        }
    }
}
