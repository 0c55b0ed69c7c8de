package com.bokecc.sskt.base.doc;

/**
 * A point of a stroke, its x and y normalised to the page's draw area: 0 at the left or top edge,
 * 1 at the right or bottom edge.
 */
public class LinePoint {
    private final String drawId;
    private final float x;
    private final float y;

    public LinePoint(String drawId, float x, float y) {
        this.drawId = drawId;
        this.x = x;
        this.y = y;
    }

    public String getDrawId() { return drawId; }

    public float getX() { return x; }

    public float getY() { return y; }
}
