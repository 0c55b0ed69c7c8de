/*
 * Tests the whiteboard drawing view on top of its web layer in a room joined through the classroom
 * test rule. setUp joins with a push socket on the mock server, so every stroke the view sends
 * arrives as JSON in the pushed queue. next() turns one pushed message into a compact line, and
 * drawn() reports the paint of the path the view draws. Touches go straight to the view as
 * MotionEvents; the picture and web-layer checks run the main looper until the web layer's loaded
 * HTML shows the expected part.
 */
package com.bokecc.ccdocview;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.bokecc.ccdocview.model.DocBackground;
import com.bokecc.ccdocview.model.DrawInfo;
import com.bokecc.sskt.base.ClassroomTesting;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.*;

import javax.imageio.ImageIO;
import javax.net.ssl.*;

import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import okhttp3.*;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class DocViewTest {
    /**
     * Text frames the client sends on the push socket, in order; next() takes from here.
     */
    private final BlockingQueue<String> pushed = new LinkedBlockingQueue<>();
    /**
     * Copy-on-write because listeners may add from threads other than the test thread.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    @Rule
    public final ClassroomTesting room = new ClassroomTesting();
    private DocWebView web;
    private DocView doc;

    @Before
    public void setUp() throws Exception {
        // The push address answers with a websocket upgrade and queues every message the client
        // sends over it.
        room.replies.put("/push", new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            public void onMessage(WebSocket socket, String text) { pushed.add(text); }
        }));
        // The joined room points its push address at this mock server's port, so strokes are sent
        // to the listener above.
        room.join("'user':{'id':'u1'},'online_users':[],'push_url':'wss://127.0.0.1:" + room.server.getPort() + "/push'");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout frame = new FrameLayout(activity);
        web = new DocWebView(activity, null);
        doc = new DocView(activity, null);
        // Both views are 400x300, and this size is what the stroke points are normalised against:
        // x 100 gives 0.25 and y 150 gives 0.5.
        frame.addView(web, 400, 300);
        frame.addView(doc, 400, 300);
        activity.setContentView(frame);
        doc.setDocWebViewSetVisibility(web);
        doc.setNoInterceptor(true);
        // Runs the main looper so the views are laid out before the page is loaded and the first
        // touch arrives.
        shadowOf(Looper.getMainLooper()).idle();
        // A blank whiteboard page, which later shows up in the pushed lines as doc WhiteBorad and
        // page -1.
        doc.setWebViewData(new JSONObject("{'url':'#','mode':0}"));
    }

    private boolean touch(int action, float x, float y) {
        // Every touch uses event time 0 and no meta state, so only the action and position differ
        // between calls.
        return doc.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /**
     * A horizontal stroke at height y: down, one move and up at the three given x positions.
     */
    private void stroke(float y, float down, float move, float up) {
        touch(ACTION_DOWN, down, y);
        touch(ACTION_MOVE, move, y);
        touch(ACTION_UP, up, y);
    }

    /** Waits until the touch thread has taken the move and queued its next tick, which an advance of 100 ms makes due. */
    private static void awaitTickQueued() throws InterruptedException {
        // The touch work runs on the looper whose thread is named handlerThread; the loop waits,
        // up to 500 tries of 10 ms, until that looper's next task is scheduled later than the
        // current uptime.
        Looper worker = ShadowLooper.getAllLoopers().stream().filter(l -> "handlerThread".equals(l.getThread().getName())).findFirst().get();
        for (int i = 0; i < 500 && shadowOf(worker).getNextScheduledTaskTime().toMillis() <= SystemClock.uptimeMillis(); i++) Thread.sleep(10);
    }

    /** The next stroke pushed to the classroom server: event, type, doc/page, color, thickness and points. */
    private String next(int millis) throws Exception {
        // Returns null when nothing was pushed within the wait, which lets tests assert that a
        // stroke was not sent.
        String text = pushed.poll(millis, TimeUnit.MILLISECONDS);
        if (text == null) return null;
        JSONObject draw = new JSONObject(text);
        // An empty color leaves just "#", as in "draw 2 WhiteBorad/-1 # 6.0 0.25,0.5"; a missing
        // type reads as 0.
        StringBuilder line = new StringBuilder(draw.getString("event") + " " + draw.optInt("type") + " "
                + draw.getString("docid") + "/" + draw.getInt("page") + " #" + draw.optString("color") + " " + draw.getDouble("thickness"));
        JSONArray points = draw.getJSONArray("points");
        for (int i = 0; i < points.length(); i++) {
            line.append(" ").append(points.getJSONObject(i).getDouble("x")).append(",").append(points.getJSONObject(i).getDouble("y"));
        }
        return line.toString();
    }

    /** The colour, alpha and width of the path the view draws, or null. */
    private String drawn() {
        // Draws the view onto a fresh shadow canvas and reads the paint of the first path drawn;
        // the colour is masked to RGB, so 0xffe33423 becomes "e33423".
        Canvas canvas = new Canvas();
        doc.draw(canvas);
        ShadowLegacyCanvas shadow = (ShadowLegacyCanvas) shadowOf(canvas);
        Paint paint = shadow.getPathPaintHistoryCount() == 0 ? null : shadow.getDrawnPathPaint(0);
        return paint == null ? null : Integer.toHexString(paint.getColor() & 0xffffff) + " " + paint.getAlpha() + " " + paint.getStrokeWidth();
    }

    @Test
    public void strokesOfEachToolAreDrawnAndSentWithTheirTypeNormalisedToTheDrawArea() throws Exception {
        // Each pair maps the tool number set on the view to the type that is sent: 1 sends 2, 4
        // sends 13 and 7 sends 11.
        doc.setTimelyPaint(false);
        for (int[] tool : new int[][]{{1, 2}, {4, 13}, {7, 11}}) {
            doc.setCurrentPaintTool(tool[0]);
            stroke(150, 100, 200, 300);
            // With the stroke 100→200→300 at y 150, tools 1 and 4 send the down and move points
            // (0.25 and 0.5), while tool 7 sends the down and up points (0.25 and 0.75).
            assertEquals("draw " + tool[1] + " WhiteBorad/-1 # 6.0 0.25,0.5 " + (tool[0] == 7 ? "0.75" : "0.5") + ",0.5", next(5000));
            assertNotNull(drawn());
        }
        doc.setCurrentPaintTool(1);
        doc.setEraser(true);
        // Timely paint is on, and the 250 ms pause gives it time to send a part, yet the erase
        // arrives as one message only when the touch lifts.
        doc.setTimelyPaint(true); // no live parts for the eraser
        touch(ACTION_DOWN, 100, 150);
        touch(ACTION_MOVE, 200, 150);
        Thread.sleep(250);
        touch(ACTION_UP, 300, 150);
        // The eraser sends type 0 and thickness 0, with the same down and move points as a pen
        // stroke.
        assertEquals("erase 0 WhiteBorad/-1 # 0.0 0.25,0.5 0.5,0.5", next(5000));
        assertNull(next(300));
        // After the erase the view draws no path.
        assertNull(drawn());
    }

    @Test
    public void timelyPaintSendsThePenLineWhileDrawingAndTheStrokeIsKeptWhole() throws Exception {
        // With timely paint on by default, the down alone is sent at once as a one-point stroke.
        touch(ACTION_DOWN, 100, 150);
        assertEquals("draw 2 WhiteBorad/-1 # 6.0 0.25,0.5", next(5000));
        touch(ACTION_MOVE, 200, 150);
        // The next part is sent only when the queued tick comes due, so the clock is advanced only
        // after the tick is known to be queued.
        awaitTickQueued();
        ShadowSystemClock.advanceBy(Duration.ofMillis(100)); // the next part is due
        assertEquals("draw 2 WhiteBorad/-1 # 6.0 0.25,0.5 0.5,0.5", next(5000));
        touch(ACTION_MOVE, 300, 150);
        touch(ACTION_UP, 300, 150);
        // On lift, the last part starts from the previous part's end (0.5), so parts share an end
        // point and the receiver can join them.
        assertEquals("draw 2 WhiteBorad/-1 # 6.0 0.5,0.5 0.75,0.5", next(5000));
        // The kept stroke holds all three points: 100, 200 and 300 normalised to 0.25, 0.5 and
        // 0.75.
        DrawInfo.DrawItem item = doc.getCurrentData().get(-1).get(0);
        // The last point is added to the kept stroke after the part is sent, so this polls for up
        // to 5 s.
        for (int i = 0; i < 500 && item.getPoints().size() < 3; i++) Thread.sleep(10); // kept after it is sent
        assertEquals(3, item.getPoints().size());
        assertEquals(0.75, item.getPoints().get(2).getX(), 1e-6);
    }

    @Test
    public void theTextToolReportsAShortTapAndTool8LeavesTheTouchToTheImage() throws Exception {
        doc.setTimelyPaint(false);
        stroke(150, 100, 200, 300);
        // A first stroke with the default tool is drawn and sent before the text tool is chosen.
        assertNotNull(next(5000));
        doc.setCurrentPaintTool(2);
        doc.setTextClickListener(() -> events.add("text"));
        // Only the stroke that never moves (100, 100, 100) counts as a tap; a stroke that moves,
        // or one lifted at x -5 outside the page, does not.
        stroke(150, 100, 100, 100);
        stroke(150, 100, 200, 300); // no tap
        stroke(150, 100, 200, -5); // lifted off the page
        assertEquals("text", ClassroomTesting.awaitOnMain(events, 300));
        // Exactly one tap is reported: a second event within 30 ms would fail the test.
        assertNull(ClassroomTesting.awaitOnMain(events, 30));
        doc.setCurrentPaintTool(1);
        // A down outside the page is still consumed (true) but starts no stroke, so nothing is
        // pushed.
        assertTrue(touch(ACTION_DOWN, -5, 150)); // outside the page, no stroke going on
        assertNull(next(300));
        doc.setCurrentPaintTool(8);
        // With tool 8 the view does not consume the touch, leaving it to whatever lies beneath.
        assertFalse(touch(ACTION_DOWN, 100, 150));
    }

    @Test
    public void paintSettingsChangeWhatIsDrawnAndSent() throws Exception {
        doc.setTimelyPaint(false);
        // Role paint 0 gives the colour e33423, which is sent as the decimal 14890019 (0xe33423).
        // The width is sent as set: 4.
        doc.setRolePaint(0);
        doc.setStrokeWidth(4);
        stroke(150, 100, 200, 300);
        assertEquals("draw 2 WhiteBorad/-1 #14890019 4.0 0.25,0.5 0.5,0.5", next(5000));
        assertEquals("e33423 255 4.0", drawn());
        // With role paint 1 and tool 4, the stroke is sent in 78a7f5 (7907317) at width 4, but
        // drawn at alpha 125 and width 12, three times the set width.
        doc.setRolePaint(1);
        doc.setCurrentPaintTool(4);
        stroke(150, 100, 200, 300);
        assertEquals("draw 13 WhiteBorad/-1 #7907317 4.0 0.25,0.5 0.5,0.5", next(5000));
        assertEquals("78a7f5 125 12.0", drawn());
        // An explicit colour overrides the role colour: #00ff00 is sent as 65280 and drawn as
        // ff00, with tool 4's alpha and width kept.
        doc.setColor("#00ff00");
        stroke(150, 100, 200, 300);
        assertEquals("draw 13 WhiteBorad/-1 #65280 4.0 0.25,0.5 0.5,0.5", next(5000));
        assertEquals("ff00 125 12.0", drawn());
    }

    @Test
    public void aPageChangeSwitchesDocAndPageAndShowsTheWhiteboardOrTheFittedPicture() throws Exception {
        // A blank page is shown as a box of the view's full 400x300 size.
        assertTrue(html().contains("<div style='width:400px;height:300px;"));
        touch(ACTION_DOWN, 100, 150);
        assertNotNull(next(5000));
        // Changing the page between down and up drops the stroke in progress, so the up sends
        // nothing.
        doc.setDocBackground(new DocBackground("d1", "a.pdf", 3, "https://host/p3.png", 0));
        touch(ACTION_UP, 300, 150);
        assertNull(next(300)); // the stroke went with the page

        String url = picture();
        doc.setWebViewData(new JSONObject().put("url", url).put("mode", 0));
        // The 200x100 picture is fitted to the 400-px width, scaling it by 2 to 400x200.
        assertTrue(shown("<img").contains("<img style='width:400px;height:200px' src='" + url + "'>"));
        doc.setTimelyPaint(false);
        stroke(100, 100, 200, 300);
        // Strokes now carry the new doc and page. y 100 gives 0.25 rather than 100/300, so points
        // are normalised to the fitted picture, not to the whole view.
        assertEquals("draw 2 d1/3 # 6.0 0.25,0.25 0.5,0.25", next(5000));
    }

    @Test
    public void aFailedPictureIsTriedThreeTimesMoreThenTheWebLayerIsTold() throws Exception {
        // Called only for the TLS default it installs; the picture it serves is not used here.
        picture();
        room.replies.put("/missing.png", new MockResponse().setResponseCode(404));
        // A 404 on a scheme-less address in mode 1 makes the web layer show the failure text after
        // the retries.
        doc.setWebViewData(new JSONObject().put("url", "//127.0.0.1:" + room.server.getPort() + "/missing.png").put("mode", 1));
        assertTrue(shown("could not be loaded").contains("could not be loaded"));
        int tries = 0;
        // Drains every request the server saw until 300 ms pass without one, counting only those
        // for the missing picture.
        for (RecordedRequest request; (request = room.server.takeRequest(300, TimeUnit.MILLISECONDS)) != null; ) {
            tries += request.getPath().equals("/missing.png") ? 1 : 0;
        }
        assertEquals(8, tries); // Glide asks through both of its loaders for an https address
    }

    @Test
    public void historyPagesReachTheWebLayerAndSizeMode1ResizesTheViewsAndTellsTheListener() throws Exception {
        // A history page takes the same route to the web layer and is fitted the same way: 200x100
        // becomes 400x200.
        doc.setHistoryData(new JSONObject().put("url", picture()).put("mode", 0));
        assertTrue(shown("<img").contains("width:400px;height:200px"));

        doc.setSizeChangeListener((w, h, docW, docH) -> events.add(w + "x" + h + " doc " + docW + "x" + docH));
        // In size mode 1, a doc size of 200x150 resizes the views to that size and reports view
        // and doc sizes alike to the listener when the next page loads.
        doc.setSizeMode(1);
        doc.setDocSize(200, 150);
        doc.setWebViewData(new JSONObject("{'url':'#','mode':0}"));
        assertEquals("200x150 doc 200x150", events.get(0));
        assertEquals(200, web.getLayoutParams().width);
        assertTrue(html().contains("width:200px;height:150px"));
    }

    /** Serves a 200x100 picture, trusted as the classroom server is; its address over http. */
    private String picture() throws Exception {
        // Installs a TLS context built with the default key and trust managers as the default for
        // HttpsURLConnection.
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, null, null);
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A new TYPE_INT_RGB image is all black; only its 200x100 size matters to the fitting
        // checks.
        ImageIO.write(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB), "png", png);
        room.replies.put("/page.png", new MockResponse().setBody(new Buffer().write(png.toByteArray())));
        // The picture itself is served over plain http on the mock server's port.
        return "http://127.0.0.1:" + room.server.getPort() + "/page.png";
    }

    /** Runs the main looper until the web layer shows the part, at most 5 s; what it shows. */
    private String shown(String part) throws InterruptedException {
        // Polls every 10 ms, running the main looper each time, and returns the last HTML even if
        // the part never showed, so the caller's contains() check fails.
        for (int i = 0; i < 500 && !html().contains(part); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return html();
    }

    private String html() {
        // The HTML most recently loaded into the web layer through loadDataWithBaseURL, as
        // recorded by Robolectric's shadow.
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }
}
