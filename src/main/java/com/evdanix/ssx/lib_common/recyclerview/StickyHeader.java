package com.evdanix.ssx.lib_common.recyclerview;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

/** A sticky list header (StickyHeaderDecoration's): a view, its height, drawn into a strip of the list. */
public class StickyHeader {
    private final View view;

    public StickyHeader(View view) {
        this.view = view;
    }

    /** The header's height at its own size. */
    public int getHeight() {
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(unspecified, unspecified);
        return view.getMeasuredHeight();
    }

    /** Lays the header out at the size of {@code bounds} and draws it there. */
    public void draw(Canvas canvas, Rect bounds) {
        view.measure(View.MeasureSpec.makeMeasureSpec(bounds.width(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(bounds.height(), View.MeasureSpec.EXACTLY));
        view.layout(0, 0, bounds.width(), bounds.height());
        canvas.save();
        canvas.translate(bounds.left, bounds.top);
        view.draw(canvas);
        canvas.restore();
    }
}
