package com.evdanix.qbank.net

import com.evdanix.qbank.bean.BaseModle
import com.evdanix.qbank.bean.list.PapersEntity
import com.evdanix.qbank.bean.list.QbankListEntity
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

/** The question bank's API on the app server; each request a JSON object of its parameters. */
interface QbankService {
    /** subId, type (module code 2, 8 or 21). */
    @POST("qbank/list")
    fun getList(@Body map: HashMap<String, Any>): Observable<BaseModle<ArrayList<QbankListEntity>>>

    /** subId, type. */
    @POST("qbank/resetDoTitle")
    fun resetDoTitle(@Body map: HashMap<String, Any>): Observable<BaseModle<String>>

    /** subId, type (3 past papers, 5 bet papers). */
    @POST("qbank/papers/cities")
    fun getPapersCities(@Body map: HashMap<String, Any>): Observable<BaseModle<PapersEntity>>

    /** subId, type, cityCode (left out for all cities), pageSize, pageNum (from 1). */
    @POST("qbank/papers")
    fun getPapersList(@Body map: HashMap<String, Any>): Observable<BaseModle<PapersEntity>>
}
