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
        List<DrawItem> items = docs.computeIfAbsent(draw.optString("docid"), doc -> new HashMap<>())
                .computeIfAbsent(draw.optInt("page"), page -> new ArrayList<>());
        DrawItem item = null;
        for (DrawItem kept : items) {
            if (kept.drawId.equals(draw.optString("drawid"))) {
                item = kept;
            }
        }
        JSONArray points = draw.optJSONArray("points");
        int first = 0;
        if (item == null) {
            items.add(item = new DrawItem(draw.optString("drawid")));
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
        return docs.getOrDefault(docId, new HashMap<>());
    }

    /** One stroke, a line or an eraser stroke, with its points. */
    public static class DrawItem {
        private final String drawId;
        private final List<LinePoint> points = new ArrayList<>();

        DrawItem(String drawId) {
            this.drawId = drawId;
        }

        public List<LinePoint> getPoints() { return points; }
    }
}
