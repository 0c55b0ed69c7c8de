/*
 * Flat-map function that unwraps a BaseResponse into an Observable of its payload. A success
 * status emits the data and completes; any other status emits an HttpCodeException built from the
 * response's code and message.
 */
package com.evdanix.ssx.lib_common.http;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

public class ResponseToObservable<Data> implements Function<BaseResponse<Data>, ObservableSource<Data>> {
    @Override
    public ObservableSource<Data> apply(final BaseResponse<Data> response) throws Exception {
        return Observable.create(new ObservableOnSubscribe<Data>() {
            @Override
            public void subscribe(ObservableEmitter<Data> emitter) throws Exception {
                if (BaseResponse.CODE_SUCCESS.equalsIgnoreCase(response.responseCode())) {
                    // RxJava 2 forbids null items, so a null getData() makes the emitter signal a
                    // NullPointerException through onError instead.
                    emitter.onNext(response.getData());
                } else {
                    emitter.onError(BaseResponse.CODE_ERROR != response.responseCode() ? new HttpCodeException(response.getCode(), response.getMsg()) : new HttpCodeException(response.getCode(), response.getMsg()));
                }
                // After onError the emitter is already terminated, so this call only matters on
                // the success path.
                emitter.onComplete();
            }
        });
    }
}
