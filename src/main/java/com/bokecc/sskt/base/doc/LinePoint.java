package com.bokecc.sskt.base.doc;

/**
 * A point of a stroke, its x and y normalised to the page's draw area: 0 at the left or top edge,
 * 1 at the right or bottom edge. The stroke's id is not kept: the stroke holds its points.
 */
public class LinePoint {
    private final float x;
    private final float y;

    public LinePoint(String drawId, float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() { return x; }

    public float getY() { return y; }
}
