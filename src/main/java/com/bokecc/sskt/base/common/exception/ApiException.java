package com.bokecc.sskt.base.common.exception;

/**
 * The classroom server answered with a failure code; the message is the server's.
 */
public class ApiException extends Exception {
    public ApiException(String message) {
        super(message);
    }
}
