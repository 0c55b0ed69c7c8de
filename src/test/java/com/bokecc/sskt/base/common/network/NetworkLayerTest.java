/*
 * Sends GET, JSON and form requests and file uploads through OKHttpUtil, and the classroom
 * requests built on it, to the rule's local server, then checks what the server received and what
 * came back. Listeners and callbacks write each outcome into events with an "off main: " prefix
 * when not on the main looper, so expected strings without the prefix show delivery on the main
 * thread. setUp points NetConfig.BASE_URL at an http: URL, while uploads are given https: URLs
 * directly. Received requests are read back in order with server.takeRequest.
 */
package com.bokecc.sskt.base.common.network;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.bokecc.common.utils.Tools;
import com.bokecc.sskt.base.ClassroomTesting;
import com.bokecc.sskt.base.R;
import com.bokecc.sskt.base.bean.PicToken;
import com.bokecc.sskt.base.bean.UpdateInfo;
import com.bokecc.sskt.base.common.network.OkhttpNet.*;
import com.bokecc.sskt.base.common.network.result.AssistOrSpeakResultRequest;
import com.bokecc.sskt.base.common.network.upload.*;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.*;

/** OKHttpUtil and the classroom requests against a local TLS server, reached through http: URLs that OKHttpUtil upgrades. */
@RunWith(RobolectricTestRunner.class)
public class NetworkLayerTest {
    private final Context app = RuntimeEnvironment.getApplication();
    @Rule
    public final ClassroomTesting room = new ClassroomTesting();
    /**
     * The rule's own server, started in its before() and shut down in its after().
     */
    private final MockWebServer server = room.server;
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private final List<String> progress = Collections.synchronizedList(new ArrayList<>());
    /**
     * Records "ok <body>" on success, "<code> <message>" on failure.
     */
    private final OKHttpStatusListener listener = new OKHttpStatusListener() {
        public void onSuccessed(String result) { record("ok " + result); }
        public void onFailed(int code, String errorMsg) { record(code + " " + errorMsg); }
    };
    /**
     * Records each progress step, and its totals, in the order reported.
     */
    private final ProgressListener progressListener = new ProgressListener() {
        public void onProgressStart(long total) { progress.add("start " + total); }
        public void onProgressChanged(long sent, long total) { progress.add(sent + "/" + total); }
        public void onProgressFinish() { progress.add("finish"); }
    };

    private void record(Object event) {
        // The prefix is empty only on the main looper, so a callback run on another thread changes
        // the text and fails the assertion.
        events.add((Looper.myLooper() == Looper.getMainLooper() ? "" : "off main: ") + event);
    }

    private <T> CCRequestCallback<T> callback() {
        return new CCRequestCallback<T>() {
            public void onSuccess(T result) { record(result); }
            public void onFailure(int errorCode, String msg) { record(errorCode + " " + msg); }
        };
    }

    @Before
    public void setUp() {
        // Rules run before @Before, so this replaces the https URL that the rule set.
        NetConfig.BASE_URL = url("");
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getPort() + path;
    }

    private String await() throws InterruptedException {
        // Waits up to 500 ticks of 10 ms.
        return ClassroomTesting.awaitOnMain(events, 500);
    }

    private OKHttpOptions options(String url, int method, int postType) {
        // Method 1 is a GET, 2 a POST; postType 0 sends JSON, 1 a form. The value holds & and #,
        // which must arrive escaped: x%26y%231.
        return new OKHttpOptions(url, method, postType, Collections.singletonMap("a", "x&y#1"));
    }

    private String took(String... names) throws InterruptedException {
        // The path followed by the named query parameters in the given order; a missing one
        // appears as "null".
        HttpUrl url = server.takeRequest().getRequestUrl();
        StringBuilder got = new StringBuilder(url.encodedPath());
        for (String name : names) got.append(' ').append(url.queryParameter(name));
        return got.toString();
    }

    private File file(int size) throws Exception {
        File file = new File(app.getCacheDir(), "doc" + size + ".bin");
        // All-zero content of the given size, named doc<size>.bin so the multipart filename can be
        // checked.
        Files.write(file.toPath(), new byte[size]);
        return file;
    }

    @Test
    public void getPostJsonAndPostFormReportTheBodyOnTheMainThread() throws Exception {
        room.replies.put("/g", new MockResponse().setBody("b0"));
        room.replies.put("/j", new MockResponse().setBody("b1"));
        room.replies.put("/f", new MockResponse().setBody("b2"));
        assertNotNull(OKHttpUtil.accessNetwork(app, options(url("/g?k=1"), 1, 0), listener));
        assertEquals("ok b0", await());
        RecordedRequest get = server.takeRequest();
        // The parameter is appended after the query already in the URL, and the request carries
        // Cache-Control: no-cache.
        assertEquals("/g?k=1&a=x%26y%231 no-cache", get.getPath() + " " + get.getHeader("Cache-Control"));
        OKHttpUtil.accessNetwork(app, options(url("/j"), 2, 0), listener);
        assertEquals("ok b1", await());
        RecordedRequest json = server.takeRequest();
        assertEquals("application/json; charset=utf-8 {\"a\":\"x&y#1\"}", json.getHeader("Content-Type") + " " + json.getBody().readUtf8());
        OKHttpUtil.accessNetwork(app, options(url("/f"), 2, 1), listener);
        assertEquals("ok b2", await());
        assertEquals("a=x%26y%231", server.takeRequest().getBody().readUtf8());
    }

    @Test
    public void failuresAreReportedWithTheirCodesAndACancelNotAtAll() throws Exception {
        String noNetwork = Tools.getString(R.string.error_no_network);
        // An empty URL returns no call and reports 1004.
        assertNull(OKHttpUtil.accessNetwork(app, options("", 1, 0), listener));
        assertEquals("1004 url == null", await());
        room.replies.put("/e", new MockResponse().setResponseCode(500));
        OKHttpUtil.accessNetwork(app, options(url("/e"), 2, 0), listener);
        // A 500 status is reported as 1003 with the no-response text.
        assertEquals("1003 " + Tools.getString(R.string.cc_error_no_response), await());
        room.replies.put("/c", new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        // A cancelled call reports nothing within 50 ticks.
        OKHttpUtil.accessNetwork(app, options(url("/c"), 1, 0), listener).cancel();
        assertNull(ClassroomTesting.awaitOnMain(events, 50));
        room.replies.put("/b", new MockResponse().setBody("cut short").setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        OKHttpUtil.accessNetwork(app, options(url("/b"), 1, 0), listener);
        // A connection cut in the body and a server that is down both report 1002.
        assertEquals("1002 " + noNetwork, await());
        String down = url("/d");
        server.shutdown();
        OKHttpUtil.accessNetwork(app, options(down, 1, 0), listener);
        assertEquals("1002 " + noNetwork, await());
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With no active network no call is returned, and 1001 is reported.
        assertNull(OKHttpUtil.accessNetwork(app, options(down, 1, 0), listener));
        assertEquals("1001 " + noNetwork, await());
    }

    @Test
    public void uploadsSendMultipartFormDataAndReportProgressWhileWriting() throws Exception {
        room.replies.put("/up", new MockResponse().setBody("up"));
        String https = url("/up").replace("http:", "https:");
        OKHttpUtil.updateFile(app, https, file(10), Collections.singletonMap("room", "r1"), listener);
        assertEquals("ok up", await());
        String body = server.takeRequest().getBody().readUtf8();
        // The map becomes a form part with its own length, and the file a part named after it.
        assertTrue(body, body.contains("name=\"room\"\r\nContent-Length: 2\r\n\r\nr1") && body.contains("filename=\"doc10.bin\""));
        OKHttpUtil.updateFileWithProgress(app, https, file(20000), null, listener, progressListener);
        assertEquals("ok up", await());
        long size = server.takeRequest().getBodySize();
        // The request body of a 20000-byte file is larger than the file; the listener must record
        // exactly start, two changes at 8192 and 16384 bytes, and finish.
        assertEquals(Arrays.asList("start " + size, "8192/" + size, "16384/" + size, "finish"), progress);
    }

    @Test
    public void progressFinishesForABodyWrittenAtOnce() throws Exception {
        room.replies.put("/s", new MockResponse());
        OKHttpUtil.updateFileWithProgress(app, url("/s").replace("http:", "https:"), file(10), null, listener, progressListener);
        assertEquals("ok ", await());
        // For a 10-byte file the step after start is finish, with no change in between; the empty
        // reply arrives as "ok ".
        assertEquals("finish", progress.get(1));
    }

    @Test
    public void assistOrSpeakResultAsksTheEndpointOfItsTypeAndDeliversTheWholeReply() throws Exception {
        // Type 4 asks the assist endpoint, type 1 the speak endpoint, and the whole JSON reply is
        // delivered as the result.
        new AssistOrSpeakResultRequest(4, "r1", "l1", "u1", "s1", "true", callback());
        assertEquals("{\"code\":0,\"msg\":\"OK\"}", await());
        assertEquals("/api/user/assist/result r1 u1 s1 l1 true", took("roomid", "userid", "streamid", "liveid", "published"));
        new AssistOrSpeakResultRequest(1, "r1", "", "u1", "s1", "false", callback());
        assertEquals("{\"code\":0,\"msg\":\"OK\"}", await());
        // An empty live id leaves the liveid parameter out.
        assertEquals("/api/user/speak/result null", took("liveid"));
    }

    @Test
    public void chatImageTokenAndDocUploadDeliverTheirBeans() throws Exception {
        // The token reply has no code field, yet its fields still fill the PicToken.
        room.replies.put("/api/oss/token", new MockResponse().setBody("{\"accessid\":\"a\",\"host\":\"https://h\",\"dir\":\"d/\",\"policy\":\"p\"}"));
        room.replies.put("/api/v1/serve/doc/add", ClassroomTesting.ok("'upload_url':'https://up/1'"));
        new ChatImageTokenRequest("u1", "r1", new CCRequestCallback<PicToken>() {
            public void onSuccess(PicToken t) { record(t.getAccessid() + " " + t.getHost() + " " + t.getDir() + " " + t.getPolicy()); }
            public void onFailure(int errorCode, String msg) { record(errorCode); }
        });
        assertEquals("a https://h d/ p", await());
        assertEquals("/api/oss/token u1 r1 chatimg", took("userid", "roomid", "type"));
        new DocUploadRequest("acc", "r1", "Lesson#1 & 2.pdf", 2048, new CCRequestCallback<UpdateInfo>() {
            public void onSuccess(UpdateInfo info) { record(info.getUploadUrl()); }
            public void onFailure(int errorCode, String msg) { record(errorCode); }
        });
        assertEquals("https://up/1", await());
        // The name with # and & reaches the server intact as one parameter.
        assertEquals("/api/v1/serve/doc/add r1 acc Lesson#1 & 2.pdf 2048", took("room_id", "account_id", "doc_name", "doc_size"));
    }

    @Test
    public void serverRefusalsAndBadRepliesReachTheCallbackAsFailures() throws Exception {
        room.replies.put("/api/v1/serve/doc/add", new MockResponse().setBody("{\"code\":7,\"msg\":\"denied\"}"));
        room.replies.put("/api/user/assist/result", new MockResponse().setBody("<html>"));
        new DocUploadRequest("acc", "r1", "a.pdf", 1, callback());
        // Replies with a code other than 0 fail with that code and message, and a reply that is
        // not JSON fails with 1003.
        assertEquals("7 denied", await());
        room.replies.put("/api/oss/token", new MockResponse().setBody("{\"code\":4001,\"msg\":\"room closed\"}"));
        new ChatImageTokenRequest("u1", "r1", callback());
        assertEquals("4001 room closed", await());
        new AssistOrSpeakResultRequest(4, "r1", "", "u1", "s1", "true", callback());
        assertEquals("1003 " + Tools.getString(R.string.cc_error_no_response), await());
    }
}
