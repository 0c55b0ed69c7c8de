package com.evdanix.qbank.net

import com.evdanix.qbank.bean.BaseModle
import com.evdanix.qbank.bean.home.HomeExamInfosEntity
import com.evdanix.qbank.bean.home.HomeModelInfoEntity
import com.evdanix.qbank.bean.home.HomePointsUpdateEntity
import com.evdanix.qbank.bean.home.HomeSubjectEntity
import com.evdanix.qbank.bean.home.HomeUserInfoEntity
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

    /** skuId. */
    @POST("qbank/home/subjects")
    fun getSubjectList(@Body map: HashMap<String, Any>): Observable<BaseModle<ArrayList<HomeSubjectEntity>>>

    /** skuId, subId. */
    @POST("qbank/home/exams")
    fun getExamInfos(@Body map: HashMap<String, Any>): Observable<BaseModle<ArrayList<HomeExamInfosEntity>>>

    /** skuId, subId; code 552 when the server is busy, 550 with the window while it is maintained. */
    @POST("qbank/home/userInfo")
    fun getUserInfo(@Body map: HashMap<String, Any>): Observable<BaseModle<HomeUserInfoEntity>>

    /** skuId, subId. */
    @POST("qbank/home/modules")
    fun getModelInfos(@Body map: HashMap<String, Any>): Observable<BaseModle<ArrayList<HomeModelInfoEntity>>>

    /** subId. */
    @POST("qbank/home/pointsUpdate")
    fun getPointsUpdate(@Body map: HashMap<String, Any>): Observable<BaseModle<HomePointsUpdateEntity>>

    /** subId: whether the subject has mock exam data. */
    @POST("qbank/home/modelPoint")
    fun getModelPointData(@Body map: HashMap<String, Any>): Observable<BaseModle<Boolean>>

    /** userId, skuId: whether the user is a VIP member. */
    @POST("qbank/home/vip")
    fun getVipState(@Body map: HashMap<String, Any>): Observable<BaseModle<Boolean>>
}
