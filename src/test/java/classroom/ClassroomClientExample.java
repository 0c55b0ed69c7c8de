/*
 * Walks a student through a full lesson against a local classroom server and prints each step's
 * outcome: joining, starting the live, reading reward tallies, raising and lowering a hand, being
 * invited by a teacher, and drawing on the whiteboard. Every callback only appends a line to the
 * shared events list, and show() drains that list on the main looper until the expected line
 * appears. Each step waits for its own event before the next starts, so the server sees the
 * requests in this order. The teacher's invite reaches the student's BarleyManager over the room's
 * push socket, not as the reply to a request.
 */
package classroom;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.bokecc.ccdocview.DocView;
import com.bokecc.ccdocview.DocWebView;
import com.bokecc.ccdocview.model.DocBackground;
import com.bokecc.sskt.base.CCAtlasClient;
import com.bokecc.sskt.base.ClassroomTesting;
import com.bokecc.sskt.base.barley.BarleyCallback;
import com.bokecc.sskt.base.barley.BarleyManager;
import com.bokecc.sskt.base.barley.request.InviteSpeakRequest;
import com.bokecc.sskt.base.bean.CCInteractBean;
import com.bokecc.sskt.base.bean.CCUser;
import com.bokecc.sskt.base.bean.SubscribeRemoteStream;
import com.bokecc.sskt.base.callback.CCAtlasCallBack;
import com.bokecc.sskt.base.common.network.CCRequestCallback;
import com.bokecc.sskt.base.common.network.NetConfig;
import com.bokecc.sskt.base.common.network.OkhttpNet.OKHttpUtil;
import com.bokecc.sskt.base.request.RoomRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import common.ResultCallback;

/**
 * README example: the classroom client joins a room on the classroom server stand-in, reads the online users with
 * their reward tallies, raises a hand and takes it back, hears a teacher's invite on the room's push socket, and draws
 * a pen stroke on the room's whiteboard page.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassroomClientExample {
    /**
     * Written from network and push threads and read by show() on the test thread, so it is
     * wrapped as a synchronized list.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    /**
     * The client is a process-wide instance, so the join made here is the room state that every
     * later call and the BarleyCallback read.
     */
    private final CCAtlasClient client = CCAtlasClient.getInstance();

    /**
     * Turns a client result into one event line: the bare label on success, or the label with the
     * failure code and message, so show() can wait on either.
     */
    private <T> CCAtlasCallBack<T> print(String what) {
        return new CCAtlasCallBack<T>() {
            public void onSuccess(T result) { events.add(what); }
            public void onFailure(int code, String msg) { events.add(what + " failed: " + code + " " + msg); }
        };
    }

    /** The teacher's side: a classroom request's result. */
    private <T> CCRequestCallback<T> teacher(String what) {
        // Same shape as print(), but for the request classes the teacher's side uses, which report
        // through CCRequestCallback instead of CCAtlasCallBack.
        return new CCRequestCallback<T>() {
            public void onSuccess(T result) { events.add(what); }
            public void onFailure(int code, String msg) { events.add(what + " failed: " + code + " " + msg); }
        };
    }

    /** Runs the main looper, printing each event as it comes, until one that starts with the text (or 5 s without one). */
    private void show(String text) throws InterruptedException {
        // Each event is printed as it is taken, and a null from awaitOnMain ends the loop, so a
        // step that never reports prints null rather than hanging.
        String event;
        do {
            System.out.println(event = ClassroomTesting.awaitOnMain(events, 500));
        } while (event != null && !event.startsWith(text));
    }

    /** The room's side of the raise-hand and mic module; this one prints what it is told. */
    private class PrintingBarleyCallback implements BarleyCallback {
        /**
         * The module reads the room and the current user from the shared client, so these answers
         * are only meaningful after joinRoom has succeeded.
         */
        public CCInteractBean getInteractBean() { return client.getInteractBean(); }
        /**
         * Fixed answers for the role and the class state, so the module acts without asking the
         * server about them.
         */
        public int getRole() { return 1; }
        public boolean isClassStarted() { return true; }
        public String getCurrentUserId() { return client.getInteractBean().getUserId(); }
        public void onStreamAllowSub(SubscribeRemoteStream stream) { events.add("show " + stream.getUserId()); }
        public void onStreamRemoved(SubscribeRemoteStream stream) { events.add("hide " + stream.getUserId()); }
        public void onUserPlaceholder(CCUser user) { events.add("placeholder " + user.getUserName()); }
        public void onUserSpeakEnd(CCUser user) { events.add(user.getUserName() + " off the mic"); }
        public void OnCancelHandUp(String userId, String userName) { events.add(userName + " took the hand back"); }
        public void onError(int type, int code, String msg, String desc) { events.add(desc + ": " + msg); }
        public void onInvite() { events.add("invited"); }
        public void onCancel() { events.add("invite taken back"); }
        public void onUpMai(int lianmaiStatusPre) { events.add("going up"); }
        public void onDownMai() { events.add("off the mic"); }
        public void onUpdateBarLeyStatus(ArrayList<CCUser> users) { events.add("speak status of " + users.size() + " users"); }
        public void onUpdateUserList(ArrayList<CCUser> users) { events.add(users.size() + " users online"); }
        public void onKickedOutByOther() { events.add("signed in elsewhere"); }
        public void onKickedOut() { events.add("kicked out"); }
        public void leaveRoom(CCAtlasCallBack<Void> callback) { callback.onSuccess(null); }
    }

    @Test
    public void run() throws Exception {
        ClassroomServer server = new ClassroomServer(ClassroomTesting.serverCertificates().sslContext());
        NetConfig.BASE_URL = server.baseUrl();
        OKHttpUtil.init();
        // made before joining, the raise-hand and mic module hears the room's push socket from its start
        BarleyManager barley = new BarleyManager(new PrintingBarleyCallback());
        // The second argument holds the room and user ids separated by a colon; the online-user
        // update the join brings reports one user, which is the event the next line waits for.
        client.joinRoom("cn", "room1:student1", print("student1 joined room1"));
        show("1 users online");
        client.liveAction(print("live started"));
        show("live started");
        // The users that come back are the ones online; their tallies are read from the client
        // afterwards, because getRewardHistory fills the client's counts before it calls back.
        client.getRewardHistory(new CCAtlasCallBack<ArrayList<CCUser>>() {
            public void onSuccess(ArrayList<CCUser> users) {
                for (CCUser user : users) {
                    events.add(user.getUserName() + ": " + client.getFlowerCount(user.getUserId()) + " flowers, "
                            + client.getCupCount(user.getUserId()) + " cups");
                }
            }
            public void onFailure(int code, String msg) { events.add("users failed: " + code + " " + msg); }
        });
        // Waits for the first user's line; with one user online that is the only line this call
        // adds.
        show("student1:");
        // Hand up and hand down each wait for their own reply, so the cancel is never sent before
        // the raise has been accepted.
        barley.handsup(new ResultCallback<Void>() {
            public void onSuccess(Void nothing) { events.add("hand raised"); }
            public void onFailure(String msg) { events.add("hand not raised: " + msg); }
        });
        show("hand raised");
        barley.handsUpCancel(new ResultCallback<Void>() {
            public void onSuccess(Void nothing) { events.add("hand lowered"); }
            public void onFailure(String msg) { events.add("hand not lowered: " + msg); }
        });
        show("hand lowered");
        // A second user joins the same room as the teacher; the object is not kept, and its result
        // arrives only through the teacher(...) callback.
        new RoomRequest("cn", "room1:teacher1", "0", teacher("teacher1 joined room1"));
        show("teacher1 joined room1");
        // The student learns of this invite only when the server pushes it over the room's socket,
        // which BarleyManager reports as onInvite, giving the "invited" line.
        new InviteSpeakRequest("room1", "teacher1", "student1", teacher("teacher1 invited student1"));
        show("invited");
        // The whiteboard needs a real activity and view tree: the web layer and the drawing view
        // are stacked at the same 400x300 size.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout frame = new FrameLayout(activity);
        DocWebView web = new DocWebView(activity, null);
        DocView doc = new DocView(activity, null);
        frame.addView(web, 400, 300);
        frame.addView(doc, 400, 300);
        activity.setContentView(frame);
        // The drawing view is linked to its web layer and told not to hand touches on, then the
        // main looper runs so both views are laid out before any touch arrives.
        doc.setDocWebViewSetVisibility(web);
        doc.setNoInterceptor(true);
        shadowOf(Looper.getMainLooper()).idle();
        // Selects a whiteboard page and loads a blank page into the web layer, so strokes are
        // recorded under that page.
        doc.setDocBackground(new DocBackground("board1", "board1", 0, "#", 0));
        doc.setWebViewData(new JSONObject("{'url':'#','mode':0}"));
        // One stroke of three touches, down at (40,50), move at (120,100) and up at (200,150),
        // with x growing by 80 and y by 50 each step.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            doc.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i], 40 + 80 * i, 50 + 50 * i, 0));
        }
        // Strokes are recorded off the main thread, so this polls every 10 ms, running the main
        // looper each time, for at most about 2 s until a page holds a stroke.
        for (int i = 0; i < 200 && doc.getCurrentData().isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Prints, for each page, how many strokes it holds and how many points the first stroke
        // has.
        doc.getCurrentData().forEach((page, strokes) -> System.out.println("whiteboard page " + page + ": "
                + strokes.size() + " stroke of " + strokes.get(0).getPoints().size() + " points"));
        server.stop();
    }
}
