package com.almetix.kinggridsign;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import com.almetix.commonrequestauthority.AuthorityRequest;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Stand-in for the handwriting vendor's drawing view: it keeps the strokes drawn on it (or handed
 * to it) as points, draws them, and renders them into bitmaps, but only once the licence request
 * of setAuthorization is granted (the licence stand-in refuses every request): before, it keeps
 * and draws no stroke. Undo and redo work per stroke. With auto save on, a finished stroke is
 * sent after the set time to the handler as message 2015 with the strokes' bitmap under
 * "bitmap", and the view starts empty again.
 */
public class AlmeTixView extends View {
    public interface d {
        void onPenTouch(MotionEvent event);
    }

    private final LinkedList<Point> points = new LinkedList<>();
    private final List<List<Point>> undone = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean authorized = false;
    private boolean canDraw = true;
    private boolean locked = false;
    private boolean penOn = true;
    private boolean erasing = false;
    private int penColor = Color.BLACK;
    private float penSize = 4;
    private int penType;
    private long autoSaveTime = 1000;
    private Handler autoSaveHandler;
    private d touchListener;
    private final Runnable autoSave = this::sendContent;

    public AlmeTixView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void a() {
        locked = true;
    }

    public void b() {
        locked = false;
    }

    /** True while nothing is drawn. */
    public boolean c() {
        return points.isEmpty();
    }

    public void f() {
        penOn = true;
    }

    public void i() {
        penOn = false;
    }

    public void h() {
        points.clear();
        undone.clear();
        invalidate();
    }

    public void j() {
        h();
        erasing = false;
        penOn = true;
    }

    public void undo() {
        int start = points.size() - 1;
        while (start > 0 && !points.get(start).start) {
            start--;
        }
        if (start < 0) {
            return;
        }
        List<Point> stroke = new ArrayList<>(points.subList(start, points.size()));
        points.subList(start, points.size()).clear();
        undone.add(stroke);
        invalidate();
    }

    public void redo() {
        if (!undone.isEmpty()) {
            points.addAll(undone.remove(undone.size() - 1));
            invalidate();
        }
    }

    public void a(Point point, float scale, boolean keep, float yOffset) {
        if (!authorized) {
            return;
        }
        points.add(new Point(point.x * scale, point.y * scale, point.width, point.color, point.start));
    }

    public void a(LinkedList<Point> list, boolean keep) {
        if (authorized && list != points) {
            points.clear();
            points.addAll(list);
        }
        invalidate();
    }

    public void a(boolean saveAll, RectF area) {
    }

    public void a(boolean saveTopAndBottom) {
    }

    public void a(int width, int height) {
        invalidate();
    }

    /** The strokes' bounding rectangle widened by scale times the widest pen, kept inside the view. */
    public RectF a(float scale) {
        RectF rect = getCoordinatesRect();
        if (rect == null) {
            return new RectF();
        }
        float pad = 0;
        for (Point p : points) {
            pad = Math.max(pad, p.width * scale);
        }
        rect.inset(-pad, -pad);
        rect.left = Math.max(0, rect.left);
        rect.top = Math.max(0, rect.top);
        if (getWidth() > 0) {
            rect.right = Math.min(getWidth(), rect.right);
        }
        if (getHeight() > 0) {
            rect.bottom = Math.min(getHeight(), rect.bottom);
        }
        return rect;
    }

    /** The strokes inside rect, drawn on a transparent bitmap of the rect's size. */
    public Bitmap a(RectF rect) {
        int w = Math.max(1, Math.round(rect.width()));
        int h = Math.max(1, Math.round(rect.height()));
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(-rect.left, -rect.top);
        drawStrokes(canvas);
        return bitmap;
    }

    public RectF getCoordinatesRect() {
        if (points.isEmpty()) {
            return null;
        }
        RectF rect = new RectF(points.getFirst().x, points.getFirst().y, points.getFirst().x, points.getFirst().y);
        for (Point p : points) {
            rect.union(p.x, p.y);
        }
        return rect;
    }

    public LinkedList<Point> getWritePoints() {
        return points;
    }

    public void setCanDraw(boolean canDraw) {
        this.canDraw = canDraw;
    }

    public void setErasureMode(boolean erasing) {
        this.erasing = erasing;
    }

    public int getPenColor() {
        return penColor;
    }

    public void setPenColor(int penColor) {
        this.penColor = penColor;
    }

    public void setPenSize(float penSize) {
        this.penSize = penSize;
    }

    public void setPenType(int penType) {
        this.penType = penType;
    }

    public void setAutoSaveTime(long time) {
        this.autoSaveTime = time;
    }

    public void setAdjustiveValue(float value) {
    }

    public void setCanAutoSaveContent(boolean autoSave, Handler handler) {
        this.autoSaveHandler = autoSave ? handler : null;
    }

    /** Asks the licence server to register the grid; a granted answer starts with "1,". */
    public void setAuthorization(Activity activity, final Activity owner, String packageName, String type, String a, String b, String url) {
        final AuthorityRequest request = new AuthorityRequest(activity, packageName, type, a, b, url) {
            @Override
            protected void onResult(SparseArray<String> data) {
                authorized = data.size() > 0 && data.valueAt(0).startsWith("1,");
            }
        };
        request.setOnReadyListener(() -> request.request(owner));
    }

    public void setSupportEbenT7Mode(boolean support) {
    }

    public void setOnPenTouchListener(d listener) {
        this.touchListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchListener != null) {
            touchListener.onPenTouch(event);
        }
        if (!authorized || !canDraw || locked || !penOn) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        if (erasing) {
            points.removeIf(p -> Math.hypot(p.x - x, p.y - y) <= penSize * 2);
        } else {
            points.add(new Point(x, y, penSize, penColor, event.getActionMasked() == MotionEvent.ACTION_DOWN));
            undone.clear();
        }
        removeCallbacks(autoSave);
        if (event.getActionMasked() == MotionEvent.ACTION_UP && autoSaveHandler != null) {
            postDelayed(autoSave, autoSaveTime);
        }
        invalidate();
        return true;
    }

    private void sendContent() {
        if (points.isEmpty() || autoSaveHandler == null) {
            return;
        }
        Message msg = autoSaveHandler.obtainMessage(2015);
        Bundle data = new Bundle();
        data.putParcelable("bitmap", a(a(1f)));
        msg.setData(data);
        h();
        autoSaveHandler.sendMessage(msg);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawStrokes(canvas);
    }

    private void drawStrokes(Canvas canvas) {
        Point last = null;
        for (Point p : points) {
            paint.setColor(p.color);
            paint.setStrokeWidth(p.width);
            if (last == null || p.start) {
                canvas.drawPoint(p.x, p.y, paint);
            } else {
                canvas.drawLine(last.x, last.y, p.x, p.y, paint);
            }
            last = p;
        }
    }
}
