/*
 * Wraps a ServiceMethod into a single-use HTTP call backed by an OkHttp Call, with a blocking
 * execute() and a callback-based enqueue(). The raw Call is built lazily on the first execute() or
 * enqueue() from mServiceMethod.toRequest() and mServiceMethod.httpClient. If building fails, the
 * error is kept in creationFailure. The executed flag, mCall and creationFailure are read and
 * written under the instance monitor. The canceled flag is volatile so cancel() can set it without
 * taking the lock. Each instance runs once, and clone() gives a fresh copy over the same
 * ServiceMethod.
 */
package com.bokecc.sskt.base.common.network.net;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

import java.io.IOException;
import java.util.Objects;

public final class EasyCallImpl  implements EasyCall {

    /**
     * Supplies both the Request and the client that runs it, and is shared with every clone.
     */
    private ServiceMethod mServiceMethod;

    /**
     * Null until the first execute() or enqueue() builds it.
     */
    private Call mCall;

    /**
     * Error thrown while building the raw call; once set, no raw call is built for this instance.
     */
    private Throwable creationFailure;

    /**
     * Set by the first execute() or enqueue(); any later call to either throws
     * IllegalStateException.
     */
    private boolean executed;

    private volatile boolean canceled;

    EasyCallImpl(ServiceMethod mServiceMethod){
        this.mServiceMethod = mServiceMethod;
    }

    /**
     * Objects.requireNonNull turns a null Call from the client into a NullPointerException
     * carrying the given message.
     */
    private Call createRawCall() throws IOException {
        Request request = mServiceMethod.toRequest();
        Call call = mServiceMethod.httpClient.newCall(request);

        Objects.requireNonNull(call, "httpClient returned null by newCall");
        return call;
    }

    /**
     * The body is not read or closed here, so whoever receives the EasyResponse owns the open
     * body.
     */
    private EasyResponse parseResponse(Response response) throws IOException {
        ResponseBody body = response.body();
        return new EasyResponse(response,body);
    }

    /**
     * Reads the whole body into an in-memory Buffer, which drains the given body's source. It
     * returns a new body with the same content type and length that can still be read.
     */
    ResponseBody buffer(ResponseBody body) throws IOException {
        final ResponseBody response;
        Buffer buffer = new Buffer();
        body.source().readAll(buffer);
        response = ResponseBody.create(body.contentType(),body.contentLength(),buffer);
        return response;
    }

    @Override
    public void cancel() {
        // The flag is set before the lock is taken, so an execute() or enqueue() that builds the
        // raw call afterwards sees it and cancels that call.
        canceled = true;

        Call _call;
        // Only the reference is copied under the lock; the raw call's cancel() runs outside it.
        synchronized (this){
            _call = mCall;
        }

        if (null != _call){
            _call.cancel();
        }
    }

    @Override
    public EasyCall clone() {
        // The copy has its own raw call and flags, so it can run even after this instance has
        // executed.
        return new EasyCallImpl(mServiceMethod);
    }

    @Override
    public void enqueue(EasyCallback callback) {
        EasyUtils.checkNotNull(callback, "callback == null");

        Call _call;
        Throwable failure;

        // Claiming the run and building the raw call in one locked block stops two threads from
        // both starting this call.
        synchronized (this){
            if (executed) throw new IllegalStateException("Already executed.");
            executed = true;

            _call = mCall;
            failure = creationFailure;
            if (_call == null && failure == null){
                try {
                    _call = mCall = createRawCall();
                } catch (Throwable t) {
                    failure = creationFailure = t;
                }
            }
        }

        // A build failure goes to the callback instead of being thrown to the caller.
        if (failure != null){
            callback.onFailure(this,failure);
            return;
        }

        // Covers a cancel() that arrived before the raw call existed.
        if (canceled){
            _call.cancel();
        }
        _call.enqueue(new Callback() {
            // Exceptions thrown by the user callback are caught and printed, so they do not escape
            // into OkHttp's callback thread.
            private void callFailure(Throwable e){
                try {
                    callback.onFailure(EasyCallImpl.this, e);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }

            }

            private void callSuccess(EasyResponse easyResponse){
                try {
                    callback.onResponse(EasyCallImpl.this, easyResponse);
                } catch (Throwable throwable){
                    throwable.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                callFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                callSuccess(parseResponse(response));
            }
        });

    }

    @Override
    public Response execute() throws IOException {
        Call _call;
        synchronized (this){
            if (executed) throw new IllegalStateException("Already executed.");
            executed = true;

            // A stored build failure is rethrown before any raw call is touched.
            Throwable failure = creationFailure;
            if (failure != null){
                if (failure instanceof IOException){
                    throw (IOException) failure;
                }else {
                    throw (RuntimeException) failure;
                }
            }

            _call = mCall;
            if (_call == null){
                try {
                    _call = mCall = createRawCall();
                } catch (IOException | RuntimeException e){
                    creationFailure = e;
                    throw e;
                }
            }
        }

        if (canceled){
            _call.cancel();
        }

        // Blocks the calling thread until the response arrives or the call fails.
        return _call.execute();
    }

    @Override
    public boolean isCanceled() {
        // If the flag is not set, the method reports the raw call's own cancel state, which is
        // false when no raw call exists.
        if (canceled){
            return true;
        }

        synchronized (this){
            return mCall != null && mCall.isCanceled();
        }
    }

    @Override
    public synchronized boolean isExecuted() {
        return executed;
    }

    @Override
    public synchronized Request request() {
        // Returns null until execute() or enqueue() has built the raw call.
        return mCall != null ? mCall.request() : null;
    }


    /**
     * A body that keeps only the content type and length; any attempt to read it throws
     * IllegalStateException.
     */
    static final class NoContentResponseBody extends ResponseBody {
        private final MediaType contentType;
        private final long contentLength;

        NoContentResponseBody(MediaType contentType, long contentLength) {
            this.contentType = contentType;
            this.contentLength = contentLength;
        }

        @Override
        public MediaType contentType() {
            return contentType;
        }

        @Override
        public long contentLength() {
            return contentLength;
        }

        @Override
        public BufferedSource source() {
            throw new IllegalStateException("Cannot read raw response body of a converted body.");
        }
    }


    /**
     * Delegates to another body and remembers the last IOException thrown while reading its
     * source, so throwIfCaught() can rethrow it later.
     */
    static final class ExceptionCatchingResponseBody extends ResponseBody {
        private final ResponseBody delegate;
        IOException thrownException;

        ExceptionCatchingResponseBody(ResponseBody delegate) {
            this.delegate = delegate;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() {
            return delegate.contentLength();
        }

        @Override
        public BufferedSource source() {
            // Every call wraps a new forwarding source around delegate.source().
            return Okio.buffer(
                    new ForwardingSource(delegate.source()) {
                        @Override
                        public long read(Buffer sink, long byteCount) throws IOException {
                            try {
                                return super.read(sink, byteCount);
                            } catch (IOException e) {
                                thrownException = e;
                                throw e;
                            }
                        }
                    });
        }

        @Override
        public void close() {
            delegate.close();
        }

        /**
         * Does nothing when no read has failed.
         */
        void throwIfCaught() throws IOException {
            if (thrownException != null) {
                throw thrownException;
            }
        }
    }


}
