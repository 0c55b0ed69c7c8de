package com.bokecc.ccdocview.model;

import android.content.Context;

import com.bokecc.sskt.base.CCAtlasClient;
import com.bokecc.sskt.base.doc.LinePoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps the strokes that the classroom client sends, per doc and page: one item per stroke id, its
 * points gathered from every part of the stroke sent.
 */
public class DrawInfo {
    private final Map<String, Map<Integer, List<DrawItem>>> docs = new HashMap<>();

    public DrawInfo(Context context) {
        CCAtlasClient.getInstance().addDrawListener(this::keep);
    }

    private synchronized void keep(JSONObject draw) {
        Map<Integer, List<DrawItem>> pages = docs.get(draw.optString("docid"));
        if (pages == null) {
            docs.put(draw.optString("docid"), pages = new HashMap<>());
        }
        List<DrawItem> items = pages.get(draw.optInt("page"));
        if (items == null) {
            pages.put(draw.optInt("page"), items = new ArrayList<>());
        }
        DrawItem item = null;
        for (DrawItem kept : items) {
            if (kept.drawId.equals(draw.optString("drawid"))) {
                item = kept;
            }
        }
        JSONArray points = draw.optJSONArray("points");
        int first = 0;
        if (item == null) {
            items.add(item = new DrawItem(draw));
        } else {
            first = 1; // a later part begins with the point that the part before ended on
        }
        for (int i = first; i < points.length(); i++) {
            JSONObject point = points.optJSONObject(i);
            item.points.add(new LinePoint(item.drawId, (float) point.optDouble("x"), (float) point.optDouble("y")));
        }
    }

    /** The doc's strokes by page index; empty when none were sent. */
    public synchronized Map<Integer, List<DrawItem>> getCurrentData(String docId) {
        Map<Integer, List<DrawItem>> pages = docs.get(docId);
        return pages == null ? new HashMap<>() : pages;
    }

    /** One stroke: a line of a type (2 pen, 11 laser, 13 highlighter) or an eraser stroke, with its points. */
    public static class DrawItem {
        private final String drawId;
        private final boolean eraser;
        private final int type;
        private final List<LinePoint> points = new ArrayList<>();

        DrawItem(JSONObject draw) {
            drawId = draw.optString("drawid");
            eraser = "erase".equals(draw.optString("event"));
            type = draw.optInt("type");
        }

        public boolean isEraser() { return eraser; }

        public int getType() { return type; }

        public List<LinePoint> getPoints() { return points; }
    }
}
