/*
 * Fills a ViewFlipper with one image per poster and flips through them when there are two or more.
 * fetchBannerData asks the app server's poster API on the io scheduler and hands the list to
 * adapterBannerData on the main thread. adapterBannerData can also be called directly with posters
 * already in hand. Each fill stops flipping and drops the old images first, so a later fetch
 * replaces the banner instead of adding to it.
 */
package com.evdanix.posters.ui

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.widget.ImageView
import android.widget.ViewFlipper
import com.bumptech.glide.Glide
import com.evdanix.posters.PosterApi
import com.evdanix.posters.bean.PosterBean
import com.evdanix.ssx.app_ssx.R
import com.evdanix.ssx.lib_common.http.ApiClient
import com.evdanix.ssx.lib_common.http.ResponseToObservable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/** A banner: one image per poster, turning over every few seconds when there are several. */
class PosterBannerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewFlipper(context, attrs) {

    fun adapterBannerData(posters: List<PosterBean>?) {
        // Stopping and clearing first means a null or empty list leaves the banner blank and
        // still.
        stopFlipping()
        removeAllViews()
        posters?.forEach { poster ->
            val image = ImageView(context)
            image.scaleType = ImageView.ScaleType.CENTER_CROP
            image.contentDescription = poster.title
            addView(image, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
            // The placeholder drawable stays in view until Glide has loaded the poster's image
            // URL.
            Glide.with(image).load(poster.image).placeholder(R.drawable.ssx_poster_placeholder).into(image)
        }
        // One poster stays put; with three posters, for example, childCount is 3 and they flip.
        if (childCount > 1) {
            startFlipping()
        }
    }

    /** Shows the app server's posters for [bannerPosition]; on failure the banner stays as it is. */
    fun fetchBannerData(bannerPosition: String) {
        ApiClient.create(PosterApi::class.java).banner(bannerPosition)
            .flatMap(ResponseToObservable())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ adapterBannerData(it) }, { Log.w("PosterBannerView", "banner $bannerPosition not loaded", it) })
    }
}
