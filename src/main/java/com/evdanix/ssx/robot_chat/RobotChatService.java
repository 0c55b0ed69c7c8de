package com.evdanix.ssx.robot_chat;

import com.evdanix.ssx.lib_common.http.ApiClient;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

/** The robot-chat calls on the app server: the care mini program's original id, whether a user added the teacher's WeChat. */
public interface RobotChatService {

    static RobotChatService makeCall() {
        return ApiClient.create(RobotChatService.class);
    }

    @GET("robot/miniProgramOriginalId")
    Observable<BaseModel<String>> getMiniProgramOriginalId();

    @GET("robot/userAddWx")
    Observable<BaseModel<Boolean>> queryUserAddWx(@Query("userId") long userId);
}
