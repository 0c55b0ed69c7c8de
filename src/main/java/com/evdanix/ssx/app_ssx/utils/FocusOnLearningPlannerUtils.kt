package com.evdanix.ssx.app_ssx.utils

import android.content.Context

import com.evdanix.ssx.robot_chat.BaseModel
import com.evdanix.ssx.robot_chat.RobotChatService

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import session.UserSession

/**
 * The learning planner (focus-on-learning) parts: whether the user added the teacher's WeChat.
 */
object FocusOnLearningPlannerUtils {

    /** The app server's answer for the signed-in user, on the main thread: data true when added. */
    fun queryUserAddWx(context: Context): Observable<BaseModel<Boolean>> =
        RobotChatService.makeCall().queryUserAddWx(UserSession.getUserId())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
}
