package com.almetix.kinggridsign;

/**
 * Stand-in for the handwriting vendor's stroke point: one sampled pen position, with the pen colour
 * and width it was drawn with; start marks the first point of a stroke.
 */
public class Point {
    public float x;
    public float y;
    public float width;
    public int color;
    public boolean start;

    public Point(float x, float y, float width, int color, boolean start) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.color = color;
        this.start = start;
    }
}
