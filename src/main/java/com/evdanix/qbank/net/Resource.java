package com.evdanix.qbank.net;

/**
 * One state of a request, as NetObserver reports it: status 2 loading, 1 success with the data,
 * 0 failure with the code (the body's, the HTTP status's, or -1 without a reply) and the body's data.
 */
public class Resource<T> {
    public final int status;
    public final T data;
    public final int code;

    public Resource(int status, T data, int code) {
        this.status = status;
        this.data = data;
        this.code = code;
    }
}
