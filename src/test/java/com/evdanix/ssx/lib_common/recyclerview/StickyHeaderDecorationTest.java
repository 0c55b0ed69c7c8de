/*
 * Tests StickyHeaderDecoration on a 12-item list of 50px rows, where the header lookup returns a
 * 20px header for positions 0 and 2 and null for the rest. It checks that layout pushes items down
 * to make room for their header. It then records canvas translations and header draws into one
 * shared list, before and after a scroll, so their order can be compared.
 */
package com.evdanix.ssx.lib_common.recyclerview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StickyHeaderDecorationTest {
    /**
     * Shared by the recording canvas and the header views, so translations and draws interleave in
     * the order they are called.
     */
    private final List<String> drawn = new ArrayList<>();

    /** Items 50px high; items 0 and 2 start a section with a 20px header. */
    @Test
    public void itemsMakeRoomForTheirHeaderAndTheFirstHeaderSticksToTheTop() {
        Activity context = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
                View item = new View(context);
                item.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
                return new RecyclerView.ViewHolder(item) { };
            }
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) { }
            public int getItemCount() { return 12; }
        });
        // Only positions 0 and 2 pass: 4 and above fail position < 4, and odd positions fail the
        // even check.
        StickyHeaderDecoration decoration = new StickyHeaderDecoration(position -> position % 2 == 0 && position < 4 ? header(context, position) : null);
        list.addItemDecoration(decoration);
        // Fixes the list at 200 by 400 pixels, which gives each header a width of 200.
        context.setContentView(list, new ViewGroup.LayoutParams(200, 400));
        shadowOf(Looper.getMainLooper()).idle();
        // Item 0 starts at 20, below its header; item 1 at 20 + 50 = 70; item 2 at 70 + 50 + 20 =
        // 140, leaving room for its own header.
        assertEquals("20 70 140", list.getChildAt(0).getTop() + " " + list.getChildAt(1).getTop() + " " + list.getChildAt(2).getTop());

        Canvas canvas = new Canvas() {
            // Records each translation without moving the canvas, so the entries show where the
            // decoration places each header.
            public void translate(float dx, float dy) { drawn.add("at " + (int) dx + "," + (int) dy); }
        };
        // Header 0 is drawn at the top and header 2 at 140 - 20 = 120, just above its item; each
        // is measured to 200x20.
        decoration.onDrawOver(canvas, list, new RecyclerView.State());
        // After a 30px scroll item 0 begins at -10 but its header stays at y 0, while header 2
        // moves to 120 - 30 = 90.
        list.scrollBy(0, 30);
        drawn.add("scrolled");
        decoration.onDrawOver(canvas, list, new RecyclerView.State());
        assertEquals("[at 0,0, 0: 200x20, at 0,120, 2: 200x20, scrolled, at 0,0, 0: 200x20, at 0,90, 2: 200x20]",
                drawn.toString());
    }

    private StickyHeader header(Context context, int position) {
        View view = new View(context) {
            protected void onDraw(Canvas canvas) { drawn.add(position + ": " + getWidth() + "x" + getHeight()); }
        };
        // The minimum height is what gives the header its 20px height when it is measured.
        view.setMinimumHeight(20);
        return new StickyHeader(view);
    }
}
