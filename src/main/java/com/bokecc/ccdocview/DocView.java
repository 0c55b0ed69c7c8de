/*
 * Renders the current whiteboard or document page as an ImageView over a DocWebView, and turns the
 * user's touches into strokes sent through CCAtlasClient. Page data comes in through
 * setWebViewData (live) or setHistoryData (history). Whiteboards and docType 5 or 6 go straight to
 * the web view with a computed size; other pages are first loaded with Glide, and
 * ImageLoadListener fits them and forwards them. Touches flow from onTouchEvent through
 * sendTouchMessage to a HandlerThread, where TouchHandler builds the Path and the normalised point
 * list; onDraw paints that Path on the UI thread. setDocWebViewSetVisibility must be called before
 * any page data, because every page path calls the web view; setDocBackground supplies the docId,
 * fileName and pageIndex that strokes are sent with.
 */
package com.bokecc.ccdocview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bokecc.ccdocview.model.DocBackground;
import com.bokecc.ccdocview.model.DrawInfo;
import com.bokecc.common.utils.Tools;
import com.bokecc.robust.ChangeQuickRedirect;
import com.bokecc.robust.PatchProxy;
import com.bokecc.robust.PatchProxyResult;
import com.bokecc.sskt.base.CCAtlasClient;
import com.bokecc.sskt.base.doc.LinePoint;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.HttpException;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文档视图，负责渲染上层的白板文档
 */
public class DocView extends ImageView {
    /**
     * Passed to every PatchProxy.proxy call in this class; whenever the returned result reports
     * isSupported, the method returns at once, using the proxy's result where it returns a value.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    private Paint paint;
    private String picUrl;
    private Context context;
    private DocWebView webView;
    private Canvas canvas;
    private DrawInfo.DrawItem drawInfo;
    private DocBackground docBackground;
    private Path path;
    private boolean isDrawing;
    /**
     * When true, each non-text stroke starts a tick on the touch thread that sends the points
     * gathered so far every 100 ms.
     */
    private boolean timelyPaint = true;
    /**
     * Decides which size ImageLoadListener writes into the page JSON: the fitted draw size when
     * true, the image's intrinsic size when false.
     */
    private boolean useThumbnail = true;
    /**
     * Stays -1 until setDocBackground supplies the real page index.
     */
    private int pageIndex = -1;
    /**
     * End point of the laser line (tool 7); onDraw draws from pointX/pointY to here.
     */
    private float moveX;
    private float moveY;
    /**
     * Sent with every stroke; setDocBackground compares it with lastDocId to detect a change of
     * document.
     */
    private String docId = "WhiteBorad";
    private String fileName = "WhiteBorad";
    private float strokeWidth = 6.0F;
    private DrawInfo drawHelper; //data 数据管理类
    private boolean isWhiteboard = true;
    /**
     * Filled only by setDocSize; it is the target box in size mode 1 and the fallback size before
     * layout.
     */
    private DocSize docSize = new DocSize();
    /**
     * Only when true does onTouchEvent treat touches as drawing; otherwise they go to ImageView's
     * default handling.
     */
    private boolean noInterceptor = false;
    /**
     * Previous touch position: the control point for quadTo in MOVE, and for the text tool the
     * position of the down, used in the tap test.
     */
    private float downX;
    private float downY;
    /**
     * True from a stroke's DOWN until finishStroke; set on the touch thread and read by the
     * real-time tick on the same thread.
     */
    private boolean isMoving = false;
    private boolean isGesture = false;
    /**
     * User id from CCAtlasClient joined with the current millisecond, made fresh at every DOWN and
     * stamped on each LinePoint of that stroke.
     */
    private String drawId;
    /**
     * The pen colour as a decimal string of its hex digits, e.g. "#ff0000" becomes "16711680";
     * sent with each stroke.
     */
    private String colorValue;
    private boolean keepWidth;
    /**
     * Passed on to showPageChange; no code here assigns it, so it keeps its initial false.
     */
    private boolean pageFlag = false;
    private int retryCount;//重新获取图片尺寸的次数
    private HandlerThread handlerThread;
    private Handler handler;
    /**
     * Laser start point; finishStroke sets pointX to -1 so onDraw stops rebuilding the laser line.
     */
    private float pointX;
    private float pointY;
    private TouchHandler gestureHandler;
    /**
     * Where a text tap landed, as a fraction of the page area (0 to 1 on each axis).
     */
    private float offsetX;
    private float offsetY;
    private long lastClickTime;
    private TextClickListener textClickListener;
    /**
     * Size of the page as fitted and centred in the view; touch coordinates are divided by these
     * to give page-relative points.
     */
    private int drawWidth;
    private int drawHeight;

    /**
     * Original size of the current page (posted size or intrinsic image size), exposed through
     * getDocWidth/getDocHeight.
     */
    private int docWidth;
    private int docHeight;
    /**
     * Volatile because it is set by the page-data methods and read when getPicSize builds the
     * listener, which routes the page to setDocHistory or showPageChange.
     */
    private volatile boolean isHistory = false;
    /**
     * 0 fits pages into the view as laid out; 1 fits them into docSize and resizes the view.
     */
    private int sizeMode;
    private int rolePaint;
    /**
     * Hex digits without '#', used by setRolePaint for every role other than 0.
     */
    private String defaultColor = "78a7f5";
    private SizeChangeListener sizeChangeListener;

    /**
     * docId from the previous setDocBackground call, used only to compute docChanged.
     */
    private String lastDocId;
    /**
     * Current tool: 1 and 4 draw smoothed paths, 2 is text, 7 is the laser, 8 leaves touches to
     * ImageView; 1 is the default.
     */
    private int paintTool = 1;
    /**
     * Width sent with eraser strokes, derived from docSize in setEraser.
     */
    private float eraserSize;

    /**
     * JSON of the page being loaded, kept so that a retried load sends the same object to the
     * listener.
     */
    private JSONObject pageData;
    /**
     * True when the latest setDocBackground brought a docId different from the previous one; only
     * then does ImageLoadListener resize the view.
     */
    private boolean docChanged;
    private int textSize = 10;
    private boolean isEraser = false;

    public DocView(Context context, AttributeSet attr) {
        super(context, attr);

        this.context = context;
        this.canvas = new Canvas();
        drawHelper = new DrawInfo(context);


        // Anti-aliased stroke paint with round joins and caps, so the many short quad segments of
        // a stroke meet without visible corners.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setFilterBitmap(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeWidth);

    }

    /**
     * 按文档原始宽高比计算在视图内的绘制尺寸
     * 
     * @param width
     * @param height
     */
    private void calculateSize(int width, int height) {
        if (PatchProxy.proxy(new Object[] { new Integer(width), new Integer(height) }, this,
                changeQuickRedirect, false, 203, new Class[] { int.class, int.class },
                void.class).isSupported) {
            return;
        }
        // Fits the document into the view while keeping its aspect ratio: view 1000x500 (ratio
        // 2.0) with doc 800x600 (1.33) fills the height, 500 high and 666 wide; view 400x800 (0.5)
        // fills the width, 400 wide and 300 high. The math is done in double so that integer sizes
        // don't truncate the ratios.
        docWidth = width;
        docHeight = height;
        float winr = (float) (this.getWidth() * 1.0 / this.getHeight());// 窗口的宽高比
        float bmpr = (float) (docWidth * 1.0 / docHeight);// docWidth高计算的宽高比

        if (winr >= bmpr) {
            drawHeight = this.getHeight();
            drawWidth = (int) (drawHeight * bmpr);
        } else {
            drawWidth = this.getWidth();
            drawHeight = (int) (drawWidth / bmpr);
        }
        log("---calculateSize--originalWidth:" + docWidth + "  originalHeight:" + docHeight
                + "; drawWidth:" + drawWidth + "  drawHeight:" + drawHeight);
    }

    /**
     * Callback on the touch thread's looper. A message with what == 2 is the real-time send tick;
     * any other message carries a TouchEventData. Its points list belongs to this instance, so the
     * tick and the stroke code share it.
     */
    private class TouchHandler implements Handler.Callback {
        public static ChangeQuickRedirect changeQuickRedirect;
        /**
         * Uptime of the text tool's DOWN, for the 300 ms short-press test in finishStroke.
         */
        private long lastTime;
        /**
         * Page-relative points of the current stroke that have not yet been sent.
         */
        private ArrayList<LinePoint> points;

        @Override
        public boolean handleMessage(Message msg) {
            PatchProxyResult result = PatchProxy.proxy(new Object[] { msg }, this, changeQuickRedirect,
                    false, 214, new Class[] { Message.class }, boolean.class);
            if (result.isSupported) {
                return (Boolean) result.result;
            }
            // Real-time tick: only tool 1 without the eraser sends partial strokes; other tools
            // send only when the stroke ends.
            if (msg.what == 2) {// 实时画笔渲染
                try {
                    if (isMoving && paintTool == 1 && !isEraser) {// 只要画笔工具可以实时渲染
                        // 目前不支持橡皮擦实时渲染
                        if (points != null && points.size() > 0) {// 实时渲染完成后需要清空points内的数据
                            // The last point is kept after the batch is cleared, so the next batch
                            // starts where this one ended and the pieces join on the far side.
                            LinePoint l = points.get(points.size() - 1);// 先保存最后一个点
                            CCAtlasClient.getInstance().sendLine(fileName, pageIndex, docId, drawWidth, drawHeight, colorValue,
                                    strokeWidth, points, drawId);
                            points.clear();// 清空数据
                            if (l != null) { // 添加上次的终点
                                points.add(l);
                            }

                        }
                    }
                } catch (Exception e) {
                    Tools.handleException("DocView-exception-", e);
                }
                // Reschedules itself whether or not anything was sent, so the tick keeps running
                // until finishStroke removes what == 2 messages or the thread quits.
                handler.sendEmptyMessageDelayed(2, 100L);// 每次间隔100ms
                return true;
            }
            // Every message other than the tick is a touch snapshot made by sendTouchMessage.
            TouchEventData data = (TouchEventData) msg.obj;
            float mx = data.getX();
            float my = data.getY();
            // Bounds of the centred page area: in a 1000x600 view with a 800x600 page, left = 100,
            // right = 900, top = 0, bottom = 600.
            int top = (DocView.this.getHeight() - drawHeight) / 2;
            int bottom = top + drawHeight;
            int left = (DocView.this.getWidth() - drawWidth) / 2;
            int right = left + drawWidth;

            // 触摸点在绘制区域外时结束当前笔画
            if (mx < left || mx > right || my < top || my > bottom) {
                // 文字工具不处理
                if (paintTool == 2) {
                    isMoving = false; // a touch begun inside the area ends here
                    return true;
                } else {
                    // Moving off the page ends the stroke just as an UP would, so it is sent with
                    // the points gathered so far.
                    finishStroke(mx, my, left, top);
                    return true;
                }
            }
                // ACTION_MASK strips the pointer index bits, so multi-touch actions match the
                // plain constants.
                switch (data.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        startStroke(data,top,bottom,left,right,mx,my);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        //文字无move行为
                        if (paintTool == 2) {
                            break;
                        }
                        if (isMoving) {
                            // Each move adds a quadratic curve with the previous point as control
                            // and the midpoint as end, which smooths the line, and stores the
                            // point relative to the page: mx = 500 with left = 100 and drawWidth =
                            // 800 gives x = 0.5.
                            if (paintTool == 1 || paintTool == 4) {
                                path.quadTo(downX, downY, (downX + mx) / 2.0F, (downY + my) / 2.0F);
                                LinePoint point = new LinePoint(drawId, (mx - left) / drawWidth,
                                        (my - top) / drawHeight);
                                points.add(point);
                                downX = mx;
                                downY = my;
                            } else {
                                // The laser draws no path from points here; it only tracks the
                                // current finger position for onDraw.
                                if (paintTool == 7) {//激光笔
                                    moveX = mx;
                                    moveY = my;
                                }
                            }
                        } else {
                            // A move with no active stroke (e.g. after leaving the page area)
                            // clears the path so nothing stale is drawn.
                            if (path != null) {
                                path.reset();
                            }
                        }
                        // invalidate must run on the UI thread, and this code runs on the touch
                        // thread, so it is posted to the view.
                        post(new InvalidateRunnable());
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        finishStroke(mx, my, left, top);
                        break;

                }
            return true;
        }

        /**
         * Ends the current stroke and sends it. Because it acts only while isMoving is true, a
         * stroke that already ended when it left the page area is not sent again by the later UP.
         * The eraser sends eraserSize instead of strokeWidth, the laser adds its final point, and
         * the text tool sends nothing and may report a tap instead.
         */
        private void finishStroke(float mx, float my, int left, int top) {
            if (PatchProxy.proxy(
                    new Object[] { new Float(mx), new Float(my), new Integer(left),
                            new Integer(top) }, this,
                    changeQuickRedirect, false, 215,
                    new Class[] { float.class, float.class, int.class, int.class },
                    void.class).isSupported) {
                return;
            }
            if (isMoving) {
                if (isEraser) {
                    CCAtlasClient.getInstance().sendEraser(fileName,pageIndex,docId,drawWidth,drawHeight,colorValue,eraserSize,points,drawId);
                } else {
                    if (paintTool == 7) {
                        // A negative pointX stops onDraw from rebuilding the laser line after the
                        // stroke ends.
                        pointX = -1.0F;
                        LinePoint point = new LinePoint(drawId, (mx - left) / drawWidth,
                                (my - top) / drawHeight);
                        points.add(point);
                    } else if (paintTool == 2) {
                        // The normalised tap position is kept even when the touch turns out not to
                        // be a tap.
                        offsetX = (mx - left) / drawWidth;
                        offsetY = (my - top) / drawHeight;
                        ViewConfiguration conf = ViewConfiguration.get(context);
                        boolean isTap = true;
                        int slop = conf.getScaledTouchSlop();
                        // For the text tool, MOVE leaves downX/downY unchanged, so this measures
                        // how far the finger moved from the DOWN; more than the system touch slop
                        // on either axis is not a tap.
                        if (Math.abs(mx - downX) > slop || Math.abs(my - downY) > slop) {
                            isTap = false;
                        }
                        long time = SystemClock.uptimeMillis();
                        // A tap must also end within 300 ms of the DOWN recorded in startStroke.
                        boolean isShortPress = time - lastTime < 300L;
                        if (isTap && isShortPress) {
                            // 单击条件满足,调用文字点击事件监听
                            DocView.this.post(new Runnable() {
                                public static ChangeQuickRedirect changeQuickRedirect;

                                @Override
                                public void run() {
                                    if (PatchProxy.proxy(new Object[0], this,
                                            changeQuickRedirect, false, 218, new Class[0],
                                            void.class).isSupported) {
                                        return;
                                    }
                                    if (textClickListener != null) {
                                        textClickListener.onClick();
                                    }
                                }
                            });
                        }

                        // Text strokes end here, without sendLine and without removing tick
                        // messages; startStroke never starts the tick for the text tool.
                        isMoving = false;
                        return;
                    }
                    // The first argument comes from getPusherType, so each tool sends its own type
                    // code.
                    CCAtlasClient.getInstance().sendLine(getPusherType(), fileName, pageIndex, docId, drawWidth, drawHeight, colorValue,
                                strokeWidth, points, drawId);
                }
                isMoving = false;
                // Stops the real-time tick that startStroke started for this stroke.
                handler.removeMessages(2);// 清除实时绘制消息
            }
        }

        /**
         * Starts a stroke at the DOWN point. It records the start (pointX/pointY for the laser,
         * downX/downY for smoothing) and a fresh drawId. For non-text tools it restarts the path
         * and the points list, and when timelyPaint is on it sends the first tick.
         */
        private void startStroke(TouchEventData data, int top, int bottom, int left, int right, float mx, float my) {
            if (PatchProxy.proxy(
                    new Object[] { data, new Integer(top), new Integer(bottom), new Integer(left),
                            new Integer(right), new Float(mx), new Float(my) }, this,
                    changeQuickRedirect, false, 216,
                    new Class[] { TouchEventData.class, int.class, int.class, int.class,
                            int.class, float.class, float.class },
                    void.class).isSupported) {
                return;
            }
            pointX = mx;
            pointY = my;
            downX = mx;
            downY = my;
            // String concatenation of the user id and the current time; two DOWNs in the same
            // millisecond by one user would share an id.
            drawId = CCAtlasClient.getInstance().getUserIdInPusher() + System.currentTimeMillis();

            // The text tool draws nothing while touching; it only notes the time and marks the
            // stroke active for the tap test.
            if (paintTool == 2) {// 文字工具原地显示文字
                lastTime = SystemClock.uptimeMillis();
                isMoving = true;
            } else {
                if (path == null) {
                    path = new Path();
                }
                path.reset();
                path.moveTo(mx, my);
                LinePoint point = new LinePoint(drawId, (mx - left) / drawWidth,
                        (my - top) / drawHeight);
                // Each stroke starts its own list with the DOWN point.
                points = new ArrayList<LinePoint>();
                points.add(point);
                isMoving = true;
                log("currentDrawId:" + drawId + "  onTouchEvent: [ " + left + "-" + top + "-" + right + "-" + bottom + " ]");

                // The tick message carries the touch data, but the what == 2 branch never reads
                // it.
                if (timelyPaint) {
                    // 实时绘制
                    Message msgs = Message.obtain();
                    msgs.obj = data;
                    msgs.what = 2;
                    handler.sendMessage(msgs);
                }
            }
        }
    }

    /**
     * Tool 4 draws at three times the stroke width with alpha 125 (about half); every other tool
     * uses the plain width at full alpha. It is called after each colour change because
     * Paint.setColor also sets alpha, which would undo the 125.
     */
    private void updatePaintStyle() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 182, new Class[0],
                void.class).isSupported) {
            return;
        }
        if (paintTool == 4) {
            paint.setStrokeWidth(strokeWidth * 3.0F);
            paint.setAlpha(125);
        } else {
            paint.setStrokeWidth(strokeWidth);
            paint.setAlpha(255);
        }
    }

    /**
     * Maps the tool to the type code passed first to sendLine: 4 gives 13, 7 gives 11, 2 gives 5,
     * and any other tool gives 2.
     */
    private int getPusherType() {
        if (paintTool == 4) {
            return 13;
        }
        if (paintTool == 7) {
            return 11;
        }
        if (paintTool == 2) {
            return 5;
        }
        return 2;
    }

    /**
     * 发送触点数据
     * 
     * @param event
     */
    private void sendTouchMessage(MotionEvent event) {
        if (PatchProxy.proxy(new Object[] { event }, this, changeQuickRedirect, false, 167,
                new Class[] { MotionEvent.class }, void.class).isSupported) {
            return;
        }
        // The worker thread and its handler are created lazily on the first touch that reaches
        // here.
        if (handlerThread == null) {
            handlerThread = new HandlerThread("handlerThread");
            handlerThread.start();
            gestureHandler = new TouchHandler();
            // Touch handling and the real-time tick both run on handlerThread's looper, off the UI
            // thread, so anything that must touch the view is handed back with post(). The thread
            // and handler are created on the first event, and again on the first after a detach.
            handler = new Handler(handlerThread.getLooper(), new TouchHandler());
        }
        // MotionEvent instances are reused by the framework once dispatch returns, so the action
        // and coordinates are copied into a TouchEventData before crossing to the worker thread.
        Message msg = Message.obtain();
        msg.what = 0;
        TouchEventData data = new TouchEventData(event.getAction(), event.getX(), event.getY());
        msg.obj = data;
        handler.sendMessage(msg);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Ends the touch worker and its tick; sendTouchMessage starts a new one.
        if (handlerThread != null) {
            handlerThread.quit();
            handlerThread = null;
        }
    }

    /**
     * Width and height set by setDocSize.
     */
    private final class DocSize {
        int width;
        int height;
    }

    /**
     * Makes docSize both the original and the drawn size and resizes the view to it, e.g. docSize
     * 1280x720 gives docWidth = drawWidth = 1280 and docHeight = drawHeight = 720.
     */
    private void resetDocSize() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 199, new Class[0],
                void.class).isSupported) {
            return;
        }

        docWidth = drawWidth = docSize.width;
        docHeight = drawHeight = docSize.height;
        setViewSize(docWidth, docHeight);
    }

    /**
     * Resizes the web view first, then this view, then tells the listener both the new view size
     * and the docSize box. If this view has no layout params yet, the resulting exception is
     * caught and only logged, so nothing is resized and no listener is told.
     */
    private void setViewSize(int width, final int height) {
        if (PatchProxy.proxy(new Object[] { new Integer(width), new Integer(height) }, this,
                changeQuickRedirect, false, 189, new Class[] { int.class, int.class },
                void.class).isSupported) {
            return;
        }
        try {
            if (webView != null) {
                webView.getLayoutParams().width = width;
                webView.getLayoutParams().height = height;
                webView.setLayoutParams(webView.getLayoutParams()); //ensure webview size is same with DocView
            }
            ViewGroup.LayoutParams lp = getLayoutParams();
            lp.width = width;
            lp.height = height;
            setLayoutParams(lp);

            //通知监听者尺寸发生变化
            if (sizeChangeListener != null) {
                sizeChangeListener.onSizeChanged(width, height, docSize.width,
                        docSize.height);
            }
        } catch (Exception e) {
            Tools.handleException("DocView", e);
            Tools.log("DocView", "mDocWebView cannot be null");
        }
    }

    /**
     * Clears drawing state for a new page; setDocBackground calls it before switching.
     */
    public void reset() {
        isDrawing = false;
        drawInfo = null;
    }

    /**
     * Notified from setViewSize with the new view size and the docSize box.
     */
    public interface SizeChangeListener {
        void onSizeChanged(int viewWidth, int viewHeight, int docWidth, int docHeight);
    }

    /**
     * Receives the load result for one page: onLoadFailed logs the failure and retries, onResourceReady hands the drawable
     * to handleResourceReady.
     */
    private class ImageLoadListener implements RequestListener<Drawable> {
        public static ChangeQuickRedirect changeQuickRedirect;
        /**
         * The page JSON; handleResourceReady writes the chosen width and height into it before
         * forwarding it.
         */
        private final JSONObject json;
        /**
         * Chooses between setDocHistory and showPageChange once the image is ready.
         */
        private final boolean isHistoryData;

        ImageLoadListener(JSONObject json,boolean isHistoryData) {
            this.json = json;
            this.isHistoryData = isHistoryData;
        }

        @Override
        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
            PatchProxyResult result = PatchProxy.proxy(new Object[] { e, model, target, new Byte(isFirstResource ? (byte) 1 : (byte) 0) }, this, changeQuickRedirect, false, 211, new Class[] { GlideException.class, Object.class, Target.class, boolean.class}, boolean.class);
            if (result.isSupported) {
                return (Boolean) result.result;
            }
            // Root causes are logged one by one, marked as HTTP or other failures, before Glide's
            // own cause log.
            log("--onLoadFailed--pic download error");
            try {
                if (e != null) {
                    List<Throwable> rootCauses = e.getRootCauses();
                    for (Throwable cause : rootCauses)
                    {
                        Tools.log("DocView", (cause instanceof HttpException ? "GlideException httpExcption "
                                + Arrays.toString(cause.getStackTrace())
                                : "GlideException otherExcption "
                                + Arrays.toString(cause.getStackTrace())));
                    }
                    e.logRootCauses("DocView");
                } else {
                    Tools.log("MyRequestListener onLoadFailed try e == null!");
                }
            } catch (Exception exception) {
                Tools.handleException("MyRequestListener onLoadFailed catch Exception!",
                        exception);
            }

            // 加载失败时最多重试3次
            if (retryCount <= 2) {
                // retryCount is reset to 0 in handleWebViewImage, so each page gets three retries:
                // failures at counts 0, 1 and 2 retry, and the fourth failure shows the failure
                // state.
                retryCount++;
                log("--onLoadFailed--retry" + retryCount + "time");
                // The retry runs getPicSize on the UI thread, using picUrl and pageData as they
                // are when it runs, so a newer page that arrived in between is loaded instead.
                post(new Runnable() {
                    public static ChangeQuickRedirect changeQuickRedirect;

                    @Override
                    public void run() {
                        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false,
                                213, new Class[0], void.class).isSupported) {
                            return;
                        }
                        getPicSize();
                    }
                });
            } else{
                webView.showLoadFailure();
            }
            // Returning false lets Glide go on and notify the target of the failure as usual.
            return false;
        }

        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource,
                boolean isFirstResource) {
            return handleResourceReady(resource, model, target, dataSource,
                    isFirstResource);
        }

        /**
         * Fits the loaded image the same way calculateSize does. It uses the view's size, or
         * docSize when the view is not laid out yet. When the document has changed it may then
         * resize the view, and finally it forwards the page JSON to the web view.
         */
        public boolean handleResourceReady(Drawable drawable, Object model, Target target,
                DataSource dataSource, boolean isFirstResource) {
            PatchProxyResult result = PatchProxy.proxy(
                    new Object[] { drawable, model, target, dataSource,
                            new Byte(isFirstResource ? (byte) 1 : (byte) 0) }, this,
                    changeQuickRedirect, false, 212, new Class[] { Drawable.class, Object.class,
                            Target.class, DataSource.class, boolean.class },
                    boolean.class);
            if (result.isSupported) {
                return (Boolean) result.result;
            }
            try {
                log("=webview ==onResourceReady===");
                int originalWidth = drawable.getIntrinsicWidth();
                int originalHeight = drawable.getIntrinsicHeight();
                docWidth = originalWidth;
                docHeight = originalHeight;
                int ww = DocView.this.getWidth();
                int wh = DocView.this.getHeight();
                // Before layout the view reports 0, which would make the ratio invalid, so docSize
                // stands in.
                if (ww == 0 || wh == 0) {// 如果docview宽或高是0，则使用docSize计算
                    ww = docSize.width;
                    wh = docSize.height;
                }

                float winr = (float) (ww * 1.0 / wh);// 窗口的宽高比
                float bmpr = (float) (originalWidth * 1.0 / originalHeight);// 位图的宽高比

                if (winr >= bmpr) {
                    drawHeight = wh;
                    drawWidth = (int) (drawHeight * bmpr);
                } else {
                    drawWidth = ww;
                    drawHeight = (int) (drawWidth / bmpr);
                }
                log("---calculateSize--originalWidth:" + docWidth + "  originalHeight:"
                        + docHeight + "; drawWidth:" + drawWidth + "  drawHeight:" + drawHeight);
                // In size mode 1, a new document is fitted into docSize and the view takes that
                // size: docSize 1000x1000 with a 4:3 image gives 1000x750.
                if (sizeMode == 1 && docChanged) {
                    winr = (float) (docSize.width * 1.0 / docSize.height);// 窗口的宽高比
                    if (winr >= bmpr) {
                        drawHeight = docSize.height;
                        drawWidth = (int) (drawHeight * bmpr);
                    } else {
                        drawWidth = docSize.width;
                        drawHeight = (int) (drawWidth / bmpr);
                    }
                    setViewSize(drawWidth, drawHeight);
                } else if (keepWidth && docChanged) {
                    // Keeps the fitted aspect but stretches to the full view width: a 600x450 fit
                    // in an 800-wide view becomes 800x600.
                    bmpr = (float) (drawWidth * 1.0 / drawHeight);
                    drawWidth = ww;
                    drawHeight = (int) (drawWidth / bmpr);
                    setViewSize(drawWidth, drawHeight);
                }

                // The web layer gets whichever size matches the image it shows: the fitted size
                // for thumbnails, the intrinsic size otherwise.
                if (useThumbnail) {// 使用压缩图时，需要保存压缩的宽高
                    json.put("width", drawWidth);
                    json.put("height", drawHeight);
                } else {
                    json.put("width", originalWidth);
                    json.put("height", originalHeight);
                }
                JSONObject values = new JSONObject();
                values.put("action", "page_change");
                values.put("value", json);
                values.put("time", System.currentTimeMillis());

                // History gets the bare page JSON; live data gets the page_change envelope built
                // above.
                if (isHistoryData) {
                    webView.setDocHistory(json);
                } else {
                    webView.showPageChange(values, pageFlag);
                }

            } catch (Exception e) {
                Tools.handleException("DocView", e);
            }
            // Returning false lets Glide deliver the resource to the target as usual.
            return false;
        }
    }

    /**
     * Fired on the UI thread when the text tool sees a short tap.
     */
    protected interface TextClickListener {
        void onClick();
    }

    /**
     * Lets the touch thread ask for a redraw on the UI thread through post().
     */
    private class InvalidateRunnable implements Runnable {
        public static ChangeQuickRedirect changeQuickRedirect;

        @Override
        public void run() {
            if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 210,
                    new Class[0], void.class).isSupported) {
                return;
            }
            DocView.this.invalidate();
        }
    }

    /**
     * All logging of this view goes under the "DocView" tag.
     */
    private void log(String s) {
        if (PatchProxy.proxy(new Object[] { s }, this, changeQuickRedirect, false, 205,
                new Class[] { String.class }, void.class).isSupported) {
            return;
        }
        Tools.log("DocView", s);
    }

    /**
     * preload() only fetches the image; the size work happens in ImageLoadListener. The listener
     * is built from pageData and isHistory as they are at the time of the call.
     */
    private void getPicSize() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 202, new Class[0],
                void.class).isSupported) {
            return;
        }
        Glide.with(context).load(picUrl).listener(new ImageLoadListener(pageData,isHistory)).preload();
    }

    /**
     * The box that pages fit into in size mode 1, where the view and its web layer take the fitted
     * size; it also scales the eraser and stands in for the view's size before layout.
     */
    public void setDocSize(int width, int height) {
        docSize.width = width;
        docSize.height = height;
    }

    /** 0 fits pages into the view as laid out; 1 fits them into the doc size and resizes the view. */
    public void setSizeMode(int sizeMode) {
        this.sizeMode = sizeMode;
    }

    /**
     * The listener is called from setViewSize, so only when a size mode or keepWidth path resizes
     * the view.
     */
    public void setSizeChangeListener(SizeChangeListener sizeChangeListener) {
        this.sizeChangeListener = sizeChangeListener;
    }

    /**
     * 设置白板的背景，监听对应的事件进行处理
     * 
     * @param docBackground
     */
    public void setDocBackground(DocBackground docBackground) {
        if (PatchProxy.proxy(new Object[] { docBackground }, this, changeQuickRedirect, false,
                190, new Class[] { DocBackground.class }, void.class).isSupported) {
            return;
        }
        // Any path from the previous page is cleared so it is not drawn over the new one.
        if (path != null) {
            path.reset();
        }
        reset();
        log("--setDocBackground——");
        isMoving = false;
        this.docBackground = docBackground;
        this.pageIndex = docBackground.getPageIndex();
        this.docId = docBackground.getDocId();
        this.fileName = docBackground.getFileName();
        // TextUtils.equals treats two nulls as equal, so on the first call docChanged is true
        // unless the new docId is null.
        docChanged = !TextUtils.equals(lastDocId,docId);
        lastDocId = docId;
        // For modes 1 and 2 the method returns here, so the "#" whiteboard check below applies
        // only to other modes.
        if (docBackground.getDocMode() == 1 || docBackground.getDocMode() == 2) {
            isWhiteboard = false;
            log("docMode" + docBackground.getDocMode());
            return;
        }
        if ("#".equals(docBackground.getPageUrl())) {
            isWhiteboard = true;
            log("whiteboard mode");
        } else {
            isWhiteboard = false;
            log("pic mode");
        }
    }

    /**
     * Stores the web view that every page method forwards to; despite the name, it changes no
     * visibility.
     */
    public void setDocWebViewSetVisibility(DocWebView webView) {
        this.webView = webView;
    }

    /**
     * 处理webview事件，渲染文档
     * 
     * @param json
     * @param isHistoryData
     */
    public void handleWebViewImage(JSONObject json, boolean isHistoryData) {
        if (PatchProxy.proxy(
                new Object[] { json, new Byte(isHistoryData ? (byte) 1 : (byte) 0) }, this,
                changeQuickRedirect, false, 201, new Class[] { JSONObject.class, boolean.class },
                void.class).isSupported) {
            return;
        }
        try {
            log("-----handleWebViewImage---");
            // The web view is told a page change is under way before either path completes it.
            webView.setPageChangeComplete(false);
            String pageUrl = json.optString("url");
            int docType = json.optInt("docType");
            if (pageUrl.startsWith("http:")) {
                pageUrl = pageUrl.replace("http:", "https:");
            } else if (!pageUrl.startsWith("https:")) {
                pageUrl = ("https:" + pageUrl);
            }
            // A new page starts with a fresh retry budget for ImageLoadListener.
            retryCount = 0;
            this.picUrl = pageUrl;
            pageData = json;
            // These doc types skip the image load; in size mode 0 the view size is used as is, so
            // it must be laid out already.
            if (docType == 5 || docType == 6) {
                if (sizeMode == 0) {
                    drawWidth = getWidth();
                    drawHeight = getHeight();
                } else {
                    resetDocSize();
                }
                JSONObject values = new JSONObject();
                values.put("action", "page_change");
                values.put("value", json);
                values.put("time", System.currentTimeMillis());
                if (isHistoryData) {
                    webView.setDocHistory(values);
                } else {
                    webView.showPageChange(values, pageFlag);
                }
            } else {
                getPicSize();
            }
        } catch (Exception e) {
            Tools.handleException("DocView", e);
        }
    }

    /**
     * Original size of the last page measured, by calculateSize or handleResourceReady.
     */
    public int getDocWidth() {
        return docWidth;
    }

    public int getDocHeight() {
        return docHeight;
    }

    /**
     * Delegates straight to ImageView unless the proxy handles the event.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        PatchProxyResult result = PatchProxy.proxy(new Object[] { ev }, this, changeQuickRedirect,
                false, 168, new Class[] { MotionEvent.class }, boolean.class);
        if (result.isSupported) {
            return (Boolean) result.result;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Snapshot of one touch event, sent as Message.obj to the worker thread.
     */
    private class TouchEventData implements Serializable {
        public static ChangeQuickRedirect changeQuickRedirect;

        private int action;
        private float x;
        private float y;

        public TouchEventData(int action, float x, float y) {
            this.action = action;
            this.x = x;
            this.y = y;
        }

        public int getAction() {
            return action;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        public void setAction(int action) {
            this.action = action;
        }

        public void setX(float x) {
            this.x = x;
        }

        public void setY(float y) {
            this.y = y;
        }
    }

    /**
     * 传递手势事件
     * 
     * @param ev 手势事件对应对象
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        PatchProxyResult result = PatchProxy.proxy(new Object[] { ev }, this, changeQuickRedirect,
                false, 166, new Class[] { MotionEvent.class }, boolean.class);
        if (result.isSupported) {
            return (Boolean) result.result;
        }
        // The order decides who gets the touch: without noInterceptor ImageView handles it; with a
        // gesture in progress it returns false so the event is not consumed; tool 8 goes to
        // ImageView; tools 1, 4, 7 and 2 go to the worker; any other tool is swallowed.
        Tools.log("DocView", "onTouchEvent:isNoInterceptor:" + noInterceptor);
        // Wall-clock time of every touch that reaches here, including those passed on to
        // ImageView.
        lastClickTime = System.currentTimeMillis();
        if (!noInterceptor) {
            // Outside drawing mode any half-drawn path is dropped, unless a gesture is in
            // progress.
            if (!isGesture && path != null) {
                path.reset();
            }
            return super.onTouchEvent(ev);
        }
        if (isGesture) {
            return false;
        }
        if (paintTool == 8) {
            return super.onTouchEvent(ev);
        }
        if (paintTool == 1
                || paintTool == 4
                || paintTool == 7
                || paintTool == 2) {
            sendTouchMessage(ev);
            return true;
        }
        return true;
    }

    /**
     * 方法功能：渲染各种白板上的数据
     * 
     * @param canvas
     */
    @Override
    public void onDraw(Canvas canvas) {
        if (PatchProxy.proxy(new Object[] { canvas }, this, changeQuickRedirect, false, 169,
                new Class[] { Canvas.class }, void.class).isSupported) {
            return;
        }
        // Draws the image via ImageView first, then the live stroke path on top.
        super.onDraw(canvas);
        log("======onDraw=======");
        try {
			// With the eraser on nothing is drawn here, so the eraser leaves no trail in this
			// view.
			if (isEraser) {//橡皮擦状态不在docview绘制
				return;
			}
            if (path != null) {
                // The laser rebuilds its path every frame as one straight line from the DOWN point
                // to the current position, until finishStroke sets pointX to -1.
                if (paintTool == 7) {
                    if (pointX >= 0.0F) {
                        path.reset();
                        path.moveTo(pointX, pointY);
                        path.lineTo(moveX, moveY);
                    }
                }
                canvas.drawPath(path, paint);
            }
        } catch (Exception e) {
            Tools.handleException("DocView", e);
        }
    }

    /**
     * 方法功能：设置画笔颜色
     * 
     * @param colorValue 十六进制颜色
     */
    public void setColor(String colorValue) {
        if (PatchProxy.proxy(new Object[] { colorValue }, this, changeQuickRedirect, false, 181,
                new Class[] { String.class }, void.class).isSupported) {
            return;
        }
        // Expects '#' followed by hex digits; the stored value is those digits read as one hex
        // number and written in decimal.
        log("setColor color:" + colorValue);
        this.colorValue = String.valueOf(Integer.parseInt(colorValue.substring(1), 16));
        paint.setColor(Color.parseColor(colorValue));
        // Restores the tool's width and alpha, which the colour change has just overwritten.
        updatePaintStyle();
    }

    /**
     * 设置是否需要实时绘制
     * 
     * @param isTimelyPaint
     */
    public void setTimelyPaint(boolean isTimelyPaint) {
        // Takes effect from the next stroke's DOWN, where startStroke decides whether to start the
        // tick.
        this.timelyPaint = isTimelyPaint;
    }

    public void setUseThumbnail(boolean useThumbnail) {
        this.useThumbnail = useThumbnail;
    }

    public void setNoInterceptor(boolean noInterceptor) {
        if (PatchProxy.proxy(new Object[] { new Byte(noInterceptor ? (byte) 1 : (byte) 0) },
                this, changeQuickRedirect, false, 173, new Class[] { boolean.class },
                void.class).isSupported) {
            return;
        }
        // Turns drawing mode on or off for the touches that follow.
        this.noInterceptor = noInterceptor;
        log("setNoInterceptor  one parameter :" + noInterceptor);
    }

    /**
     * 按角色设置画笔颜色
     * 
     * @param role
     */
    public void setRolePaint(int role) {
        if (PatchProxy.proxy(new Object[] { new Integer(role) }, this, changeQuickRedirect,
                false, 174, new Class[] { int.class }, void.class).isSupported) {
            return;
        }
        // Role 0 gets its own fixed colour and every other role gets defaultColor; colorValue is
        // kept in the same decimal form as in setColor.
        rolePaint = role;
        if (role == 0) {
            colorValue = String.valueOf(Integer.parseInt("e33423", 16));
            paint.setColor(Color.parseColor("#e33423"));
        } else if (role == 1) {
            colorValue = String.valueOf(Integer.parseInt(defaultColor, 16));
            paint.setColor(Color.parseColor("#" + defaultColor));
        } else {
            colorValue = String.valueOf(Integer.parseInt(defaultColor, 16));
            paint.setColor(Color.parseColor("#" + defaultColor));
        }
        updatePaintStyle();
    }

    /**
     * 设置画笔尺寸
     * 
     * @param strokeWidth
     */
    public void setStrokeWidth(float strokeWidth) {
        if (PatchProxy.proxy(new Object[] { new Float(strokeWidth) }, this,
                changeQuickRedirect, false, 179, new Class[] { float.class },
                void.class).isSupported) {
            return;
        }
        // Tool 4 again gets three times the width, but alpha is left unchanged here.
        log("setStrokeWidth:" + strokeWidth);
        this.strokeWidth = strokeWidth;
        if (paintTool == 4) {
            paint.setStrokeWidth(strokeWidth * 3.0F);
        } else {
            paint.setStrokeWidth(strokeWidth);
        }
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    /**
     * 设置点击文字的监听
     * @param textClickListener
     */
    public void setTextClickListener(TextClickListener textClickListener) {
        // Called from finishStroke on the UI thread after a short text tap.
        this.textClickListener = textClickListener;
    }

    /**
     * 返回上次操作的时间
     * @return
     **/
    public long getLastClickTime() {
        // Milliseconds since the epoch, from System.currentTimeMillis in onTouchEvent.
        return lastClickTime;
    }

    public void setGestureAction(boolean gestureAction) {
        if (PatchProxy.proxy(new Object[] { new Byte(gestureAction ? (byte) 1 : (byte) 0) },
                this, changeQuickRedirect, false, 178, new Class[] { boolean.class },
                void.class).isSupported) {
            return;
        }
        log("setGestureAction isGesture=" + gestureAction);
        // While true, onTouchEvent returns false for every touch in drawing mode, and leaving
        // drawing mode keeps the path.
        this.isGesture = gestureAction;
    }

    /**
     * Returns drawHelper's stored draw items for the current docId.
     */
    public Map<Integer, List<DrawInfo.DrawItem>> getCurrentData() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false,
                163, new Class[0], Map.class);
        if (result.isSupported) {
            return (Map) result.result;
        }
        return drawHelper.getCurrentData(docId);
    }

    /**
     * 方法功能：设置当前使用的画笔工具
     *
     * @param tool
     */
    public void setCurrentPaintTool(int tool) {
        if (PatchProxy.proxy(new Object[] { new Integer(tool) }, this, changeQuickRedirect,
                false, 165, new Class[] { int.class }, void.class).isSupported) {
            return;
        }
        // updatePaintStyle is needed so that switching to or from tool 4 applies its width and
        // alpha.
        paintTool = tool;
        updatePaintStyle();
    }

    /**
     * Live page update. calculateSize first records the posted size. Then a mode-0 "#" page is a
     * whiteboard: the posted width and height are replaced by the view size (size mode 0) or
     * docSize, and it goes straight to showPageChange. Every other page goes through
     * handleWebViewImage. Afterwards the web view is shown on the UI thread. Only JSONException is
     * caught here.
     */
    public void setWebViewData(JSONObject postBack) {
        if (PatchProxy.proxy(new Object[] { postBack }, this, changeQuickRedirect, false, 197,
                new Class[] { JSONObject.class }, void.class).isSupported) {
            return;
        }
        log("--setWebViewData==");
        try {
            // Must be set before handleWebViewImage, because getPicSize reads it to pick the live
            // path.
            isHistory = false;//标记当前是实时的渲染消息
            String url = postBack.optString("url");
            int originalWidth = postBack.optInt("width");
            int originalHeight = postBack.optInt("height");
            calculateSize(originalWidth, originalHeight);
            int docMode = postBack.optInt("mode");
            JSONObject values;
            if (docMode == 0) {
                if (url.equals("#")) {// 白板
                    log("---webview data whiteboard---");
                    // With size mode 0 in a 1080x608 view, the whiteboard is sent as width 1080
                    // and height 608.
                    if (sizeMode == 0) {
                        drawWidth = getWidth();
                        drawHeight = getHeight();
                        postBack.put("width", drawWidth);
                        postBack.put("height", drawHeight);
                    } else {
                        resetDocSize();
                        postBack.put("width", docWidth);
                        postBack.put("height", docHeight);
                    }
                    values = new JSONObject();
                    values.put("action", "page_change");
                    values.put("value", postBack);
                    values.put("time", System.currentTimeMillis());
                    webView.showPageChange(values, pageFlag);
                } else {
                    log("--webview data is pic---");
                    handleWebViewImage(postBack,false);
                }
            } else {
                log("---webview data---" + (docMode == 2 ? "Speed  document" : "Non-speed document")
                        + docMode);
                handleWebViewImage(postBack,false);
            }
            // 通知打开容器展示
            post(new Runnable() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void run() {
                    if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 209,
                            new Class[0], void.class).isSupported) {
                        return;
                    }
                    webView.setVisibility(View.VISIBLE);
                    DocView.this.setScaleType(ScaleType.FIT_CENTER);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置历史数据
     *
     * @param history
     */
    public void setHistoryData(JSONObject history) {
        if (PatchProxy.proxy(new Object[] { history }, this, changeQuickRedirect, false, 198,
                new Class[] { JSONObject.class }, void.class).isSupported) {
            return;
        }
        // History counterpart of setWebViewData: getString and getInt throw on a missing url or
        // mode, and that is caught and logged. A whiteboard page is cached with setDocHistory as
        // its bare JSON; other pages go through handleWebViewImage with the history flag. It does
        // not make the web view visible.
        try {
            log("==setHistoryData==");
            // Set before handleWebViewImage, so getPicSize routes the loaded image to
            // setDocHistory.
            isHistory = true; //标记当前拼装的是历史消息
            String url = history.getString("url");
            int originalWidth = history.optInt("width");
            int originalHeight = history.optInt("height");
            int docMode = history.getInt("mode");
            calculateSize(originalWidth, originalHeight);
            JSONObject historyVal;
            if (docMode == 0 && url.equals("#")) {// 白板
                if (sizeMode == 0) {
                    drawWidth = getWidth();
                    drawHeight = getHeight();
                    history.put("width", drawWidth);
                    history.put("height", drawHeight);
                } else {
                    resetDocSize();
                    history.put("width", docSize.width);
                    history.put("height", docSize.height);
                }
                historyVal = new JSONObject();
                historyVal.put("action", "page_change");
                historyVal.put("value", history);
                historyVal.put("time", System.currentTimeMillis());
                webView.setDocHistory(history);//缓存文档历史消息
            } else {
                handleWebViewImage(history, true);
            }
        } catch (Exception e) {
            Tools.handleException("DocView-exception-", e);
        }
    }

    /**
     * 设置是否为橡皮擦状态
     **/
    public void setEraser(boolean isEraser) {
        if (PatchProxy.proxy(new Object[] { new Byte(isEraser ? (byte) 1 : (byte) 0) }, this,
                changeQuickRedirect, false, 176, new Class[] { boolean.class },
                void.class).isSupported) {
            return;
        }
        // Eraser strokes are sent with eraserSize, and onDraw shows nothing while the eraser is
        // on.
        log("setEraser isEraser:" + isEraser);
        this.isEraser = isEraser;
        if (isEraser) {
            // Integer division of the docSize width: 1000 gives 5, and 1099 also gives 5. Turning
            // the eraser off leaves the last size in place.
            eraserSize = docSize.width / 200;
        }
    }
}
