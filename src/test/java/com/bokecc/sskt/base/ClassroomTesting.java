package com.bokecc.sskt.base;

import static org.junit.Assert.assertEquals;

import com.bokecc.sskt.base.bean.CCUser;
import com.bokecc.sskt.base.callback.CCAtlasCallBack;
import com.bokecc.sskt.base.common.network.NetConfig;
import com.bokecc.sskt.base.common.network.NetTesting;
import com.bokecc.sskt.base.common.network.OkhttpNet.OKHttpUtil;

import java.net.InetAddress;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.*;

/** Test helper: a local TLS server that the classroom client reaches through NetConfig.BASE_URL, answering each path as set (by default code 0), and a room joined through it. */
public class ClassroomTesting {
    public final MockWebServer server = new MockWebServer();
    public final Map<String, MockResponse> replies = new ConcurrentHashMap<>();
    public final List<String> events = Collections.synchronizedList(new ArrayList<>());

    public ClassroomTesting() throws Exception {
        server.useHttps(NetTesting.serverCertificates().sslSocketFactory(), false);
        server.setDispatcher(new Dispatcher() {
            public MockResponse dispatch(RecordedRequest request) {
                return replies.getOrDefault(request.getRequestUrl().encodedPath(), ok(""));
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        NetConfig.BASE_URL = "https://127.0.0.1:" + server.getPort();
        OKHttpUtil.init();
    }

    /** A reply {"code":0,"msg":"OK",fields}, single quotes written for double ones. */
    public static MockResponse ok(String fields) {
        return new MockResponse().setBody(("{'code':0,'msg':'OK'" + (fields.isEmpty() ? "" : "," + fields) + "}").replace('\'', '"'));
    }

    /** Joins with the room reply's fields, and takes the room request off the server's list. */
    public void join(String fields) throws Exception {
        replies.put("/api/room/join", ok(fields));
        CCAtlasClient.getInstance().joinRoom("cn", "token", callback("joined"));
        assertEquals("joined", await().split(":")[0]);
        sent();
    }

    public <T> CCAtlasCallBack<T> callback(String name) {
        return new CCAtlasCallBack<T>() {
            public void onSuccess(T result) { events.add(name + ": " + (result instanceof List ? ids((List<?>) result) : result)); }
            public void onFailure(int code, String msg) { events.add(name + " failed " + code + " " + msg); }
        };
    }

    /** The user ids of a list of users. */
    public static String ids(List<?> users) {
        StringJoiner ids = new StringJoiner(",", "[", "]");
        users.forEach(user -> ids.add(((CCUser) user).getUserId()));
        return ids.toString();
    }

    public String await() throws InterruptedException {
        return NetTesting.awaitOnMain(events, 400);
    }

    /** The next request: its path and its parameters in name order. */
    public String sent() throws InterruptedException {
        HttpUrl url = server.takeRequest(5, TimeUnit.SECONDS).getRequestUrl();
        StringBuilder text = new StringBuilder(url.encodedPath());
        for (String name : new TreeSet<>(url.queryParameterNames())) {
            text.append(' ').append(name).append('=').append(url.queryParameter(name));
        }
        return text.toString();
    }
}
