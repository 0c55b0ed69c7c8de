package com.evdanix.qbank.net

import com.evdanix.qbank.bean.BaseModle
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import retrofit2.HttpException

/** Turns a request's Rx events into the callback's statuses (see Resource); code 200 is success. */
class NetObserver<T>(private val callback: NetCallback<T>) : Observer<BaseModle<T>> {
    override fun onSubscribe(d: Disposable) {
        callback.onResponse(Resource(2, null, 0))
    }

    override fun onNext(t: BaseModle<T>) {
        callback.onResponse(Resource(if (t.code == 200) 1 else 0, t.data, t.code))
    }

    override fun onError(e: Throwable) {
        callback.onResponse(Resource(0, null, (e as? HttpException)?.code() ?: -1))
    }

    override fun onComplete() {
    }
}

/** Sends the request on the io scheduler and tells the callback on the main thread. */
fun <T> Observable<BaseModle<T>>.request(callback: NetCallback<T>) {
    subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(NetObserver(callback))
}
