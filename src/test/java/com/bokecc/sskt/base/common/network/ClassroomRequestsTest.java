package com.bokecc.sskt.base.common.network;

import static org.junit.Assert.*;

import com.bokecc.common.utils.Tools;
import com.bokecc.sskt.base.R;
import com.bokecc.sskt.base.bean.PicToken;
import com.bokecc.sskt.base.bean.UpdateInfo;
import com.bokecc.sskt.base.common.network.OkhttpNet.OKHttpUtil;
import com.bokecc.sskt.base.common.network.result.AssistOrSpeakResultRequest;
import com.bokecc.sskt.base.common.network.upload.ChatImageTokenRequest;
import com.bokecc.sskt.base.common.network.upload.DocUploadRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class ClassroomRequestsTest {
    private final MockWebServer server = new MockWebServer();
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private final List<Object> results = new ArrayList<>();

    private <T> CCRequestCallback<T> callback() {
        return new CCRequestCallback<T>() {
            public void onSuccess(T result) { results.add(result); events.add("ok"); }
            public void onFailure(int errorCode, String msg) { events.add(errorCode + " " + msg); }
        };
    }

    @Before
    public void setUp() throws Exception {
        Tools.init(RuntimeEnvironment.getApplication());
        server.useHttps(NetTesting.serverCertificates().sslSocketFactory(), false);
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        NetConfig.BASE_URL = "http://127.0.0.1:" + server.getPort();
        OKHttpUtil.init();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private String await() throws InterruptedException {
        return NetTesting.awaitOnMain(events, 500);
    }

    @Test
    public void assistOrSpeakResultGoesToTheEndpointOfItsTypeAndDeliversTheWholeReply() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":0}"));
        server.enqueue(new MockResponse().setBody("{\"code\":0}"));
        new AssistOrSpeakResultRequest(4, "r1", "l1", "u1", "s1", "true", callback());
        assertEquals("ok", await());
        assertEquals("{\"code\":0}", results.get(0));
        HttpUrl assist = server.takeRequest().getRequestUrl();
        assertEquals("/api/user/assist/result", assist.encodedPath());
        assertEquals("r1 u1 s1 l1 true", assist.queryParameter("roomid") + " " + assist.queryParameter("userid") + " "
                + assist.queryParameter("streamid") + " " + assist.queryParameter("liveid") + " " + assist.queryParameter("published"));
        new AssistOrSpeakResultRequest(1, "r1", "", "u1", "s1", "false", callback());
        assertEquals("ok", await());
        HttpUrl speak = server.takeRequest().getRequestUrl();
        assertEquals("/api/user/speak/result", speak.encodedPath());
        assertNull(speak.queryParameter("liveid"));
    }

    @Test
    public void chatImageTokenDeliversTheUploadPolicy() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"accessid\":\"a\",\"host\":\"https://h\",\"dir\":\"d/\",\"policy\":\"p\","
                + "\"signature\":\"s\",\"expire\":\"9\",\"callback\":\"c\"}"));
        new ChatImageTokenRequest("u1", "r1", this.<PicToken>callback());
        assertEquals("ok", await());
        PicToken token = (PicToken) results.get(0);
        assertEquals("a https://h d/ p s 9 c", token.getAccessid() + " " + token.getHost() + " " + token.getDir() + " "
                + token.getPolicy() + " " + token.getSignature() + " " + token.getExpire() + " " + token.getCallback());
        HttpUrl url = server.takeRequest().getRequestUrl();
        assertEquals("/api/oss/token u1 r1 chatimg", url.encodedPath() + " " + url.queryParameter("userid") + " "
                + url.queryParameter("roomid") + " " + url.queryParameter("type"));
    }

    @Test
    public void docUploadRegistersTheDocumentAndDeliversItsUploadUrl() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"upload_url\":\"https://up/1\"}"));
        new DocUploadRequest("acc", "r1", "Lesson#1 & 2.pdf", 2048, new CCRequestCallback<UpdateInfo>() {
            public void onSuccess(UpdateInfo info) { events.add("ok " + info.getUploadUrl()); }
            public void onFailure(int errorCode, String msg) { events.add(errorCode + " " + msg); }
        });
        assertEquals("ok https://up/1", await());
        HttpUrl url = server.takeRequest().getRequestUrl();
        assertEquals("/api/v1/serve/doc/add r1 acc Lesson#1 & 2.pdf 2048", url.encodedPath() + " " + url.queryParameter("room_id")
                + " " + url.queryParameter("account_id") + " " + url.queryParameter("doc_name") + " " + url.queryParameter("doc_size"));
    }

    @Test
    public void failuresReachTheCallbackWithTheirCode() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":7,\"msg\":\"denied\"}"));
        new DocUploadRequest("acc", "r1", "a.pdf", 1, callback());
        assertEquals("7 denied", await());
        server.enqueue(new MockResponse().setBody("<html>"));
        new AssistOrSpeakResultRequest(4, "r1", "", "u1", "s1", "true", callback());
        assertEquals("1003 " + Tools.getString(R.string.cc_error_no_response), await());
        server.enqueue(new MockResponse().setResponseCode(404));
        new ChatImageTokenRequest("u1", "r1", callback());
        assertEquals("1003 " + Tools.getString(R.string.cc_error_no_response), await());
        assertTrue(results.isEmpty());
    }
}
