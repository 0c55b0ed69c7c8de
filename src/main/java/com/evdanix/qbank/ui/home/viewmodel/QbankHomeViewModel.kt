/*
 * Backs the question-bank home screen. Each request method puts its ids into a parameter map and
 * passes it to QbankHomeModel with a callback. That callback turns the Resource status into a
 * value on one of the MutableLiveData fields the screen observes. Status 1 publishes resource.data
 * and status 0 publishes null, false or an error view. Status 2, in the two methods that handle
 * it, shows a loading indicator that the 1 and 0 branches hide again. The subject list is also
 * cached in SharedPreferences per SKU, and user-info failures are split by response code into
 * busy, maintenance-window and plain null results.
 */
package com.evdanix.qbank.ui.home.viewmodel

import remoteconfig.RemoteConfigManager
import android.animation.ObjectAnimator
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.MutableLiveData
import com.blankj.utilcode.util.SPUtils
import com.evdanix.qbank.api.AppInfo
import com.evdanix.qbank.base.QbankBaseViewModel
import com.evdanix.qbank.bean.home.HomeExamInfosEntity
import com.evdanix.qbank.bean.home.HomeModelInfoEntity
import com.evdanix.qbank.bean.home.HomePointsUpdateEntity
import com.evdanix.qbank.bean.home.HomeSubjectEntity
import com.evdanix.qbank.bean.home.HomeUserInfoEntity
import com.evdanix.qbank.net.NetCallback
import com.evdanix.qbank.net.Resource
import com.evdanix.qbank.ui.home.model.QbankHomeModel
import com.evdanix.qbank.utils.AppContextHolder
import com.google.gson.Gson
import java.util.ArrayList
import java.util.HashMap

/**
 * Every callback writes through .value, which LiveData only accepts on the main thread, so the
 * model's callbacks have to arrive there.
 */
class QbankHomeViewModel :QbankBaseViewModel() {
    var qbankHomeModel = QbankHomeModel();

    var qbankRequestSubjectLiveData = MutableLiveData<java.util.ArrayList<HomeSubjectEntity>>()
    var qbankRequestExamInfosData = MutableLiveData<java.util.ArrayList<HomeExamInfosEntity>>()
    var qbankRequestUserInfoData = MutableLiveData<HomeUserInfoEntity>()
    var qbankRequestModelInfosData = MutableLiveData<java.util.ArrayList<HomeModelInfoEntity>>()
    var qbankRequestPointsUpdateLivaData = MutableLiveData<HomePointsUpdateEntity>()
    var qbankRequestMaintainLivaData = MutableLiveData<String>()
    var qbankServerBusyMaintainLivaData = MutableLiveData<Boolean>()
    var requestModelPointLivaData = MutableLiveData<Boolean>()

    /**
    * 点击时旋转视图
    */
    fun clickPull( view: View , status:Boolean){
        var animator:ObjectAnimator;

        // True turns the view from 0 to 180 degrees and false from 180 to 360, which looks the
        // same as 0, so alternating calls flip an arrow back and forth.
        if(status){
            animator =  ObjectAnimator.ofFloat(view, "rotation", 0f, 180f);
        }else{
            animator =  ObjectAnimator.ofFloat(view, "rotation", 180f, 360f);
        }
        animator.setDuration(300);
        animator.start();
    }

    //获取是否是模考用户
    fun getMockState(): Boolean {
        // The config value is a comma-separated SKU list.
        var skuStr =  RemoteConfigManager.getInstance().getConfig(AppContextHolder.getContext(), "MockSkus");
        // A missing or empty config means no SKU is a mock SKU.
        if(TextUtils.isEmpty(skuStr)){
            return false;
        }else{
            // Entries are compared as they are, without trimming. With "3,7" and skuCode 7, the
            // list ["3","7"] contains "7" and the result is true.
            var sku = skuStr.split(",");

            return  sku.contains(AppInfo.skuCode.toString());
        }
    }
    /**
     * 获取考试的模考信息
     */
    fun getModelPointData(subId:Long) {
        var map = HashMap<String, Any>();
        map["subId"] = subId;
        qbankHomeModel?.getModelPointData(map,object : NetCallback<Boolean>{
            override fun onResponse(resource: Resource<Boolean>?) {
                // This request shows a loading indicator the user can cancel. On failure it
                // publishes false, so the observer gets a Boolean rather than null.
                when(resource?.status){
                    1->{
                        hideLoadingProgress()
                        requestModelPointLivaData.value = resource.data
                    }
                    2-> showLoadingProgressAllowCancel()
                    0->{
                        hideLoadingProgress()
                        requestModelPointLivaData.value = false
                    }
                }

            }
        })
    }

    /**
     * 请求考试信息
     */
    fun requestExamInfos(skuId:Long,subId:Long){
        var map = HashMap<String, Any>();
        map["skuId"] = skuId;
        map["subId"] = subId;
        qbankHomeModel?.getExamInfos(map,object : NetCallback<java.util.ArrayList<HomeExamInfosEntity>>{
            override fun onResponse(resource: Resource<java.util.ArrayList<HomeExamInfosEntity>>?) {
                // Status 2 has no branch here, so no loading indicator appears. On failure the
                // LiveData is set to null, and observers must treat null as no exam info.
                when(resource?.status){
                    1-> qbankRequestExamInfosData.value = resource.data
                    0-> qbankRequestExamInfosData.value = null

                }
            }
        })
    }

    /**
     * 请求模考列表
     */
    fun requestModelInfos(skuId:Long,subId:Long){
        var map = HashMap<String, Any>();
        map["skuId"] = skuId;
        map["subId"] = subId;
        qbankHomeModel?.getModelInfos(map,object : NetCallback<java.util.ArrayList<HomeModelInfoEntity>>{
            override fun onResponse(resource: Resource<java.util.ArrayList<HomeModelInfoEntity>>?) {
                when(resource?.status){
                    // The same pattern as the exam request: a failure shows up as a null list.
                    1-> qbankRequestModelInfosData.value = resource.data
                    0-> qbankRequestModelInfosData.value = null
                }
            }
        })
    }

    /**
     * 请求指定subId下的知识点信息
     */
    fun requestPointsUpdate(subId:Long){
        var map = HashMap<String, Any>();
        map["subId"] = subId;
        qbankHomeModel?.getPointsUpdate(map,object : NetCallback<HomePointsUpdateEntity>{
            override fun onResponse(resource: Resource<HomePointsUpdateEntity>?) {
                when(resource?.status){
                    1-> qbankRequestPointsUpdateLivaData?.value = resource.data
                    0-> qbankRequestPointsUpdateLivaData?.value = null
                }
            }
        })
    }

    /**
     * 请求题库大分类
     */
    fun requestSubjectList(skuId:Long ,showNetWorkError:Boolean){
        var map = HashMap<String, Any>();
        map["skuId"] = skuId;
        qbankHomeModel.getSubjectList(map,object : NetCallback<ArrayList<HomeSubjectEntity>>{
            override fun onResponse(resource: Resource<ArrayList<HomeSubjectEntity>>?) {
                // This is the only request besides the model-point request that drives the shared
                // loading indicator.
                when(resource?.status){
                    2->{
                        showLoadingProgress()
                    }
                    1->{
                        qbankRequestSubjectLiveData.value = resource.data
                        // The list is cached as JSON under a key per SKU, and each successful
                        // fetch overwrites it. For skuId 12 the key is
                        // "qbank_transfer_subject_data_12".
                        SPUtils.getInstance("qbank-setting").put("qbank_transfer_subject_data_" + skuId, Gson().toJson(resource.data))
                        hideLoadingProgress()
                    }
                    0->{
                        hideLoadingProgress()
                        // Loading is hidden either way. Passing false lets a background refresh
                        // fail without replacing the screen with the network error view.
                        if(showNetWorkError){
                            showNetErrorView()
                        }
                    }
                }
            }
        })
    }

    /**
     * 请求用户信息
     */
    fun requestUserInfo(skuId:Long,subId:Long){
        var map = HashMap<String, Any>();
        map["skuId"] = skuId;
        map["subId"] = subId;
        qbankHomeModel.getUserInfo(map,object : NetCallback<HomeUserInfoEntity>{
            override fun onResponse(resource: Resource<HomeUserInfoEntity>?) {
                when(resource?.status){
                    1-> qbankRequestUserInfoData.value = resource.data
                    0->{
                        // The code is only checked on failure. A success always goes straight to
                        // the user-info LiveData.
                        when(resource.code){
                            // 服务器繁忙
                            552 ->qbankServerBusyMaintainLivaData.value = true
                            // 服务器维护
                            550 -> {
                                // A maintenance reply without a start time is treated like any
                                // other failure. Otherwise the window is published as "start~end",
                                // so startTime "08:00" and endTime "10:00" give "08:00~10:00".
                                if(resource.data==null||resource.data?.startTime==null){
                                    qbankRequestUserInfoData.value = null
                                }else{
                                    qbankRequestMaintainLivaData.value = resource.data?.startTime +"~"+ resource.data?.endTime
                                }
                            }
                            else ->{
                                // Any other failure code gives the same null as a maintenance
                                // reply without a start time.
                                qbankRequestUserInfoData.value = null
                            }

                        }
                    }
                }
            }
        })
    }

}
