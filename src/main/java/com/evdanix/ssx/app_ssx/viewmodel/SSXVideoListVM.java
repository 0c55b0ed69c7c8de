package com.evdanix.ssx.app_ssx.viewmodel;

import androidx.lifecycle.ViewModel;

import com.evdanix.ssx.lib_common.http.ApiClient;
import com.evdanix.ssx.lib_common.http.HttpCodeException;
import com.evdanix.ssx.lib_common.http.ResponseToObservable;
import com.evdanix.ssx.lib_common.http.ServerResponse;
import com.evdanix.ssx.lib_common.ssx.bean.VideoCourses;

import java.net.UnknownHostException;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import retrofit2.http.GET;
import retrofit2.http.Query;

/** The video tab's data: the user's courses in a class, from the app server. */
public class SSXVideoListVM extends ViewModel {

    interface Api {
        @GET("video/courses")
        Observable<ServerResponse<List<VideoCourses>>> courses(@Query("userId") int userId, @Query("classId") int classId);
    }

    /**
     * The courses, on the main thread; any failure arrives as an HttpCodeException: the server's
     * code, "-404" for an unknown host, "-100" for the rest (as HttpErrorHandler names them).
     */
    public Observable<List<VideoCourses>> getCourses(int userId, int classId) {
        return ApiClient.create(Api.class).courses(userId, classId)
                .flatMap(new ResponseToObservable<List<VideoCourses>>())
                .onErrorResumeNext((Throwable e) -> Observable.error(e instanceof HttpCodeException ? e
                        : new HttpCodeException(e instanceof UnknownHostException ? "-404" : "-100", e.getMessage())))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
