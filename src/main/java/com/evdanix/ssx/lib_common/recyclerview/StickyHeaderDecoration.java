/*
 * Item decoration that reserves space above each item for which the provider returns a header, and
 * draws those headers over the list. getItemOffsets runs during layout: it tags each child view
 * with its adapter position and pushes the view down by its header's height. onDrawOver later
 * reads those tags, looks up the headers again and draws them. The first visible child's header is
 * pinned to the top of the drawing area; every other header sits in the gap above its item.
 */
package com.evdanix.ssx.lib_common.recyclerview;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 定义具有吸顶作用的Decoration
 */
public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {

    /**
     * May be null, in which case no space is reserved and nothing is drawn.
     */
    private HeaderProvider headerProvider;
    /**
     * Height of the last header seen in getItemOffsets. drawHeaders uses it only for the initial
     * bounds, before each header resets them to its own height.
     */
    private int headerHeight;

    /**
     * Scratch rectangles reused on every draw, so no Rect is allocated per frame.
     */
    private Rect childBounds = new Rect();
    private Rect headerBounds = new Rect();

    public StickyHeaderDecoration(HeaderProvider headerProvider) {
        this.headerProvider = headerProvider;
    }

    private void drawHeaders(Canvas canvas, RecyclerView parent) {
        canvas.save();
        int clipTop = 0;

        // With clipToPadding, headers are clipped to the padded area and the pinned header starts
        // below the top padding; otherwise it starts at y = 0.
        if (parent.getClipToPadding()) {
            clipTop = parent.getPaddingTop();
            int clipBottom = parent.getHeight() - parent.getPaddingBottom();
            int clipLeft = parent.getPaddingLeft();
            int clipRight = parent.getWidth() - parent.getPaddingRight();
            canvas.clipRect(clipLeft, clipTop, clipRight, clipBottom);
        } else {
            parent.getHeight();
        }

        headerBounds.set(parent.getPaddingLeft(), clipTop, parent.getWidth() - parent.getPaddingRight(), clipTop + headerHeight);

        int childCount = parent.getChildCount();
        LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();

        for (int layoutPosition = 0; layoutPosition < childCount; layoutPosition++) {
            View child = parent.getChildAt(layoutPosition);
            // Reads the position that getItemOffsets stored in the tag, so every child must
            // already have been laid out through this decoration.
            int adapterPosition = ((Integer) child.getTag());
            // These bounds include the decoration offset, so childBounds.top is the top of the
            // reserved header gap, not of the item view.
            parent.getLayoutManager().getDecoratedBoundsWithMargins(child, childBounds);
            //绘制头部的view
            if (headerProvider != null) {
                StickyHeader headerView = headerProvider.getHeaderView(adapterPosition);
                if (headerView != null) {
                    // The first child's header sticks to the top; the others sit in the offset
                    // above their item.
                    int top = layoutPosition == 0 ? clipTop : childBounds.top;
                    // Example: with clipTop 20 and a 40 px header, the first child's header spans
                    // 20..60, and a later child whose gap starts at 300 gets 300..340.
                    headerBounds.set(headerBounds.left, top, headerBounds.right, top + headerView.getHeight());
                    headerView.draw(canvas, headerBounds);
                }
            }


        }
        // Restores the clip set above so it does not affect later drawing on the same canvas.
        canvas.restore();
    }


    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // This can be RecyclerView.NO_POSITION (-1), which is passed to the provider as is.
        int adapterPosition = parent.getChildAdapterPosition(view);
        // The tag is how drawHeaders finds this child's adapter position, so any tag the item view
        // already had is overwritten.
        view.setTag(adapterPosition);

        if (headerProvider != null) {
            //获得这个view
            StickyHeader headerView = headerProvider.getHeaderView(adapterPosition);
            if (headerView != null) {
                headerHeight = headerView.getHeight();
                // Only the top offset is set; items without a header keep the zeroed rect
                // RecyclerView passes in.
                outRect.top = headerHeight;
            }
        }
    }


    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Runs after the items are drawn, so headers cover any item content scrolled beneath the
        // pinned position.
        drawHeaders(c, parent);
    }

    public interface HeaderProvider {
        StickyHeader getHeaderView(int adapterPosition);
    }
}
