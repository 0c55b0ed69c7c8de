package com.evdanix.posters;

import com.evdanix.posters.bean.PosterBean;
import com.evdanix.ssx.lib_common.http.ServerResponse;

import java.util.List;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

/** The app server's banners: the posters shown at a banner position. */
public interface PosterApi {
    @GET("poster/banner")
    Observable<ServerResponse<List<PosterBean>>> banner(@Query("position") String position);
}
