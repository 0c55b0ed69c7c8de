/*
 * Error consumer that maps a Throwable to a string key and calls the callback registered under
 * that key. It then also calls any callback registered under "code_default". A Retrofit
 * HttpException maps to "-100", an UnknownHostException to "-404", and an HttpCodeException to its
 * own server code; all other types reach only the default callback. Callbacks come from
 * registerHandler, so they must be registered before errors arrive.
 */
package com.evdanix.ssx.lib_common.http;

import androidx.collection.ArrayMap;

import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

import java.net.UnknownHostException;
import java.util.Map;

import retrofit2.HttpException;

/**
 * 集中处理http的所有异常
 * <p>
 * 可以在需要的时候进行注册处理并处理相应的异常信息，有点类似于导航器
 */
public class HttpErrorHandler implements Consumer<Throwable> {

    /**
     * 每一种code的错误的处理
     */
    private Map<String, CodeErrorCallback> handlers = new ArrayMap<>();


    @Override
    public void accept(Throwable e) {
        try {
            String code;
            //错误的处理
            if (e instanceof HttpException) {
                code = "-100";
                HttpException httpException = (HttpException) e;
                // Keys match by exact string, so the "-100" handler receives every HTTP status
                // failure, whatever the status.
                if (handlers.containsKey(code)) {
                    handlers.get(code).onCodeError(code, e.getMessage());
                }
            }//网络的问题
            else if (e instanceof UnknownHostException) {
                code = "-404";
                if (handlers.containsKey(code)) {
                    handlers.get(code).onCodeError(code, e.getMessage());
                }
            } else if (e instanceof HttpCodeException) {
                // The server code is the lookup key; for example, an HttpCodeException with code
                // "401" reaches only the callback registered for "401".
                String msg = ((HttpCodeException) e).getCode();
                if (handlers.containsKey(msg)) {
                    handlers.get(msg).onCodeError(msg, e.getMessage());
                }
            }
            //任何的地方都进行处理
            if (handlers.containsKey("code_default")) {
                handlers.get("code_default").onCodeError("code_default", e.getMessage());
            }

        } catch (Throwable e2) {
            Exceptions.throwIfFatal(e2);
            // A throwing callback must not escape this consumer; the original error and the
            // callback's failure go together to the global RxJavaPlugins handler.
            RxJavaPlugins.onError(new CompositeException(e, e2));
        }
    }

    /**
     * 注册的处理
     *
     * @param code
     * @param callback
     */
    public void registerHandler(String code, CodeErrorCallback callback) {
        // One callback is kept per code; registering the same code again replaces the earlier
        // callback.
        handlers.put(code, callback);
    }

    /**
     * 每一码的
     */
    public interface CodeErrorCallback {
        /**
         * 当error的时候回调
         *
         * @param code
         * @param msg
         */
        void onCodeError(String code, String msg);
    }

    /**
     * 如果需要直接要返回处理的结果
     */
    public interface ErrorCallback {
        /**
         * 当error的时候会进行回调
         */
        void handle(Throwable e);
    }
}
