package com.evdanix.ssx.app_ssx

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.blankj.utilcode.util.ActivityUtils
import com.evdanix.ssx.app_ssx.ui.main.MainTabs
import com.evdanix.ssx.app_ssx.ui.main.SSXMainActivity
import com.evdanix.ssx.app_ssx.utils.CareWxMiniUtils
import com.evdanix.ssx.lib_common.ssx.SsxGlobals
import com.evdanix.ssx.lib_common.utils.SsxAppUtils
import ge.HomeJumpEvent
import org.greenrobot.eventbus.EventBus
import wb.MockExamNavigator

/**
 * The app's side of the question bank's requests ("<package>.QBANK_ACTION", see QbankJumpHelper), on the screen in
 * front: 1 login and 2 mock exam (a guest is asked to register), 4 consult, 11 back to the launcher's home tab.
 * The app has nothing for 3, 5, 6 and 7.
 */
class SSXQbankActionReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val top = ActivityUtils.getTopActivity()
        val type = intent.getIntExtra("QBANK_ACTION_TYPE", 0)
        when {
            type == 2 && SsxGlobals.isLogin() -> MockExamNavigator.getInstance().startMockExam(top, 0, SsxAppUtils.getUserKey(top))
            type == 1 || type == 2 ->
                SsxGlobals.showRegisterDialog(top, SsxAppUtils.getUserKey(top), "tiku_index", intent.getStringExtra("source"))
            type == 4 -> CareWxMiniUtils.jumpCareWxMini(top, 1)
            type == 11 -> {
                top.startActivity(Intent(top, SSXMainActivity::class.java)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
                EventBus.getDefault().post(HomeJumpEvent(MainTabs.HOME, 0))
            }
        }
    }
}
