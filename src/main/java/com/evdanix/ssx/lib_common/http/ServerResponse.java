/*
 * Holds the server's reply fields as the Gson converter fills them, and maps the string code onto
 * the base class's success or error constant.
 */
package com.evdanix.ssx.lib_common.http;

/** The app server's reply {"code":…,"msg":…,"data":…}; code 200 is success. */
public class ServerResponse<T> extends BaseResponse<T> {
    private String code;
    private String msg;
    private T data;

    @Override
    public String getCode() {
        return code;
    }

    @Override
    public String getMsg() {
        return msg;
    }

    @Override
    public T getData() {
        return data;
    }

    @Override
    public String responseCode() {
        // Only the exact string "200" counts as success; a null code, or a form such as "0200",
        // gives CODE_ERROR.
        return "200".equals(code) ? CODE_SUCCESS : CODE_ERROR;
    }
}
