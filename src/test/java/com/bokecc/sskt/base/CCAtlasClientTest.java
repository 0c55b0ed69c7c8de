/*
 * Tests the classroom client's reward tallies, live steps and rejoin against the mock classroom
 * server of ClassroomTesting. setUp joins room r1 with users s1 and s2 online. Each test then sets
 * replies per path, calls the client, and checks the callback line with room.await() and each
 * request with room.sent(), in the order it was sent. Most operations first ask /api/live/info for
 * the start state or the live id, then use that reply for a second request, and the checks cover
 * both requests and how failures are reported.
 */
package com.bokecc.sskt.base;

import static com.bokecc.sskt.base.ClassroomTesting.ok;
import static org.junit.Assert.*;

import com.bokecc.sskt.base.bean.RoomContext;
import com.bokecc.sskt.base.bean.SubscribeRemoteStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import bean.RemoteStream;
import okhttp3.mockwebserver.MockResponse;

@RunWith(RobolectricTestRunner.class)
public class CCAtlasClientTest {
    @Rule
    public final ClassroomTesting room = new ClassroomTesting();
    /**
     * A single shared client: tests reach its package-level fields directly to set up or inspect
     * state.
     */
    private final CCAtlasClient client = CCAtlasClient.getInstance();

    @Before
    public void setUp() throws Exception {
        // The area code, room id and online users given here are used by the requests below
        // (roomid=r1, areacode=cn) and in the user list [s1,s2].
        room.join("'area_code':'cn','room':{'id':'r1'},'online_users':[{'id':'s1'},{'id':'s2'}]");
    }

    @Test
    public void onlineUsersComeWithTalliesFromTheRewardHistoryOnceTheClassHasStarted() throws Exception {
        room.replies.put("/api/live/info", ok("'start':true,'liveid':'L1'"));
        // s3 has a cup tally without being online, and s2 has no flower entry.
        room.replies.put("/api/room/reward/history", ok("'total_flower':{'s1':3},'total_cup':{'s2':1,'s3':2}"));
        // The preset flower count for s2 is replaced by the history, which has no flower entry for
        // s2, so it reads 0 afterwards.
        client.flowerCounts.put("s2", 5);
        client.getRewardHistory(room.callback("users"));
        // Only the online users are returned. s3's tally is kept all the same, so
        // getCupCount("s3") is 2.
        assertEquals("users: [s1,s2]", room.await());
        // The start-state request comes first, and its live id L1 is sent with the reward request.
        assertEquals("/api/live/info roomid=r1", room.sent());
        assertEquals("/api/room/reward/history liveid=L1 roomid=r1", room.sent());
        assertEquals(3, client.getFlowerCount("s1"));
        assertEquals(0, client.getFlowerCount("s2"));
        assertEquals(2, client.getCupCount("s3"));
    }

    @Test
    public void onlineUsersComeAtOnceBeforeClassAndFailuresAs9001() throws Exception {
        room.replies.put("/api/live/info", ok("'start':false,'liveid':'L1'"));
        client.getRewardHistory(room.callback("users"));
        assertEquals("users: [s1,s2]", room.await());
        assertEquals(2, room.server.getRequestCount()); // the room and the start state, no reward history

        room.replies.put("/api/live/info", ok("'start':true,'liveid':'L1'"));
        // A history with no cup tally counts as a failure, reported as code 9001.
        room.replies.put("/api/room/reward/history", ok("'total_flower':{}"));
        client.getRewardHistory(room.callback("users"));
        assertTrue(room.await().startsWith("users failed 9001 "));

        // A refused live info is also reported as 9001, carrying the server's own message.
        room.replies.put("/api/live/info", new MockResponse().setBody("{\"code\":3,\"msg\":\"no room\"}"));
        client.getRewardHistory(room.callback("users"));
        assertEquals("users failed 9001 no room", room.await());
    }

    @Test
    public void liveStepsSendTheLiveIdTheServerGives() throws Exception {
        room.replies.put("/api/live/info", ok("'liveid':'L1'"));
        // Each step reports success with a null result. The awaits keep the three steps apart, so
        // their requests come in pairs.
        client.liveAction(room.callback("action"));
        assertEquals("action: null", room.await());
        client.liveUpdate(room.callback("update"));
        assertEquals("update: null", room.await());
        client.liveRelease(room.callback("release"));
        assertEquals("release: null", room.await());
        for (String step : new String[]{"action", "update", "release"}) {
            assertEquals("/api/live/info roomid=r1", room.sent());
            // Each step first fetches the live id with the room id, then posts it to
            // /api/live/<step>.
            assertEquals("/api/live/" + step + " liveid=L1", room.sent());
        }
    }

    @Test
    public void failedLiveStepsReport1004() throws Exception {
        room.replies.put("/api/live/info", ok("'liveid':'L1'"));
        // Every failed live step reports 1004. A refusal passes the server's message through.
        room.replies.put("/api/live/action", new MockResponse().setBody("{\"code\":2,\"msg\":\"not live\"}"));
        client.liveAction(room.callback("action"));
        assertEquals("action failed 1004 not live", room.await());
        room.replies.put("/api/live/update", new MockResponse().setStatus("no status"));
        client.liveUpdate(room.callback("update"));
        assertTrue(room.await().startsWith("update failed 1004"));
        // A 500 gives the message "no reply".
        room.replies.put("/api/live/release", new MockResponse().setResponseCode(500));
        client.liveRelease(room.callback("release"));
        assertEquals("release failed 1004 no reply", room.await());
        room.replies.put("/api/live/info", new MockResponse().setBody("{\"code\":3,\"msg\":\"no room\"}"));
        // In the first round live info is refused; in the second the server is shut down. All
        // three steps still report 1004 in both rounds.
        for (int down = 0; down < 2; down++) { // the live info refused, then the server gone
            client.liveAction(room.callback("s"));
            client.liveUpdate(room.callback("s"));
            client.liveRelease(room.callback("s"));
            for (int i = 0; i < 3; i++) assertTrue(room.await().startsWith("s failed 1004"));
            room.server.shutdown();
        }
    }

    @Test
    public void theRoomAskedForAgainResetsTheStreamsAndComesBackOr1004() throws Exception {
        // The stream lists and states are filled so the rejoin can be seen to clear them.
        client.mAllRemoteStreams.add(new RemoteStream());
        client.subscribedRemoteStreams.add(new SubscribeRemoteStream());
        client.remoteStreamStates.put("st1", 1);
        room.replies.put("/api/room/join", ok("'room':{'id':'r2'}"));
        // On success the callback gets the server's JSON reply as text, and the rejoin sends the
        // stored area code and token with reconnect=1.
        client.rejoinRoom(10, room.callback("again"));
        assertEquals("again: {\"code\":0,\"msg\":\"OK\",\"room\":{\"id\":\"r2\"}}", room.await());
        assertEquals("/api/room/join areacode=cn reconnect=1 token=token", room.sent());
        // A successful rejoin clears the room context and takes the new room id r2 into the
        // interact bean.
        assertNull(client.roomContext);
        assertEquals("r2", client.getInteractBean().getRoom().getRoomId());
        assertTrue(client.mAllRemoteStreams.isEmpty() && client.subscribedRemoteStreams.isEmpty() && client.remoteStreamStates.isEmpty());

        // A room context is set before the failing rejoin to show that a refusal leaves it in
        // place, reporting 1004 with the server's message.
        client.roomContext = new RoomContext();
        room.replies.put("/api/room/join", new MockResponse().setBody("{\"code\":5,\"msg\":\"closed\"}"));
        client.rejoinRoom(10, room.callback("again"));
        assertEquals("again failed 1004 closed", room.await());
        assertNotNull(client.roomContext);
    }
}
