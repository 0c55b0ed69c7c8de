/*
 * Drives a BarleyManager through its BarleyCallback and checks what it reports and what it sends
 * to the rule's local server. The callback writes each event as a string into events, each
 * ResultCallback outcome goes into results, and helpers run the main looper through
 * ClassroomTesting.awaitOnMain until the expected entry arrives. Every test starts from a join in
 * setUp, so the client holds room r1, user s1 and live id L1, which come back as request
 * parameters. The role and started fields are what the callback reports, so a test changes them
 * between calls to check which calls each role and class state may make.
 */
package com.bokecc.sskt.base.barley;

import static org.junit.Assert.*;

import com.bokecc.common.utils.Tools;
import com.bokecc.sskt.base.CCAtlasClient;
import com.bokecc.sskt.base.ClassroomTesting;
import com.bokecc.sskt.base.R;
import com.bokecc.sskt.base.barley.request.InviteSpeakRequest;
import com.bokecc.sskt.base.bean.*;
import com.bokecc.sskt.base.callback.CCAtlasCallBack;
import com.bokecc.sskt.base.common.network.*;
import com.bokecc.sskt.base.common.util.ParseUtil;
import com.bokecc.sskt.base.request.RoomRequest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.*;
import java.util.concurrent.*;
import java.util.function.Consumer;

import bean.RemoteStream;
import classroom.ClassroomServer;
import common.ResultCallback;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;

@RunWith(RobolectricTestRunner.class)
public class BarleyManagerTest {
    /**
     * The rule starts the TLS server before each test and clears the client's room context after
     * it.
     */
    @Rule
    public final ClassroomTesting room = new ClassroomTesting();
    /**
     * Callback events in arrival order, drained by events() or taken one at a time by awaitOnMain.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    /**
     * One entry per ResultCallback outcome: "ok" on success, otherwise the failure message.
     */
    private final List<String> results = Collections.synchronizedList(new ArrayList<>());
    /**
     * Text frames that the websocket endpoint of studentHandupGoesOverThePushSocket receives.
     */
    private final BlockingQueue<String> pushed = new LinkedBlockingQueue<>();
    /**
     * Read by the manager through getRole(); tests switch it between 1, 0 and 4 before a call to
     * see whether that call is allowed.
     */
    private int role = 1;
    /**
     * Read through isClassStarted(); false makes start-dependent calls fail with
     * cc_barley_no_start.
     */
    private boolean started = true;
    /**
     * The last list given to onUpdateBarLeyStatus or onUpdateUserList, which later tests read by
     * index or pass to ParseUtil.
     */
    private ArrayList<CCUser> users;
    private final ResultCallback<Void> result = new ResultCallback<Void>() {
        public void onSuccess(Void nothing) { results.add("ok"); }
        public void onFailure(String msg) { results.add(msg); }
    };
    private final BarleyCallback callback = new BarleyCallback() {
        public CCInteractBean getInteractBean() { return CCAtlasClient.getInstance().getInteractBean(); }
        public int getRole() { return role; }
        public boolean isClassStarted() { return started; }
        public String getCurrentUserId() { return "s1"; }
        public void onStreamAllowSub(SubscribeRemoteStream s) { events.add("allowSub " + s.getRemoteStream().getStreamId() + " " + s.getUserId()); }
        public void onStreamRemoved(SubscribeRemoteStream s) { events.add("removed " + s.getRemoteStream().getStreamId()); }
        public void onUserPlaceholder(CCUser user) { events.add("placeholder " + user.getUserId()); }
        public void onUserSpeakEnd(CCUser user) { events.add("speakEnd " + user.getUserId()); }
        public void OnCancelHandUp(String userId, String userName) { events.add("cancelHandUp " + userId + " " + userName); }
        public void onError(int type, int code, String msg, String desc) { events.add("error " + type + " " + code + " " + msg + " " + desc); }
        public void onInvite() { events.add("invite"); }
        public void onCancel() { events.add("cancel"); }
        public void onUpMai(int pre) { events.add("upMai " + pre); }
        public void onDownMai() { events.add("downMai"); }
        // The assignment keeps the list in users while its ids are recorded.
        public void onUpdateBarLeyStatus(ArrayList<CCUser> list) { events.add("status " + ClassroomTesting.ids(users = list)); }
        public void onUpdateUserList(ArrayList<CCUser> list) { events.add("users " + ClassroomTesting.ids(users = list)); }
        public void onKickedOutByOther() { events.add("kickedOutByOther"); }
        public void onKickedOut() { events.add("kickedOut"); }
        // Records "leave" and succeeds at once, so a kick that leaves the room goes on to its next
        // event without waiting.
        public void leaveRoom(CCAtlasCallBack<Void> callback) { events.add("leave"); callback.onSuccess(null); }
    };
    /**
     * Built when the test instance is made, so before setUp joins;
     * aManagerMadeAfterTheJoinGetsTheRoomTheClientHolds covers a manager made after the join.
     */
    private final BarleyManager barley = new BarleyManager(callback);
    /** What a teacher's requests answer, unread. */
    private final CCRequestCallback teacher = new CCRequestCallback() {
        public void onSuccess(Object reply) { }
        public void onFailure(int code, String msg) { }
    };

    @Before
    public void setUp() throws Exception {
        // Mode 1 with up to 4 mics is the state most tests expect; tests that need another state
        // join again.
        join(1, 4, "");
    }

    /**
     * The reply uses single quotes, which ClassroomTesting.ok turns into double ones; fields is
     * appended after online_users and so must start with a comma, as ",'push_url':..." does.
     */
    private void join(int mode, int maxMaiCount, String fields) throws Exception {
        room.join("'room':{'id':'r1','lianmai_mode':" + mode + ",'max_mai_count':" + maxMaiCount
                + ",'presenter_stream_sub':true},'user':{'id':'s1','name':'Ann'},'live_id':'L1','online_users':[]" + fields);
    }

    /** A room or speak message: s1 (this user) and s2 with their speak status. */
    private static String context(int s1, int s2) {
        // Both users are students with a stream each; tests pass the statuses 0, 1, 2, 3 and 4,
        // whose effects the test methods show.
        return "{'event':'room_context','online_users':[{'id':'s1','name':'Ann','role':1,'stream_id':'st1','lianmai_status':" + s1
                + "},{'id':'s2','name':'Bo','role':1,'stream_id':'st2','lianmai_status':" + s2 + "}]}";
    }

    private static RemoteStream stream(String streamId, String userId, int role) {
        RemoteStream stream = new RemoteStream();
        stream.setStreamId(streamId);
        stream.setUserId(userId);
        stream.setRole(role);
        return stream;
    }

    /**
     * Returns everything recorded since the previous call and clears it, so each assertion covers
     * only the steps before it.
     */
    private String events() {
        String text = events.toString();
        events.clear();
        return text;
    }

    /**
     * Hands the shared result callback to the call, then waits up to 400 looper ticks of 10 ms for
     * the first outcome; null means none came.
     */
    private String run(Consumer<ResultCallback<Void>> call) throws InterruptedException {
        call.accept(result);
        return ClassroomTesting.awaitOnMain(results, 400);
    }

    /** Runs the main looper until the event comes, dropping the ones before it. */
    private void expect(String event) throws InterruptedException {
        // Events before the wanted one are dropped; if none comes within a 4-second wait, got is
        // null and the assertion fails.
        String got;
        do {
            got = ClassroomTesting.awaitOnMain(events, 400);
        } while (got != null && !got.equals(event));
        assertEquals(event, got);
    }

    @SafeVarargs
    private final void refused(int message, Consumer<ResultCallback<Void>>... calls) throws InterruptedException {
        // Each call must end in a failure whose message is the text of the given string resource.
        for (Consumer<ResultCallback<Void>> call : calls) {
            assertEquals(Tools.getString(message), run(call));
        }
    }

    private void sends(String request, Consumer<ResultCallback<Void>> call) throws InterruptedException {
        // The call must succeed, and the next request the server took must be this path with its
        // parameters sorted by name.
        assertEquals("ok", run(call));
        assertEquals(request, room.sent());
    }

    @Test
    public void studentCallsSendTheirRequests() throws Exception {
        sends("/api/room/speak/handsup roomid=r1 userid=s1", barley::handsup);
        // Status 1 for s1 lets handsUpCancel through; the events that this context raises are
        // dropped before the cancel's own event is checked.
        barley.onRoomContext(context(1, 0));
        events();
        sends("/api/room/speak/cancel roomid=r1 userid=s1", barley::handsUpCancel);
        assertEquals("[cancelHandUp s1 Ann]", events());
        // liveid comes from the join reply's live_id.
        sends("/api/room/speak/down liveid=L1 roomid=r1 userid=s1", barley::handsDown);
        sends("/api/room/speak/accept roomid=r1 userid=s1", barley::acceptTeacherInvite);
        // Refusing an invite uses the same cancel endpoint as taking back a hand-up.
        sends("/api/room/speak/cancel roomid=r1 userid=s1", barley::refuseTeacherInvite);
    }

    @Test
    public void teacherCallsSendTheirRequests() throws Exception {
        // Role 4 may kick a user off the mic; the remaining teacher calls are made as role 0.
        role = 4;
        sends("/api/room/speak/down liveid=L1 roomid=r1 userid=s2", c -> barley.kickUserFromSpeak("s2", c));
        role = 0;
        sends("/api/room/speak/invite roomid=r1 studentid=s2 userid=s1", c -> barley.inviteUserSpeak("s2", c));
        sends("/api/room/speak/cancel roomid=r1 userid=s2", c -> barley.cancelInviteUserSpeak("s2", c));
        sends("/api/room/speak/certain roomid=r1 studentid=s2 userid=s1", c -> barley.certainHandup("s2", c));
        sends("/api/room/setting is_follow=s2 live_roomid=r1 userid=s1", c -> barley.changeMainStreamInSigleTemplate("s2", c));
        started = false;
        // setSpeakMode answers at once with a boolean; with the class not started it is accepted,
        // and its request is read without waiting for a result.
        assertTrue(barley.setSpeakMode(1, result));
        assertEquals("/api/room/setting classtype=1 live_roomid=r1 userid=s1", room.sent());
    }

    @Test
    public void studentHandupGoesOverThePushSocket() throws Exception {
        // The push path answers with a websocket upgrade, and each frame this socket receives goes
        // into pushed.
        room.replies.put("/push", new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            public void onMessage(WebSocket socket, String text) { pushed.add(text); }
        }));
        // Mode 3 with a push_url on the same server makes Studenthandup send a frame on the socket
        // instead of an HTTP request.
        join(3, 4, ",'push_url':'wss://127.0.0.1:" + room.server.getPort() + "/push'");
        assertEquals("ok", run(c -> barley.Studenthandup(true, c)));
        assertEquals("{\"event\":\"handup\",\"userid\":\"s1\",\"up\":true}", pushed.poll(5, TimeUnit.SECONDS));
        // A join without push_url leaves no socket, and the same call fails with "failure".
        join(3, 4, "");
        assertEquals("failure", run(c -> barley.Studenthandup(false, c)));
    }

    @Test
    public void theStandInsPushSocketBringsTheRoomTheInviteAndTheRoomAgainAfterARejoin() throws Exception {
        // ClassroomServer is built with the rule's certificate, and BASE_URL is pointed at it; the
        // token "r1:s1" gives room and user, and "r1:t1" joins t1 from a second request.
        ClassroomServer server = new ClassroomServer(ClassroomTesting.serverCertificates().sslContext());
        NetConfig.BASE_URL = server.baseUrl();
        CCAtlasClient.getInstance().joinRoom("cn", "r1:s1", room.callback("joined"));
        expect("users [s1]");
        new RoomRequest("cn", "r1:t1", "0", teacher);
        expect("users [s1,t1]");
        new InviteSpeakRequest("r1", "t1", "s1", teacher);
        expect("invite");
        assertEquals("ok", run(barley::handsUpCancel));
        // After the rejoin the user list must again hold s1 and t1, and the call that follows must
        // deliver the same two ids through the room callback.
        CCAtlasClient.getInstance().rejoinRoom(0, room.callback("again"));
        expect("users [s1,t1]");
        room.events.clear();
        CCAtlasClient.getInstance().getRewardHistory(room.callback("users"));
        assertEquals("users: [s1,t1]", room.await());
        server.stop();
    }

    @Test
    public void aManagerMadeAfterTheJoinGetsTheRoomTheClientHolds() throws Exception {
        ClassroomServer server = new ClassroomServer(ClassroomTesting.serverCertificates().sslContext());
        NetConfig.BASE_URL = server.baseUrl();
        CCAtlasClient.getInstance().joinRoom("cn", "r1:s1", room.callback("joined"));
        expect("users [s1]"); // the socket's first room context, heard by the manager made before
        // The callback is shared, so events from both managers land in one list; the second "users
        // [s1]" has to come from the new manager.
        BarleyManager late = new BarleyManager(callback);
        expect("users [s1]");
        assertEquals("ok", run(late::handsup));
        assertEquals("ok", run(late::handsUpCancel));
        new RoomRequest("cn", "r1:t1", "0", teacher);
        new InviteSpeakRequest("r1", "t1", "s1", teacher);
        expect("invite");
        server.stop();
    }

    @Test
    public void roomAndSpeakMessagesDriveTheSpeakEvents() throws Exception {
        // The same stream is added twice before any room context, yet it is offered only once,
        // after the context gives s2 status 3.
        barley.onStreamAdded(stream("st2", "s2", 1), false);
        barley.onStreamAdded(stream("st2", "s2", 1), false);
        barley.onRoomContext(context(2, 3));
        assertEquals("[upMai 0, placeholder s2, allowSub st2 s2, users [s1,s2]]", events());
        // Repeating the same statuses as a speak message reports only the status list, not the mic
        // events again.
        barley.onSpeakContext(context(2, 3));
        assertEquals("[status [s1,s2]]", events());
        // Status 0 for both: s1 goes down and s2's speech ends, which also removes its stream st2.
        barley.onSpeakContext(context(0, 0));
        assertEquals("[downMai, speakEnd s2, removed st2, status [s1,s2]]", events());
        // Status 4 for s1 reports an invite, and going back to 0 reports its cancel.
        barley.onSpeakContext(context(4, 0));
        barley.onSpeakContext(context(0, 0));
        assertEquals("[invite, status [s1,s2], cancel, status [s1,s2]]", events());
        // The speak users are parsed against the list the callback last received.
        barley.onSpeakUsers(ParseUtil.parseOnLineUsers(context(2, 0), users));
        assertEquals("[upMai 0, status [s1,s2]]", events());
    }

    @Test
    public void streamsAreOfferedAndRemovedOnceUntilDestroyed() throws Exception {
        // A teacher stream is offered as soon as it is added.
        barley.onStreamAdded(stream("stT", "t1", 0), false);
        assertEquals("[allowSub stT t1]", events());
        RemoteStream screen = stream("stS", "t1", 0);
        screen.setScreenShare(true);
        barley.onStreamAdded(screen, false);
        // A screen-share stream is not offered within the call but after the main looper runs,
        // with "isScreen" in place of the user id.
        assertTrue(events.isEmpty());
        assertEquals("allowSub stS isScreen", ClassroomTesting.awaitOnMain(events, 400));
        barley.onStreamRemoved(stream("stT", "t1", 0));
        // Removing the same stream twice reports one removal.
        barley.onStreamRemoved(stream("stT", "t1", 0));
        assertEquals("[removed stT]", events());
        barley.destroy();
        // After destroy a removal reports nothing and the manager holds no remote streams.
        barley.onStreamRemoved(screen);
        assertTrue(events.isEmpty() && barley.mAllRemoteStreams.isEmpty());
    }

    @Test
    public void settingAndKickMessagesReachTheUser() throws Exception {
        barley.onRoomContext(context(3, 0));
        // Index 1 is s2, whose video is not allowed before the setting message.
        assertFalse(users.get(1).getUserSetting().isAllowVideo());
        barley.switchSetting(new UserSettingResult("s2", new UserSetting(new JSONObject("{'allow_video':true}"))));
        assertTrue(users.get(1).getUserSetting().isAllowVideo());
        events();
        barley.onAllowKickOut();
        // onAllowKickOut sends the down request for the current user s1.
        assertEquals("/api/room/speak/down liveid=L1 roomid=r1 userid=s1", room.sent());
        // With and without byother, and once without an event field: together the three messages
        // must give exactly these four events in this order.
        barley.onKickOut("{'event':'kick_out','byother':1}");
        barley.onKickOut("{'event':'kick_out'}");
        barley.onKickOut("{'byother':1}");
        assertEquals("[downMai, kickedOutByOther, leave, kickedOut]", events());
    }

    @Test
    public void callsOfAnotherRoleAreRefused() throws Exception {
        // Role 0 may not make the student calls.
        role = 0;
        refused(R.string.cc_barley_no_permission, barley::handsup, barley::acceptTeacherInvite,
                c -> barley.Studenthandup(true, c));
        role = 4;
        refused(R.string.cc_barley_no_permission, barley::refuseTeacherInvite);
        // handsDown under role 4 and changeMainStreamInSigleTemplate under role 1 are called
        // without waiting; the checks below find no result from them and no request beyond the
        // join's.
        barley.handsDown(result);
        role = 1;
        refused(R.string.cc_barley_no_permission, c -> barley.inviteUserSpeak("s2", c),
                c -> barley.cancelInviteUserSpeak("s2", c), c -> barley.certainHandup("s2", c),
                c -> barley.kickUserFromSpeak("s2", c));
        barley.changeMainStreamInSigleTemplate("s2", result);
        started = false;
        assertFalse(barley.setSpeakMode(1, result));
        assertEquals(Tools.getString(R.string.cc_barley_no_permission), results.remove(0));
        assertTrue(results.isEmpty());
        assertEquals(1, room.server.getRequestCount());
    }

    @Test
    public void speakCallsNeedASpeakModeAndAStartedClass() throws Exception {
        // Mode 0 refuses the speak calls of both roles with cc_barley_not_support.
        join(0, 4, "");
        role = 0;
        refused(R.string.cc_barley_not_support, c -> barley.inviteUserSpeak("s2", c),
                c -> barley.cancelInviteUserSpeak("s2", c), c -> barley.certainHandup("s2", c));
        role = 1;
        refused(R.string.cc_barley_not_support, barley::acceptTeacherInvite, barley::refuseTeacherInvite,
                c -> barley.Studenthandup(true, c));
        join(1, 4, "");
        started = false;
        refused(R.string.cc_barley_no_start, barley::handsup, barley::acceptTeacherInvite, barley::refuseTeacherInvite);
        role = 0;
        refused(R.string.cc_barley_no_start, c -> barley.inviteUserSpeak("s2", c),
                c -> barley.cancelInviteUserSpeak("s2", c), c -> barley.certainHandup("s2", c));
        started = true;
        // With the class started, setSpeakMode answers false at once with the not-supported text.
        assertFalse(barley.setSpeakMode(1, result));
        assertEquals(Tools.getString(R.string.cc_barley_not_support), results.remove(0));
    }

    @Test
    public void handsupIsRefusedWithTheMicClosedAndTakenBackWhenTheServerRefuses() throws Exception {
        // With max_mai_count 1, handsup fails with cc_barley_teacher_close_mai and sends nothing.
        join(1, 1, "");
        refused(R.string.cc_barley_teacher_close_mai, barley::handsup);
        join(1, 2, "");
        room.replies.put("/api/room/speak/handsup", new MockResponse().setBody("{\"code\":7,\"msg\":\"full\"}"));
        // A reply with code 7 fails the call with the server's message and raises error type 0,
        // code 110; the manager then sends a cancel after the hand-up.
        assertEquals("full", run(barley::handsup));
        assertEquals("[error 0 110 full " + Tools.getString(R.string.cc_barley_interface_error) + "]", events());
        assertEquals("/api/room/speak/handsup roomid=r1 userid=s1", room.sent());
        assertEquals("/api/room/speak/cancel roomid=r1 userid=s1", room.sent());
    }

    @Test
    public void handsUpCancelIsRefusedOnTheWayUpOrOnTheMic() throws Exception {
        // With no status yet for s1, this cancel sends nothing, as the final request count shows.
        barley.handsUpCancel(result);
        barley.onRoomContext(context(2, 0));
        // Status 2 refuses the cancel with cc_barley_upmaing, status 3 with cc_barley_up_mai_suc.
        refused(R.string.cc_barley_upmaing, barley::handsUpCancel);
        barley.onRoomContext(context(3, 0));
        refused(R.string.cc_barley_up_mai_suc, barley::handsUpCancel);
        assertEquals(1, room.server.getRequestCount());
    }
}
