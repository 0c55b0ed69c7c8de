/*
 * Reports upload progress by putting a byte-counting ForwardingSink between OkHttp's sink and the
 * wrapped body, which writes through it. Length and content type come from the wrapped body, and a
 * failed length read is reported as -1. Listener calls run on the thread that writes the body;
 * nothing here posts them elsewhere.
 */
package com.bokecc.sskt.base.common.network.OkhttpNet;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

import java.io.IOException;

// Wraps a request body and reports the upload progress while it is written.
public class ProgressRequestBody extends RequestBody {
    private  BufferedSink bufferedSink;
    private final RequestBody requestBody;
    private final ProgressListener progressListener;

    public ProgressRequestBody(RequestBody requestBody,
                               ProgressListener progressListener) {
        this.requestBody = requestBody;
        this.progressListener = progressListener;
    }

    private Sink sink(Sink sink) {
        return new ForwardingSink(sink) {
            // The counter belongs to this sink, so it starts at zero on each writeTo.
            long totalBytesWrite = 0L;
            boolean isStart = true;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                totalBytesWrite += byteCount;
                // The first write reports the start with the total, or -1 when it is unknown,
                // before its bytes are reported, so a body written at once still finishes.
                if(isStart) {
                    progressListener.onProgressStart(contentLength() >= 0 ? contentLength() : -1);
                    isStart = false;
                }
                // Example: a 100-byte body written as 60 bytes then 40 gives start(100),
                // changed(60, 100), then finish. A length of 0 or -1 never reports finish.
                if(contentLength() > 0
                        && totalBytesWrite == contentLength()) {
                    progressListener.onProgressFinish();
                }else {
                    if(contentLength() < 0) {
                        progressListener.onProgressChanged(totalBytesWrite, -1);
                    }else {
                        progressListener.onProgressChanged(totalBytesWrite, contentLength());
                    }
                }
            }
        };
    }

    @Override
    public long contentLength() {
        try {
            return requestBody.contentLength();
        } catch (IOException e) {
            return -1;
        }
    }

    @Override
    public MediaType contentType() {
        return requestBody.contentType();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // A new counting sink is built on every call, so a body that is written again, as on a
        // retry, reports start and its progress again from zero.
        bufferedSink = Okio.buffer(sink(sink));
        requestBody.writeTo(bufferedSink);
        // Flushing pushes the bytes still held in the buffer through the counting sink, so the
        // last write is counted before writeTo returns.
        bufferedSink.flush();
    }

}
