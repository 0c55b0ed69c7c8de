package com.evdanix.posters.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.ViewFlipper
import com.bumptech.glide.Glide
import com.evdanix.ssx.lib_common.http.ApiClient
import com.evdanix.ssx.lib_common.http.ResponseToObservable
import com.evdanix.ssx.lib_common.http.ServerResponse
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import retrofit2.http.GET
import retrofit2.http.Query

/** A banner: one image per poster of the app server's, turning over when there are several. */
class PosterBannerView(context: Context, attrs: AttributeSet?) : ViewFlipper(context, attrs) {
    interface Api {
        @GET("poster/banner")
        fun banner(@Query("position") position: String): Observable<ServerResponse<List<Map<String, String>>>>
    }

    /** Shows the posters at [bannerPosition]; on failure the banner stays as it is. */
    fun fetchBannerData(bannerPosition: String) {
        ApiClient.create(Api::class.java).banner(bannerPosition).flatMap(ResponseToObservable())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ posters ->
                    removeAllViews()
                    posters.forEach { addView(ImageView(context).apply { Glide.with(this).load(it["image"]).into(this) }) }
                    if (childCount > 1) startFlipping()
                }, {})
    }
}
