/*
 * Checked exception that carries a server error code alongside the server's message.
 */
package com.evdanix.ssx.lib_common.http;

/**
 * 用服务器返回的错误码直接来处理
 */
public class HttpCodeException extends Exception {
    private String mCode;

    public HttpCodeException(String code, String meg) {
        super(meg);
        mCode = code;
    }

    public String getCode() {
        return mCode;
    }

    /**
     * Returns the code rather than the text, so anything that logs getLocalizedMessage sees the
     * code, while getMessage still gives the message.
     */
    @Override
    public String getLocalizedMessage() {
        return mCode;
    }

    @Override
    public String getMessage() {
        return super.getMessage();
    }
}
