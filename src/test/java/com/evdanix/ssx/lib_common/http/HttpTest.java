/*
 * Plain JUnit tests of the HTTP helpers: turning a BaseResponse into an Observable, sending errors
 * to handlers by code, and an observer that wraps callbacks. Reply is a minimal BaseResponse whose
 * success depends only on its code being "200". The last test installs a global RxJava error
 * handler, so the plugins are reset after every test.
 */
package com.evdanix.ssx.lib_common.http;

import static org.junit.Assert.*;

import io.reactivex.Observable;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.subjects.PublishSubject;
import okhttp3.ResponseBody;
import retrofit2.HttpException;
import retrofit2.Response;

import org.junit.After;
import org.junit.Test;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class HttpTest {
    static class Reply extends BaseResponse<String> {
        final String code, data;
        Reply(String code, String data) { this.code = code; this.data = data; }
        public String getCode() { return code; }
        /**
         * The message echoes the code so a failure can be traced to it: code "1" gives "msg-1".
         */
        public String getMsg() { return "msg-" + code; }
        public String getData() { return data; }
        /**
         * Code "200" maps to CODE_SUCCESS and any other, such as "1", to CODE_ERROR;
         * ResponseToObservable uses this to choose between emitting the data and failing.
         */
        public String responseCode() { return "200".equals(code) ? CODE_SUCCESS : CODE_ERROR; }
    }

    @After
    public void resetPlugins() { RxJavaPlugins.reset(); }

    @Test
    public void responseToObservableEmitsDataOrFailsWithTheServerCode() {
        Observable.just((BaseResponse<String>) new Reply("200", "payload"))
                .flatMap(new ResponseToObservable<>()).test().assertResult("payload");
        Throwable e = Observable.just((BaseResponse<String>) new Reply("1", null))
                .flatMap(new ResponseToObservable<>()).test().assertNoValues().errors().get(0);
        assertEquals("1", ((HttpCodeException) e).getCode());
        assertEquals("msg-1", e.getMessage());
    }

    @Test
    public void errorHandlerCallsTheMatchingCodeThenTheDefault() {
        List<String> calls = new ArrayList<>();
        HttpErrorHandler handler = new HttpErrorHandler();
        // Each handler records the code it is called with, and "code_default" is the fallback key.
        for (String code : new String[]{"-100", "-404", "7", "code_default"}) {
            handler.registerHandler(code, (c, m) -> calls.add(c));
        }
        // An HTTP error status maps to "-100", an unknown host to "-404" and a code exception to
        // its own code; after a match the default handler runs too.
        handler.accept(new HttpException(Response.error(500, ResponseBody.create(null, ""))));
        handler.accept(new UnknownHostException("nohost"));
        handler.accept(new HttpCodeException("7", "server says"));
        // Codes with no handler, such as "8", and other exceptions reach only the default handler.
        handler.accept(new HttpCodeException("8", "unhandled"));
        handler.accept(new IllegalStateException());
        assertEquals("[-100, code_default, -404, code_default, 7, code_default, code_default, code_default]",
                calls.toString());
    }

    @Test
    public void callbackObserverDeliversRoutesThrowingOnNextAndDropsMissingOnError() {
        List<Object> got = new ArrayList<>();
        PublishSubject<Integer> subject = PublishSubject.create();
        subject.subscribe(new CallbackObserver<Integer>(i -> {
            // Throwing from onNext for 2 must go to the error callback and end the subscription,
            // so 3 is never delivered.
            if (i == 2) throw new IllegalArgumentException("bad " + i);
            got.add(i);
        }, got::add));
        subject.onNext(1);
        subject.onNext(2);
        subject.onNext(3);
        assertEquals(2, got.size());
        assertEquals(1, got.get(0));
        assertEquals("bad 2", ((Throwable) got.get(1)).getMessage());
        // The observer disposed itself after the error, so the subject lost its only observer.
        assertFalse(subject.hasObservers());

        List<Throwable> global = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(global::add);
        // No error callback is given, so hasCustomOnError reports false.
        CallbackObserver<Integer> silent = new CallbackObserver<>(got::add);
        assertFalse(silent.hasCustomOnError());
        Observable.<Integer>error(new IllegalStateException()).subscribe(silent);
        assertTrue(silent.isDisposed());
        // The error is swallowed: it reaches neither the global RxJava handler nor the list.
        assertTrue(global.isEmpty());
        assertEquals(2, got.size());
    }
}
