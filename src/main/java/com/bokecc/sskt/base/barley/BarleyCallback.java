package com.bokecc.sskt.base.barley;

import com.bokecc.sskt.base.bean.CCInteractBean;
import com.bokecc.sskt.base.bean.CCUser;
import com.bokecc.sskt.base.bean.SubscribeRemoteStream;
import com.bokecc.sskt.base.callback.CCAtlasCallBack;

import java.util.ArrayList;

/**
 * What BarleyManager's caller hands in: the room and the user's role and class state it asks for,
 * and the events it reports. Events come on the thread that fed BarleyManager, the main thread for
 * request results, or a timer's thread for screen streams.
 */
public interface BarleyCallback {
    CCInteractBean getInteractBean();

    /** 0 teacher, 1 student, 4 inspector. */
    int getRole();

    boolean isClassStarted();

    String getCurrentUserId();

    /** A stream that may now be subscribed and shown. */
    void onStreamAllowSub(SubscribeRemoteStream stream);

    void onStreamRemoved(SubscribeRemoteStream stream);

    /** A user on the mic whose stream has not come yet. */
    void onUserPlaceholder(CCUser user);

    void onUserSpeakEnd(CCUser user);

    void OnCancelHandUp(String userId, String userName);

    void onError(int type, int code, String msg, String desc);

    /** The teacher invites this user to the mic. */
    void onInvite();

    /** The teacher takes the invite back. */
    void onCancel();

    /** This user goes up to the mic, from the given status. */
    void onUpMai(int lianmaiStatusPre);

    void onDownMai();

    void onUpdateBarLeyStatus(ArrayList<CCUser> users);

    void onUpdateUserList(ArrayList<CCUser> users);

    void onKickedOutByOther();

    void onKickedOut();

    /** Leaves the room; the callback hears onSuccess(null) once it is left. */
    void leaveRoom(CCAtlasCallBack<Void> callback);
}
