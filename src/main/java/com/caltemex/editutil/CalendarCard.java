package com.caltemex.editutil;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * One month of the date-picker dialog: a grid of six weeks, Sunday first, starting at the month of
 * the dialog's date. Tapping a day of the month reports it; sliding moves a month on or back and
 * reports the new month.
 */
public class CalendarCard extends View {
    public interface DateListener {
        void onDateSelected(CustomDate date);

        void onMonthChanged(CustomDate date);
    }

    private static final int ROWS = 6;
    private final DateListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final CustomDate shown;
    private final int pickedDay;

    public CalendarCard(DJEditViewUtil util, Context context, DateListener listener) {
        super(context);
        this.listener = listener;
        this.shown = util.getYear() > 0 ? new CustomDate(util.getYear(), util.getMonth(), 1)
                : new CustomDate(CalendarUtil.getCurrentYear(), CalendarUtil.getCurrentMonth(), 1);
        this.pickedDay = util.getDay();
        paint.setTextAlign(Paint.Align.CENTER);
        listener.onMonthChanged(shown);
    }

    /** The next month. */
    public void rightSlide() {
        moveMonth(1);
    }

    /** The month before. */
    public void leftSlide() {
        moveMonth(-1);
    }

    private void moveMonth(int by) {
        int index = shown.year * 12 + shown.month - 1 + by;
        shown.year = index / 12;
        shown.month = index % 12 + 1;
        invalidate();
        listener.onMonthChanged(shown);
    }

    /** The day of the shown month in the given cell, 0 when the cell lies outside the month. */
    private int dayAt(int row, int column) {
        int day = row * 7 + column - CalendarUtil.getFirstWeekdayOfMonth(shown.year, shown.month) + 1;
        return day >= 1 && day <= CalendarUtil.getDaysInMonth(shown.year, shown.month) ? day : 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellW = getWidth() / 7f;
        float cellH = getHeight() / (float) ROWS;
        paint.setTextSize(cellH / 2.5f);
        for (int row = 0; row < ROWS; row++) {
            for (int column = 0; column < 7; column++) {
                int day = dayAt(row, column);
                if (day == 0) {
                    continue;
                }
                CustomDate date = new CustomDate(shown.year, shown.month, day);
                paint.setColor(CalendarUtil.isToday(date) ? Color.RED : day == pickedDay ? Color.BLUE : Color.BLACK);
                canvas.drawText(String.valueOf(day), cellW * (column + 0.5f), cellH * (row + 0.65f), paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && getWidth() > 0 && getHeight() > 0) {
            int column = Math.min(6, (int) (event.getX() * 7 / getWidth()));
            int row = Math.min(ROWS - 1, (int) (event.getY() * ROWS / getHeight()));
            int day = dayAt(row, column);
            if (day > 0) {
                listener.onDateSelected(new CustomDate(shown.year, shown.month, day));
            }
        }
        return true;
    }
}
