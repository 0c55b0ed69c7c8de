/*
 * Backs a paper list screen that is filtered by city, loading the city list and the paged paper
 * list and publishing them through LiveData. getPapersCities fetches cities and hands them to
 * getCityCodeList, which prepends an "all" entry with code -1 and pre-selects the city saved in
 * preferences. getPapersList sends the city code only when it is above -1, so choosing "all" omits
 * the filter. getPaperByPosition finds a previously selected paper in reloaded data by its id, and
 * clickPull rotates an arrow view.
 */
package com.evdanix.qbank.ui.list.viewmodel

import android.animation.ObjectAnimator
import android.util.Log
import android.view.View
import androidx.lifecycle.MutableLiveData
import com.blankj.utilcode.util.SPUtils
import com.evdanix.qbank.base.QbankBaseViewModel
import com.evdanix.qbank.bean.list.PapersEntity
import com.evdanix.qbank.bean.list.PapersEntity.Papers
import com.evdanix.qbank.bean.list.TerrainEntity
import com.evdanix.qbank.net.NetResource
import com.evdanix.qbank.net.ResultCallback
import com.evdanix.qbank.ui.list.model.QbankHistoryAndBetModel

class QbankHistoryAnBetViewModel:QbankBaseViewModel() {
    var papersListLiveData = MutableLiveData<PapersEntity>()
    var cityListLiveData = MutableLiveData<List<TerrainEntity>>()
    var viewShowLiveData = MutableLiveData<Boolean>()//视图显示隐藏
    var historyModel = QbankHistoryAndBetModel()
    /**
     * 点击动画
     */
    fun clickPull(view:View,status:Boolean){
        // true turns the view from 0 to 180 degrees and false turns it from 180 to 360, which
        // looks the same as 0, so alternating calls flip an arrow back and forth.
        val animator: ObjectAnimator = if(status){
            ObjectAnimator.ofFloat(view, "rotation", 0f, 180f)
        }else{
            ObjectAnimator.ofFloat(view, "rotation", 180f, 360f)
        }
        animator!!.setDuration(300)
        animator.start()
    }

    fun getCityCodeList(list: ArrayList<TerrainEntity>, subId: Long, type: Int){
        // Type 3 reads the key subId+"historyterrain" and type 5 reads subId+"betterrain" from the
        // qbank-setting preferences; for example, subId 12 with type 3 gives "12historyterrain".
        // Both default to the "all" label, and any other type yields an empty name.
        var cityName = when (type) {
            3 -> {
                SPUtils.getInstance("qbank-setting").getString(subId.toString() + "historyterrain", "全部")
            }
            5 -> {
                SPUtils.getInstance("qbank-setting").getString(subId.toString() + "betterrain", "全部")
            }
            else -> ""
        }
        Log.e("getCityCodeList", "cityName:$cityName")
        var cityCode = -1
        val terrainEntity = TerrainEntity()
        terrainEntity.cityCode = cityCode
        terrainEntity.cityName = "全部"
        // The inserted entry is added to the caller's own list at index 0, so with the default
        // name the loop selects it. Only the first entry whose name matches is marked.
        list.add(0,terrainEntity)
        //初始化默认为全部
        for (position in 0 until list.size){
            val entity = list[position]
            if(cityName == entity.cityName){
                entity.isSelect = true
                break
            }
        }
        cityListLiveData.value = list
    }

    /**
     * 按上次选中位置的试卷 id 在新数据中查找对应试卷
     */
    fun getPaperByPosition(lastPosition: Int, oldData : List<Papers>, newData:List<Papers>): Papers? {
        var paper:Papers? = null
        for (i in 0 until newData.size) {
            val pa = newData[i]
            // lastPosition must be a valid index into oldData. The result is null when no paper in
            // newData has the old id.
            if (pa.id == oldData[lastPosition].id) {
                paper = pa
                Log.e("papersObserver", "pa id:" + paper.lastDoStatus + " name:" + paper.name + " i:"+i)
                break
            }
        }
        return paper
    }
    /**
     * 获取试卷城市列表
     */
    fun getPapersCities(subId: Long, type: Int) {
        val map = HashMap<String, Any>()
        map["subId"] = subId
        map["type"] = type
        historyModel.getPapersCities(map, object : ResultCallback<PapersEntity> {
            override fun onResponse(resource: NetResource<PapersEntity>?) {
                when(resource?.status) {
                    1 -> {
                        // 获取城市code 初始化
                        getCityCodeList(resource.data.cities as ArrayList<TerrainEntity>,subId,type)
                    }
                }
            }
        })
    }

    /**
     * 获取试卷列表
     */
    fun getPapersList(subId: Long, type: Int,cityCode:Int,pageSize:Int,pageNum:Int,isShowLoading:Boolean) {
        val map = HashMap<String, Any>()
        map["subId"] = subId
        map["type"] = type
        if (cityCode > -1)
            map["cityCode"] = cityCode
        map["pageSize"] = pageSize
        map["pageNum"] = pageNum
        historyModel.getPapersList(map, object :ResultCallback<PapersEntity>{
            override fun onResponse(resource: NetResource<PapersEntity>?) {
                // With isShowLoading false, the response is dropped entirely and nothing is
                // posted.
                if (isShowLoading){
                    when(resource?.status) {
                        1 -> {
                            //获取并处理数据
                            papersListLiveData.postValue(resource.data)
                            // 共抽取了几套题
                            Log.e("QbankHistoryAnBetViewModel", "PapersList size: " + resource.data.papers?.size)
                        }
                        2 -> {
                            // Status 2 and status 0 both post false to hide the view. postValue
                            // lets this run from any thread.
                            viewShowLiveData.postValue(false)
                        }
                        0 -> {
                            viewShowLiveData.postValue(false)
                        }
                    }
                }

            }
        })
    }

}
