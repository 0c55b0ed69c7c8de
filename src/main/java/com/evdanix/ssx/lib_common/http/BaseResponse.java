/*
 * Abstract server reply: a raw code, a message and a typed payload, plus a status string meant to
 * be compared with the CODE_* constants.
 */
package com.evdanix.ssx.lib_common.http;

public abstract class BaseResponse<T> {

    public static final String CODE_SUCCESS = "code_success";
    //没有数据的错误
    public static final String CODE_ERROR = "code_error";
    //数据存在问题
    public static final String CODE_DATA_ERROR = "code_data_error";
    //未知的
    public static final String CODE_UNKNOWN = "code_unknown";


    public abstract String getCode();

    public abstract String getMsg();

    public abstract T getData();

    /**
     * ResponseToObservable compares this value with CODE_SUCCESS, ignoring case, to choose between
     * emitting the data and emitting an error.
     */
    public abstract String responseCode();
}
