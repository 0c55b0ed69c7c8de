package com.bokecc.sskt.base.common.network.OkhttpNet;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.bokecc.common.utils.Tools;
import com.bokecc.sskt.base.R;
import com.bokecc.sskt.base.common.network.NetTesting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

@RunWith(RobolectricTestRunner.class)
public class OKHttpUtilTest {
    private final MockWebServer server = new MockWebServer();
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private final OKHttpStatusListener listener = new OKHttpStatusListener() {
        public void onSuccessed(String result) { record("ok " + result); }
        public void onFailed(int code, String errorMsg) { record(code + " " + errorMsg); }
        void record(String e) { events.add((Looper.myLooper() == Looper.getMainLooper() ? "" : "off main: ") + e); }
    };

    @Before
    public void setUp() throws Exception {
        Tools.init(RuntimeEnvironment.getApplication());
        server.useHttps(NetTesting.serverCertificates().sslSocketFactory(), false);
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        OKHttpUtil.init();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getPort() + path;
    }

    private String awaitEvent() throws InterruptedException {
        return NetTesting.awaitOnMain(events, 500);
    }

    @Test
    public void getSendsParamsAsQueryOverHttpsAndReportsBodyOnMainThread() throws Exception {
        server.enqueue(new MockResponse().setBody("hello"));
        assertNotNull(OKHttpUtil.accessNetwork(RuntimeEnvironment.getApplication(),
                new OKHttpOptions(url("/g"), 1, 0, Collections.singletonMap("a", "x&y#1")), listener));
        assertEquals("ok hello", awaitEvent());
        RecordedRequest req = server.takeRequest();
        assertEquals("GET /g?a=x%26y%231 HTTP/1.1", req.getRequestLine());
        assertEquals("no-cache", req.getHeader("Cache-Control"));
    }

    private static Map<String, Object> params() {
        Map<String, Object> params = new HashMap<>();
        params.put("k", "v");
        params.put("n", 2);
        return params;
    }

    @Test
    public void postSendsJsonForPostTypeZeroElseAForm() throws Exception {
        server.enqueue(new MockResponse().setBody("j"));
        server.enqueue(new MockResponse().setBody("f"));
        OKHttpUtil.accessNetwork(RuntimeEnvironment.getApplication(), new OKHttpOptions(url("/j"), 2, 0, params()), listener);
        assertEquals("ok j", awaitEvent());
        RecordedRequest json = server.takeRequest();
        assertEquals("POST", json.getMethod());
        assertEquals("application/json; charset=utf-8", json.getHeader("Content-Type"));
        assertEquals("v", new org.json.JSONObject(json.getBody().readUtf8()).getString("k"));
        OKHttpUtil.accessNetwork(RuntimeEnvironment.getApplication(), new OKHttpOptions(url("/f"), 2, 1, params()), listener);
        assertEquals("ok f", awaitEvent());
        RecordedRequest form = server.takeRequest();
        assertEquals("application/x-www-form-urlencoded", form.getHeader("Content-Type"));
        assertTrue(form.getBody().readUtf8().matches("(k=v&n=2|n=2&k=v)"));
    }

    @Test
    public void failuresAreReportedWithTheirCodes() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String noNetwork = Tools.getString(R.string.error_no_network);
        assertNull(OKHttpUtil.accessNetwork(app, new OKHttpOptions("", 1, 0, null), listener));
        assertEquals("1004 url == null", awaitEvent());
        server.enqueue(new MockResponse().setResponseCode(500));
        OKHttpUtil.accessNetwork(app, new OKHttpOptions(url("/e"), 2, 0, null), listener);
        assertEquals("1003 " + Tools.getString(R.string.cc_error_no_response), awaitEvent());
        String down = url("/d");
        server.shutdown();
        OKHttpUtil.accessNetwork(app, new OKHttpOptions(down, 1, 0, null), listener);
        assertEquals("1002 " + noNetwork, awaitEvent());
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertNull(OKHttpUtil.accessNetwork(app, new OKHttpOptions(down, 1, 0, null), listener));
        assertEquals("1001 " + noNetwork, awaitEvent());
    }

    @Test
    public void cancelledCallReportsNothing() throws Exception {
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        Call call = OKHttpUtil.accessNetwork(RuntimeEnvironment.getApplication(), new OKHttpOptions(url("/c"), 1, 0, null), listener);
        server.takeRequest();
        call.cancel();
        Thread.sleep(300);
        assertNull(NetTesting.awaitOnMain(events, 30));
    }

    private File file(int size) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "doc" + size + ".bin");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    private final List<String> progress = Collections.synchronizedList(new ArrayList<>());
    private final ProgressListener progressListener = new ProgressListener() {
        public void onProgressStart(long total) { progress.add("start " + total); }
        public void onProgressChanged(long sent, long total) { progress.add(sent + "/" + total); }
        public void onProgressFinish() { progress.add("finish"); }
    };

    @Test
    public void uploadsSendMultipartFormAndReportProgress() throws Exception {
        server.enqueue(new MockResponse().setBody("up"));
        server.enqueue(new MockResponse().setBody("up2"));
        String https = "https://127.0.0.1:" + server.getPort() + "/up";
        OKHttpUtil.updateFile(RuntimeEnvironment.getApplication(), https, file(10), Collections.singletonMap("room", "r1"), listener);
        assertEquals("ok up", awaitEvent());
        String body = server.takeRequest().getBody().readUtf8();
        assertTrue(body, body.contains("name=\"room\"") && body.contains("r1") && body.contains("name=\"file\"; filename=\"doc10.bin\""));
        OKHttpUtil.updateFileWithProgress(RuntimeEnvironment.getApplication(), https, file(20000), null, listener, progressListener);
        assertEquals("ok up2", awaitEvent());
        RecordedRequest req = server.takeRequest();
        assertTrue(req.getHeader("Content-Type").startsWith("multipart/form-data"));
        long total = req.getBodySize();
        assertTrue(total > 20000);
        assertEquals("start " + total, progress.get(0));
        assertEquals("8192/" + total, progress.get(1));
        assertEquals("finish", progress.get(progress.size() - 1));
    }

    @Test
    public void progressFinishesForABodyWrittenAtOnce() throws Exception {
        server.enqueue(new MockResponse());
        OKHttpUtil.updateFileWithProgress(RuntimeEnvironment.getApplication(), "https://127.0.0.1:" + server.getPort() + "/s",
                file(10), null, listener, progressListener);
        assertEquals("ok ", awaitEvent());
        assertEquals("finish", progress.get(progress.size() - 1));
    }
}
