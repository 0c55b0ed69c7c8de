package com.bokecc.ccdocview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebView;

import org.json.JSONObject;

/**
 * The web layer under a DocView, of the same size: shows the current page, its picture at the
 * size given, or a blank whiteboard.
 */
public class DocWebView extends WebView {
    public DocWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Told that a page change is under way; each page is shown as it comes, so nothing waits on this. */
    public void setPageChangeComplete(boolean pageChangeComplete) {
    }

    /** Shows a live page change: {action:"page_change", value:{url, width, height, mode, ...}, time}. */
    public void showPageChange(JSONObject pageChange, boolean pageFlag) {
        show(pageChange.optJSONObject("value"));
    }

    /** Shows a page of the doc's history, the page itself or wrapped as a page change. */
    public void setDocHistory(JSONObject history) {
        show(history.has("value") ? history.optJSONObject("value") : history);
    }

    /** The page's picture could not be loaded. */
    public void showLoadFailure() {
        load("<p>The page could not be loaded.</p>");
    }

    private void show(JSONObject page) {
        String url = page.optString("url");
        String size = "width:" + page.optInt("width") + "px;height:" + page.optInt("height") + "px";
        load("#".equals(url) ? "<div style='" + size + ";background:#fff'></div>"
                : "<img style='" + size + "' src='" + TextUtils.htmlEncode(url) + "'>");
    }

    private void load(String body) {
        loadDataWithBaseURL(null, "<html><body style='margin:0'>" + body + "</body></html>", "text/html", "utf-8", null);
    }
}
