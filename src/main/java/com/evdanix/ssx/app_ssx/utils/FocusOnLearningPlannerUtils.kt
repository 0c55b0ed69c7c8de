package com.evdanix.ssx.app_ssx.utils

import android.content.Context

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity

import com.evdanix.ssx.app_ssx.R
import com.evdanix.ssx.robot_chat.BaseModel
import com.evdanix.ssx.robot_chat.RobotChatService

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import com.umeng.analytics.MobclickAgent

import session.UserSession

/**
 * The learning planner (focus-on-learning) parts: whether the user added the teacher's WeChat, and
 * the invitation to the planner's mini program.
 */
object FocusOnLearningPlannerUtils {

    /** The app server's answer for the signed-in user, on the main thread: data true when added. */
    fun queryUserAddWx(context: Context): Observable<BaseModel<Boolean>> =
        RobotChatService.makeCall().queryUserAddWx(UserSession.getUserId())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    /**
     * The learning planner's invitation, recorded as [pvEvent]; its button records [clickEvent] and
     * opens the planner mini program from the home page.
     */
    fun showDialog(activity: FragmentActivity, pvEvent: String, clickEvent: String) {
        MobclickAgent.onEvent(activity, pvEvent)
        AlertDialog.Builder(activity)
            .setTitle(R.string.ssx_planner_title)
            .setMessage(R.string.ssx_planner_message)
            .setPositiveButton(R.string.ssx_planner_add) { _, _ ->
                MobclickAgent.onEvent(activity, clickEvent)
                CareWxMiniUtils.jumpCareWxMini(activity, 1, "home_page", clickEvent)
            }
            .setNegativeButton(R.string.ssx_planner_later, null)
            .show()
    }
}
