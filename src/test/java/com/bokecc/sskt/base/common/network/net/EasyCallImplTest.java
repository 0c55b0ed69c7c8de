/*
 * Runs EasyCallImpl against a local MockWebServer to check the asynchronous callback path,
 * synchronous execute, the one-run-per-call rule, clone, cancel and failures in building the
 * request. The shared callback turns each outcome into a string, "ok <body>" or "fail <exception
 * class>", and puts it in a blocking queue. Tests poll that queue with a timeout when the result
 * comes back on another thread.
 */
package com.bokecc.sskt.base.common.network.net;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

public class EasyCallImplTest {
    private final MockWebServer server = new MockWebServer();
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private final EasyCallback callback = new EasyCallback() {
        public void onResponse(EasyCall call, EasyResponse response) { events.add("ok " + response.string()); }
        public void onFailure(EasyCall call, Throwable t) { events.add("fail " + t.getClass().getSimpleName()); }
    };

    private EasyCallImpl call(String url) {
        return new EasyCallImpl(new ServiceMethod(new OkHttpClient(), url, Collections.singletonMap("liveid", "l 1")));
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void enqueueDeliversTheResponseThenACloneRunsAgain() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":0}"));
        EasyCallImpl call = call(server.url("/live").toString());
        // No request exists before the call runs; it is only built when the call is enqueued or
        // executed.
        assertNull(call.request());
        call.enqueue(callback);
        assertEquals("ok {\"code\":0}", events.poll(5, TimeUnit.SECONDS));
        assertTrue(call.isExecuted());
        assertEquals("l 1", call.request().url().queryParameter("liveid"));
        assertEquals("/live?liveid=l%201", server.takeRequest().getPath());
        // A call that has run cannot be enqueued again; clone() below is the way to repeat it.
        assertThrows(IllegalStateException.class, () -> call.enqueue(callback));
        EasyCall again = call.clone();
        assertFalse(again.isExecuted());
        // The server is shut down before the clone runs, so its ConnectException shows that the
        // clone opens a new connection rather than reusing the first response.
        server.shutdown();
        again.enqueue(callback);
        assertEquals("fail ConnectException", events.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void executeReturnsTheResponseOrThrowsWhatKeptTheRequestFromBeingBuilt() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(201).setBody("done"));
        EasyCallImpl call = call(server.url("/x").toString());
        // try-with-resources closes the response, which releases its connection before the next
        // assertion.
        try (Response response = call.execute()) {
            assertEquals("201 done", response.code() + " " + response.body().string());
        }
        assertThrows(IllegalStateException.class, call::execute);
        // "no url" cannot be parsed as an HTTP URL, so building the request fails and execute
        // throws that IllegalArgumentException straight out.
        assertThrows(IllegalArgumentException.class, call("no url")::execute);
    }

    @Test
    public void cancelledCallIsReportedAsFailed() throws Exception {
        EasyCallImpl call = call(server.url("/x").toString());
        // Cancelling before enqueue makes the callback report an IOException, and a request count
        // of 0 shows nothing was sent.
        call.cancel();
        assertTrue(call.isCanceled());
        call.enqueue(callback);
        assertEquals("fail IOException", events.poll(5, TimeUnit.SECONDS));
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void aRequestThatCannotBeBuiltFailsEnqueueAtOnce() {
        call("no url").enqueue(callback);
        // poll() without a timeout means the failure must already be queued when enqueue returns,
        // so it is reported on the calling thread.
        assertEquals("fail IllegalArgumentException", events.poll());
    }
}
