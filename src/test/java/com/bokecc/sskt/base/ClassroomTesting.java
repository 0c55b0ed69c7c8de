package com.bokecc.sskt.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bokecc.sskt.base.bean.CCUser;
import com.bokecc.sskt.base.callback.CCAtlasCallBack;
import com.bokecc.sskt.base.common.network.NetConfig;
import com.bokecc.sskt.base.common.network.OkhttpNet.OKHttpUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.junit.rules.ExternalResource;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.*;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/**
 * Test rule: a local TLS server that the classroom client reaches through NetConfig.BASE_URL, answering each path as
 * set (by default code 0), and a room joined through it; the certificate it uses, and a wait on the main looper.
 */
public class ClassroomTesting extends ExternalResource {
    private static HandshakeCertificates certificates;
    public final MockWebServer server = new MockWebServer();
    public final Map<String, MockResponse> replies = new ConcurrentHashMap<>();
    public final List<String> events = Collections.synchronizedList(new ArrayList<>());

    /** A certificate for 127.0.0.1 that the trust-store setting makes trusted: call before OKHttpUtil.init(), which builds its client with the trust store of that moment. */
    public static synchronized HandshakeCertificates serverCertificates() throws Exception {
        if (certificates == null) {
            HeldCertificate cert = new HeldCertificate.Builder().addSubjectAlternativeName("127.0.0.1").build();
            KeyStore trust = KeyStore.getInstance("PKCS12");
            trust.load(null, null);
            trust.setCertificateEntry("local", cert.certificate());
            File file = File.createTempFile("trust", ".p12");
            file.deleteOnExit();
            try (FileOutputStream out = new FileOutputStream(file)) {
                trust.store(out, "local".toCharArray());
            }
            System.setProperty("javax.net.ssl.trustStore", file.getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", "local");
            certificates = new HandshakeCertificates.Builder().heldCertificate(cert).build();
        }
        return certificates;
    }

    /** Runs the main looper until an event is recorded, at most ticks * 10 ms; the first event, or null. */
    public static String awaitOnMain(List<String> events, int ticks) throws InterruptedException {
        for (int i = 0; i < ticks && events.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return events.isEmpty() ? null : events.remove(0);
    }

    @Override
    protected void before() throws Exception {
        server.useHttps(serverCertificates().sslSocketFactory(), false);
        server.setDispatcher(new Dispatcher() {
            public MockResponse dispatch(RecordedRequest request) {
                return replies.getOrDefault(request.getRequestUrl().encodedPath(), ok(""));
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        NetConfig.BASE_URL = "https://127.0.0.1:" + server.getPort();
        OKHttpUtil.init();
    }

    @Override
    protected void after() {
        CCAtlasClient.getInstance().roomContext = null; // the next test's managers are made before its join
        try {
            server.shutdown();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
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
        return awaitOnMain(events, 400);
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
