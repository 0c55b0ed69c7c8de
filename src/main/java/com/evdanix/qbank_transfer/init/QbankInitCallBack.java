package com.evdanix.qbank_transfer.init;

import com.evdanix.qbank_transfer.QbankServeListener;

/** What the question bank asks of the app that hosts it. */
public interface QbankInitCallBack {
    /** Fetches the user's VIP state into UserInfo.userVip, then tells true; onError when it can't. */
    void refreshVipState(QbankServeListener<Boolean> listener);

    boolean isShowRobot();

    /** Whether the past papers may open in the app's mini program. */
    boolean isShowGHS();

    /** The banner position of the question-bank home page. */
    String getBannerPosition();
}
