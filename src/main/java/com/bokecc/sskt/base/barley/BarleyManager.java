package com.bokecc.sskt.base.barley;

import android.text.TextUtils;

import com.bokecc.common.utils.Tools;
import com.bokecc.robust.ChangeQuickRedirect;
import com.bokecc.robust.PatchProxy;
import com.bokecc.sskt.base.CCAtlasClient;
import com.bokecc.sskt.base.R;
import com.bokecc.sskt.base.barley.request.AcceptInviteRequest;
import com.bokecc.sskt.base.barley.request.CertainHandupRequest;
import com.bokecc.sskt.base.barley.request.CancelRequest;
import com.bokecc.sskt.base.barley.request.DownRequest;
import com.bokecc.sskt.base.barley.request.HandsUpRequest;
import com.bokecc.sskt.base.barley.request.InviteSpeakRequest;
import com.bokecc.sskt.base.request.RoomSettingRequest;
import com.bokecc.sskt.base.bean.CCUser;
import com.bokecc.sskt.base.bean.RoomContext;
import com.bokecc.sskt.base.bean.SubscribeRemoteStream;
import com.bokecc.sskt.base.bean.UserSettingResult;
import com.bokecc.sskt.base.callback.CCAtlasCallBack;
import com.bokecc.sskt.base.common.network.CCRequestCallback;
import com.bokecc.sskt.base.common.util.ParseUtil;
import com.bokecc.sskt.base.push.CCSocketManager;

import common.MessageUtil;
import common.ResultCallback;
import bean.RemoteStream;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述： CCAtlas连麦模块
 */
public class BarleyManager {
    /**
     * Handed to the PatchProxy.proxy check at the top of most methods; whenever that check reports
     * isSupported, the method returns before any of its own logic or callbacks run.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Supplies the local user's role, the interact bean (room id, user id, lianmai mode) and the
     * class-started flag, and receives every stream and speaking event; most methods dereference
     * it without a null check, so it has to be non-null from construction on.
     */
    private BarleyCallback callback;
    private final String TAG = "CCBarleyMananger";
    /**
     * Built only by onRoomContext from a parsed room context; onSpeakContext and onSpeakUsers
     * replace just its online-user list. While it is null those two handlers return early and
     * non-presenter streams cannot be matched to a user.
     */
    private RoomContext roomContext;
    /**
     * Selects the branch in judgeAndNotifyStreamComing and judgeAndNotifyStreamRemoved:
     * STREAM_FLAG means the event carries a RemoteStream, USER_FLAG means it carries a CCUser and
     * the other argument is null.
     */
    private final int STREAM_FLAG = 0; // 流
    private final int USER_FLAG = 1; // 用户

    /**
     * Every stream handed to onStreamAdded with a user id, screen and insert streams included,
     * kept so a user who arrives after the stream can still be paired with it by stream id.
     * Entries leave only through judgeAndNotifyStreamRemoved or destroy, and adding the same
     * stream twice keeps two entries.
     */
    public CopyOnWriteArrayList<RemoteStream> mAllRemoteStreams = new CopyOnWriteArrayList<RemoteStream>();

    /**
     * Registers this instance with the CCAtlasClient singleton during construction, so the client
     * always refers to the most recently created manager.
     */
    public BarleyManager(BarleyCallback callback) {
        this.callback = callback;
        CCAtlasClient.getInstance().setBarleyManager(this);
    }

    /**
     * 用户进来，流未到，则用userId判断 | 流过来，用户没到来，则用streamId判断
     * 根据online_users和streamId进行通知数据的流对象是否已经显示（同一用户,同一时间只能拥有一个流数据）
     */
    private CopyOnWriteArrayList<SubscribeRemoteStream> mNotifyRemoteStreams = new
            CopyOnWriteArrayList<SubscribeRemoteStream>();

    /**
     * Entries paired with a user or role and therefore subscribable, whether or not they have been
     * announced yet. subRemoteStreams keys entries by stream id, but screen, presenter and insert
     * streams are added to this list only, never to the map.
     */
    private CopyOnWriteArrayList<SubscribeRemoteStream> mSubableRemoteStreams = new
            CopyOnWriteArrayList<SubscribeRemoteStream>();
    // 所有订阅的流
    public ConcurrentHashMap<String, SubscribeRemoteStream> subRemoteStreams = new
            ConcurrentHashMap<String, SubscribeRemoteStream>();

    /**
     * Drops a stream from the tracking lists once the stream or its user goes away, and calls
     * onStreamRemoved only when the stream had been announced. Synchronized with
     * judgeAndNotifyStreamComing on this instance, so arrival and removal never interleave. With
     * STREAM_FLAG remoteStream must be non-null; with USER_FLAG user must be non-null, and the
     * stream id is taken from the user's announced entry, so a user whose stream was never
     * announced removes nothing.
     */
    private synchronized void judgeAndNotifyStreamRemoved(int flag, RemoteStream
            remoteStream, CCUser user) {
        // When PatchProxy reports the call as supported through changeQuickRedirect, the method
        // stops here; the same guard opens most methods below and means the same thing each time.
        if (PatchProxy.proxy(new Object[]{flag, remoteStream, user}, this,
                changeQuickRedirect, false, 601, new Class[]{int.class, RemoteStream.class,
                        CCUser.class}, Void.TYPE).isSupported) {
            return;
        }
        Tools.log(TAG, "judgeAndNotifyStreamRemoved?flag=" + flag + "&remoteStream=" +
                ((remoteStream != null) ? remoteStream.getStreamId() : "") + "&user=" + ((user != null) ? user
                .getUserId() : ""));
        // Looks the stream up by id in each of the three lists and removes only the first match
        // from each; the announcement callback comes only from the third list.
        if (flag == STREAM_FLAG) { // 流
            for (int i = 0; i < mAllRemoteStreams.size(); i++) {
                // The break leaves any second copy of the same stream id in mAllRemoteStreams in
                // place.
                if (mAllRemoteStreams.get(i).getStreamId().equals(remoteStream.getStreamId())) {
                    mAllRemoteStreams.remove(i);
                    break;
                }
            }
            // 关闭流，断开连麦
            for (int j = 0; j < mSubableRemoteStreams.size(); j++) {
                // The list entry and the map entry are removed together, keeping both in step for
                // this stream id.
                if (remoteStream.getStreamId().equals(mSubableRemoteStreams.get(j).getRemoteStream()
                        .getStreamId())) {
                    mSubableRemoteStreams.remove(j);
                    subRemoteStreams.remove(remoteStream.getStreamId());
                    break;
                }
            }
            // The return after the first announced match ends the method, so onStreamRemoved fires
            // at most once per call.
            for (int k = 0; k < mNotifyRemoteStreams.size(); k++) {
                SubscribeRemoteStream subscribeRemoteStream = mNotifyRemoteStreams.get(k);
                if (subscribeRemoteStream.getRemoteStream().getStreamId().equals(remoteStream.getStreamId())) {
                    mNotifyRemoteStreams.remove(k);
                    callback.onStreamRemoved(subscribeRemoteStream);
                    return;
                }
            }
        } else { // 用户
            // Stays null unless an announced entry belongs to this user; in that case the two
            // other lists are left as they are.
            String streamId = null;
            // Removing inside the for-each does not throw because a CopyOnWriteArrayList iterator
            // walks a snapshot; the break stops after the first entry for the user.
            for (SubscribeRemoteStream subscribeRemoteStream : mNotifyRemoteStreams) {
                if (subscribeRemoteStream.getUserId().equals(user.getUserId())) {
                    mNotifyRemoteStreams.remove(subscribeRemoteStream);
                    callback.onStreamRemoved(subscribeRemoteStream);
                    streamId = subscribeRemoteStream.getRemoteStream().getStreamId();
                    break;
                }
            }
            // TextUtils.isEmpty covers both the no-match null and an empty stream id.
            if (!TextUtils.isEmpty(streamId)) {
                for (int i = 0; i < mAllRemoteStreams.size(); i++) {
                    if (mAllRemoteStreams.get(i).getStreamId().equals(streamId)) {
                        mAllRemoteStreams.remove(i);
                        break;
                    }
                }
                for (int j = 0; j < mSubableRemoteStreams.size(); j++) {
                    if (streamId.equals(mSubableRemoteStreams.get(j).getRemoteStream()
                            .getStreamId())) {
                        mSubableRemoteStreams.remove(j);
                        break;
                    }
                }
            }
        }
    }

    /**
     * 流来时，根据mRoomContext和mNotifyRemoteStreams判断是否需要
     * 调用回调onStreamAllowSub(subscribeRemoteStream)进行小窗口显示
     */
    private synchronized void judgeAndNotifyStreamComing(int flag, RemoteStream remoteStream,
                                                         CCUser user, boolean isPresenterStreamSub) {
        if (PatchProxy.proxy(new Object[]{flag, remoteStream, user, isPresenterStreamSub}, this,
                changeQuickRedirect, false, 599, new Class[]{int.class, RemoteStream.class, CCUser.class,
                        boolean.class}, Void.TYPE).isSupported) {
            return;
        }
        // Decides whether a stream can be shown, starting from whichever side just arrived.
        // STREAM_FLAG receives remoteStream with a null user and looks for a matching online user;
        // USER_FLAG receives user with a null stream and looks for its stream in
        // mAllRemoteStreams. In both branches an entry already in mNotifyRemoteStreams with the
        // same stream id ends the call, so through this method one stream id is announced once
        // however many user-list updates repeat it.
        Tools.log(TAG, "judgeAndNotifyStreamComing?flag=" + flag + "&presenterStreamSub=" +
                isPresenterStreamSub);
        if (flag == STREAM_FLAG) { // 来流，根据流里面的用户id寻找mRoomContext里面的用户对象
            for (SubscribeRemoteStream subscribeRemoteStream : mNotifyRemoteStreams) {
                if (subscribeRemoteStream.getRemoteStream().getStreamId().equals(remoteStream.getStreamId())) {
                    Tools.log(TAG, "judgeAndNotifyStreamComing?notifyStreamId=" +
                            subscribeRemoteStream.getRemoteStream().getStreamId() + "&streamId=" +
                            (user != null ? user.getStreamId() : "streamUser == null"));
                    return;
                }
            }
            // With presenterStreamSub set, a role-0 stream is announced at once without waiting
            // for the user list: the entry gets every permission and the lock set to true and an
            // empty user name, and goes into all three collections.
            if (isPresenterStreamSub && remoteStream.getUserRole() == 0) {
                SubscribeRemoteStream subscribeRemoteStream = new SubscribeRemoteStream();
                subscribeRemoteStream.setRemoteStream(remoteStream);
                subscribeRemoteStream.setUserRole(remoteStream.getUserRole());
                subscribeRemoteStream.setUserId(remoteStream.getUserId());
                subscribeRemoteStream.setUserName("");
                subscribeRemoteStream.setAllowVideo(true);//允许音视频画笔
                subscribeRemoteStream.setAllowAudio(true);
                subscribeRemoteStream.setAllowDraw(true);
                subscribeRemoteStream.setSetupTeacher(true);
                subscribeRemoteStream.setLock(true);
                mSubableRemoteStreams.add(subscribeRemoteStream);
                subRemoteStreams.put(remoteStream.getStreamId(), subscribeRemoteStream);
                mNotifyRemoteStreams.add(subscribeRemoteStream);
                callback.onStreamAllowSub(subscribeRemoteStream);
            } else {
                // Without a room context there is no one to pair with, so the stream only waits in
                // mAllRemoteStreams until a later user-list update reaches it through the
                // USER_FLAG branch.
                if (roomContext == null) {
                    return;
                }

                ArrayList<CCUser> onLineUsers = this.roomContext.getOnLineUsers();
                Tools.log(TAG, "judgeAndNotifyStreamComing?onLineUsers=" + (onLineUsers != null ?
                        onLineUsers.size() : ""));
                if (onLineUsers != null) {
                    // The loop does not stop at the first match: each online user matching by user
                    // id or by stream id adds its own entry, and subRemoteStreams keeps the last
                    // one for the stream id.
                    for (CCUser onLineUser : onLineUsers) {
                        Tools.log(TAG, "judgeAndNotifyStreamComing?remoteStreamUserId=" + remoteStream
                                .getUserId() + "&userId=" + onLineUser.getUserId());
                        // 用户id或流id匹配
                        if (remoteStream.getUserId().equals(onLineUser.getUserId())
                                || remoteStream.getStreamId().equals(onLineUser.getStreamId())) {
                            SubscribeRemoteStream subscribeRemoteStream = new SubscribeRemoteStream();
                            subscribeRemoteStream.setRemoteStream(remoteStream);
                            subscribeRemoteStream.setUserRole(onLineUser.getUserRole());
                            subscribeRemoteStream.setUserId(onLineUser.getUserId());
                            subscribeRemoteStream.setUserName(onLineUser.getUserName());
                            subscribeRemoteStream.setAllowVideo(onLineUser.getUserSetting().isAllowVideo());//允许音视频画笔
                            subscribeRemoteStream.setAllowAudio(onLineUser.getUserSetting().isAllowAudio());
                            subscribeRemoteStream.setAllowDraw(onLineUser.getUserSetting().isAllowDraw());
                            subscribeRemoteStream.setSetupTeacher(onLineUser.getUserSetting().isSetupTeacher());
                            subscribeRemoteStream.setLock(onLineUser.isLock());
                            // The stream becomes subscribable on any match, whatever the user's
                            // status; only the status test below decides whether it is announced.
                            mSubableRemoteStreams.add(subscribeRemoteStream);
                            subRemoteStreams.put(remoteStream.getStreamId(), subscribeRemoteStream);

                            Tools.log(TAG, "judgeAndNotifyStreamComing?flag=0&lianMaiStatus=" +
                                    onLineUser.getLianmaiStatus() + "&presenterStreamSub=" + isPresenterStreamSub);
                            // Users at any other status stay subscribable but unannounced; a later
                            // update reporting status 3 sends them through the USER_FLAG branch,
                            // which announces the stream then.
                            if (onLineUser.getLianmaiStatus() == 3) {
                                // 连麦成功
                                notifyPlaceholder(onLineUser); // 连麦
                                mNotifyRemoteStreams.add(subscribeRemoteStream);
                                callback.onStreamAllowSub(subscribeRemoteStream);
                            }
                        }
                    }
                }
            }
        } else { // 来用户,根据online_users寻找mRemoteStreams里面的流对象
            // Pairing in this branch is by stream id only, so a user with no stream id cannot be
            // matched to anything.
            if (TextUtils.isEmpty(user.getStreamId())) {
                return;
            }
            for (SubscribeRemoteStream subscribeRemoteStream : mNotifyRemoteStreams) {
                if (subscribeRemoteStream.getRemoteStream().getStreamId().equals(user.getStreamId())) {
                    Tools.log(TAG, "judgeAndNotifyStreamComing?notifyStreamId=" +
                            subscribeRemoteStream.getRemoteStream().getStreamId() + "&streamId=" + user
                            .getStreamId());
                    return;
                }
            }
            // Only the first stream whose id equals the user's stream id is used, and the entry
            // takes the user's role, name, permissions and lock, not values from the stream.
            for (RemoteStream stream : mAllRemoteStreams) {
                Tools.log(TAG, "judgeAndNotifyStreamComing?streamUserId=" + user.getStreamId()
                        + "&streamId=" + stream.getStreamId());
                if (user.getStreamId().equals(stream.getStreamId())) { // 流id匹配
                    SubscribeRemoteStream subscribeRemoteStream = new SubscribeRemoteStream();
                    subscribeRemoteStream.setRemoteStream(stream);
                    subscribeRemoteStream.setUserRole(user.getUserRole());
                    subscribeRemoteStream.setUserId(user.getUserId());
                    subscribeRemoteStream.setUserName(user.getUserName());
                    subscribeRemoteStream.setAllowVideo(user.getUserSetting().isAllowVideo());//允许音视频画笔
                    subscribeRemoteStream.setAllowAudio(user.getUserSetting().isAllowAudio());
                    subscribeRemoteStream.setAllowDraw(user.getUserSetting().isAllowDraw());
                    subscribeRemoteStream.setSetupTeacher(user.getUserSetting().isSetupTeacher());
                    subscribeRemoteStream.setLock(user.isLock());
                    // Takes the place of the entry the stream got on arrival, if any.
                    mSubableRemoteStreams.remove(subRemoteStreams.put(stream.getStreamId(), subscribeRemoteStream));
                    // ConcurrentHashMap.put returns the entry it displaced, or null when there was
                    // none, and the list holds no null elements, so the removal above is a no-op
                    // for a first pairing and this add leaves one entry for the stream id.
                    mSubableRemoteStreams.add(subscribeRemoteStream);
                    mNotifyRemoteStreams.add(subscribeRemoteStream);
                    callback.onStreamAllowSub(subscribeRemoteStream);
                    Tools.log(TAG, "judgeAndNotifyStreamComing?flag=1&remoteStream=true");
                    break;
                }
            }
        }
    }

    // 回调连麦用户的占位图
    private void notifyPlaceholder(CCUser user) {
        if (PatchProxy.proxy(new Object[]{user}, this, changeQuickRedirect, false, 606, new
                Class[]{CCUser.class}, Void.TYPE).isSupported) {
            return;
        }
        // Any exception from the lookups or the callback is printed and swallowed, so a
        // placeholder failure does not stop the caller's loop over users.
        try {
            // 自己的不占层
            if (callback.getInteractBean().getUserId() != null && callback.getInteractBean().getUserId().equals(
                    user.getUserId())) {
                return;
            }
            // 如果已经有流了，就不重复回调了
            for (SubscribeRemoteStream subscribeRemoteStream : mNotifyRemoteStreams) {
                // Compares the user's own stream id, so a user who was paired by user id with a
                // stream of a different id can still receive a placeholder.
                if (subscribeRemoteStream.getRemoteStream().getStreamId().equals(user.getStreamId())) {
                    return;
                }
            }
            // 回调 用户的 所有信息
            callback.onUserPlaceholder(user);
            Tools.log("回调占位图" + user.getUserName() + "流ID：" + user.getStreamId() + ":" +
                    String.valueOf(subRemoteStreams.get(user.getStreamId())));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 连麦中的老用户已不在线时,需要通知连麦状态
    private void judgeOldUserMaiStatus(ArrayList<CCUser> infos) {
        if (PatchProxy.proxy(new Object[]{infos}, this,
                changeQuickRedirect, false, 605, new Class[]{ArrayList.class}, Void.TYPE).isSupported) {
            return;
        }
        // Compares the previous list (infos) with the list already stored in roomContext, so
        // callers must store the new list before calling; a missing or empty previous list means
        // no one can have left.
        if (roomContext == null || roomContext.getOnLineUsers() == null || infos == null ||
                infos.size() == 0) {
            Tools.log(TAG, "judgeOldUserMaiStatus:mRoomContext=null");
            return;
        }
        for (CCUser info : infos) {
            // Presence is decided by CCUser.equals against the new list.
            if (!roomContext.getOnLineUsers().contains(info)) { // 老用户丢了
                if (info.getLianmaiStatus() == 3) { // 连麦中用户没了，需要先删除
                    // Only the first announced entry for the user is removed and reported, and
                    // onUserSpeakEnd fires for a connected user who left even when nothing of
                    // theirs was announced.
                    for (SubscribeRemoteStream subscribeRemoteStream : mNotifyRemoteStreams) {
                        if (subscribeRemoteStream.getUserId().equals(info.getUserId())) {
                            mNotifyRemoteStreams.remove(subscribeRemoteStream);
                            callback.onStreamRemoved(subscribeRemoteStream);
                            break;
                        }
                    }
                    callback.onUserSpeakEnd(info);
                }
            }
        }
    }


    /**
     * 回收内存
     */
    public void destroy() {
        // Empties all four stream collections without calling onStreamRemoved, so windows already
        // shown are not told to close; roomContext and callback are left as they are.
        if (PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, 624, new Class[]{},
                Void.TYPE).isSupported) {
            return;
        }
        Tools.log(TAG, "destory");
        mAllRemoteStreams.clear();
        mNotifyRemoteStreams.clear();
        mSubableRemoteStreams.clear();
        subRemoteStreams.clear();
    }

    public void OnUserSyncMessageReceived(long TimeStamp) {

    }

    /**
     * 学生举手或放下举手
     */
    public void Studenthandup(boolean up, ResultCallback<Void> resultCallback) {
        if (PatchProxy.proxy(new Object[]{up, resultCallback}, this, changeQuickRedirect,
                false, 619, new Class[]{boolean.class, ResultCallback.class}, Void
                        .TYPE)
                .isSupported) {
            return;
        }
        // Raises or lowers the hand through CCSocketManager instead of an HTTP request, and
        // reports success or failure from the boolean handup returns.
        Tools.log(TAG, "Studenthandup?flag=" + up);
        // Any role other than 0 and 4 passes, and lianmai mode 3 is then required, whereas the
        // request methods below reject only mode 0.
        if (callback.getRole() != 0 && callback.getRole() != 4) { // 学生有权限
            if (callback.getInteractBean().getLianmaiMode() != 3) {
                if (resultCallback != null) {
                    resultCallback.onFailure(Tools.getString(R.string.cc_barley_not_support));
                }
                return;
            }
            if (callback.isClassStarted()) {
                if (CCSocketManager.getInstance().handup(up, callback.getInteractBean().getUserId())) {
                    if (resultCallback != null) {
                        resultCallback.onSuccess(null);
                    }
                } else {
                    if (resultCallback != null) {
                        resultCallback.onFailure("failure");
                    }
                }
            } else {
                if (resultCallback != null) {
                    resultCallback.onFailure(Tools.getString(R.string.cc_barley_no_start));
                }
            }
        } else {
            if (resultCallback != null) {
                resultCallback.onFailure(Tools.getString(R.string.cc_barley_no_permission));
            }
        }
    }

    /**
     * 来流，一般来说流id和用户绑定，但是用户退了流没退的情况首先考虑，以流为主
     */
    public void onStreamAdded(final RemoteStream remoteStream, final boolean presenterStreamSub) {
        if (PatchProxy.proxy(new Object[]{remoteStream, presenterStreamSub}, this,
                changeQuickRedirect, false, 598, new Class[]{RemoteStream.class, boolean.class},
                Void.TYPE).isSupported) {
            return;
        }
        // Streams without a user id are dropped before entering mAllRemoteStreams, so they can
        // never be paired with a user here.
        if (remoteStream == null || remoteStream.getUserId() == null) {
            return;
        }
        // Added before any branch, so screen and insert streams also sit in mAllRemoteStreams and
        // can be matched later by a user's stream id.
        mAllRemoteStreams.add(remoteStream);
        // Three paths follow: screen-share streams, ordinary streams split into presenter and
        // others, and insert video or audio streams in the final else.
        if (remoteStream.isScreenStream()) { // 屏幕共享的流，选择性处理
            final SubscribeRemoteStream subscribeRemoteStream = new SubscribeRemoteStream();
            subscribeRemoteStream.setRemoteStream(remoteStream);
            subscribeRemoteStream.setUserRole(1); // 学生角色，不允许操作
            // The fixed user id keeps the entry from matching a real user in the USER_FLAG removal
            // and in judgeOldUserMaiStatus; the stream's real owner is kept in userId2.
            subscribeRemoteStream.setUserId("isScreen");
            subscribeRemoteStream.setUserId2(remoteStream.getUserId());
            subscribeRemoteStream.setAllowVideo(true);
            subscribeRemoteStream.setAllowAudio(true);
            if (roomContext != null) {
                // Each match overwrites the name, so the last matching online user's name is the
                // one kept; the same holds for the presenter and insert branches below.
                for (CCUser user : roomContext.getOnLineUsers()) {
                    // 用户id或流id匹配
                    if (remoteStream.getUserId().equals(user.getUserId())
                            || remoteStream.getStreamId().equals(user.getStreamId())) {
                        subscribeRemoteStream.setUserName(user.getUserName());
                    }
                }
            }
            // Marked as announced now although onStreamAllowSub fires later, so any judging in
            // between already treats the stream as shown.
            mNotifyRemoteStreams.add(subscribeRemoteStream);
            mSubableRemoteStreams.add(subscribeRemoteStream);
            if (callback != null) {
                // Each screen stream gets its own java.util.Timer, which calls onStreamAllowSub on
                // the timer's thread after 2000 ms instead of on the caller's thread.
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        callback.onStreamAllowSub(subscribeRemoteStream);
                    }
                }, 2000);
            }
        } else if (!(remoteStream.isInterCutVideo() || remoteStream.isInterCutAudio())) {
            // Presenter streams skip user pairing: the entry is built from the stream itself with
            // role 0 and its own audio and video flags, and announced at once without checking
            // mNotifyRemoteStreams.
            if (remoteStream.isPresenterStream()) {
                // 回调一个带有用户信息的订阅流对象
                final SubscribeRemoteStream subscribeRemoteStream = new
                        SubscribeRemoteStream();
                subscribeRemoteStream.setRemoteStream(remoteStream);
                subscribeRemoteStream.setUserRole(0); // 老师
                subscribeRemoteStream.setUserId(remoteStream.getUserId());
                subscribeRemoteStream.setAllowVideo(remoteStream.hasVideo());
                subscribeRemoteStream.setAllowAudio(remoteStream.hasAudio());
                if (roomContext != null) {
                    for (CCUser user : roomContext.getOnLineUsers()) {
                        // 用户id或流id匹配
                        if (remoteStream.getUserId().equals(user.getUserId())
                                || remoteStream.getStreamId().equals(user.getStreamId())) {
                            subscribeRemoteStream.setUserName(user.getUserName());
                        }
                    }
                }
                mNotifyRemoteStreams.add(subscribeRemoteStream);
                mSubableRemoteStreams.add(subscribeRemoteStream);
                // The entry stays recorded even when there is no callback to tell.
                if (callback == null) {
                    return;
                }
                callback.onStreamAllowSub(subscribeRemoteStream);
            } else {
                // 学生流情况复杂，另写处理逻辑
                judgeAndNotifyStreamComing(STREAM_FLAG, remoteStream, null, presenterStreamSub);
            }
        } else {
            // Insert streams are shown only when the interact bean's insert media type is 1;
            // otherwise the stream stays only in mAllRemoteStreams.
            if (this.callback.getInteractBean().getInsertMediaType() != 1) {
                return;
            }
            final SubscribeRemoteStream subscribeRemoteStream = new
                    SubscribeRemoteStream();
            subscribeRemoteStream.setRemoteStream(remoteStream);
            subscribeRemoteStream.setUserRole(1); // 学生角色，不允许操作
            // A fixed user id, as for screen streams, keeps this entry apart from real users.
            subscribeRemoteStream.setUserId("isInterCutVideo");
            subscribeRemoteStream.setAllowVideo(true);
            subscribeRemoteStream.setAllowAudio(true);
            if (roomContext != null) {
                for (CCUser user : roomContext.getOnLineUsers()) {
                    // 用户id或流id匹配
                    if (remoteStream.getUserId().equals(user.getUserId())
                            || remoteStream.getStreamId().equals(user.getStreamId())) {
                        subscribeRemoteStream.setUserName(user.getUserName());
                    }
                }
            }
            mNotifyRemoteStreams.add(subscribeRemoteStream);
            mSubableRemoteStreams.add(subscribeRemoteStream);
            if (callback == null) {
                return;
            }
            callback.onStreamAllowSub(subscribeRemoteStream);
        }
    }

    public void doubleTeacherSpeakDown() {
    }

    /**
     * 学生接受老师连麦的邀请
     */
    public void acceptTeacherInvite(final ResultCallback<Void> resultCallback) {
        if (PatchProxy.proxy(new Object[]{resultCallback}, this, changeQuickRedirect,
                false, 622, new Class[]{ResultCallback.class}, Void.TYPE)
                .isSupported) {
            return;
        }
        // Checks run in a fixed order and report only the first failure: lianmai mode 0, then
        // roles 0 and 4, then class not started; refuseTeacherInvite repeats the same order.
        Tools.log(TAG, "acceptTeacherInvite");
        if (callback.getInteractBean().getLianmaiMode() == 0) {
            if (resultCallback != null) {
                resultCallback.onFailure(Tools.getString(R.string.cc_barley_not_support));
            }
            return;
        }
        if (callback.getRole() == 0
                || callback.getRole() == 4) { // 只有学生才能接受邀请
            if (resultCallback != null) {
                resultCallback.onFailure(Tools.getString(R.string.cc_barley_no_permission));
            }
            return;
        }
        if (!callback.isClassStarted()) {
            if (resultCallback != null) {
                resultCallback.onFailure(Tools.getString(R.string.cc_barley_no_start));
            }
            return;
        }
        String roomId = callback.getInteractBean().getRoom().getRoomId();
        String userId = callback.getInteractBean().getUserId();
        // The request is only constructed here and not kept; its outcome arrives through the
        // CCRequestCallback, and the JSON body of a success is ignored.
        new AcceptInviteRequest(roomId, userId, new CCRequestCallback<JSONObject>() {

            @Override
            public void onSuccess(JSONObject jsonObject) {
                if (resultCallback != null) {
                    resultCallback.onSuccess(null);
                }
            }

            @Override
            public void onFailure(int error, String msg) {
                if (resultCallback != null) {
                    resultCallback.onFailure(msg);
                }
            }
        });
    }

    public void pause(long duration) {
        if (PatchProxy.proxy(new Object[]{duration}, this, changeQuickRedirect, false, 623, new Class[]{
                long.class}, Void.TYPE).isSupported) {
            return;
        }
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 3000);
    }

    /**
     * 取消老师连麦邀请
     *
     * @param studentId 学生的用户id
     */
    public void cancelInviteUserSpeak(String studentId, final ResultCallback<Void> resultCallback) {
        if (PatchProxy.proxy(new Object[]{studentId, resultCallback}, this, changeQuickRedirect,
                false, 611, new Class[]{String.class, ResultCallback.class}, Void.TYPE)
                .isSupported) {
            return;
        }
        Tools.log(TAG, "cancelInviteUserSpeak?userId=" + studentId);
        if (callback.getInteractBean().getLianmaiMode() == 0) {
            if (resultCallback != null) {
                resultCallback.onFailure(Tools.getString(R.string.cc_barley_not_support));
            }
            return;
        }
        // Only role 1 is refused, so every other role, 0 and 4 included, may withdraw an
        // invitation.
        if (callback.getRole() == 1) { // 学生没权限
            if (resultCallback != null) {
                resultCallback.onFailure(Tools.getString(R.string.cc_barley_no_permission));
            }
            return;
        }
        if (!callback.isClassStarted()) {
            if (resultCallback != null) {
                resultCallback.onFailure(Tools.getString(R.string.cc_barley_no_start));
            }
            return;
        }

        // Shares cancelLianMai with refuseTeacherInvite; the two differ only in whose id is sent.
        cancelLianMai(studentId, resultCallback);
    }

    /**
     * 指定举手状态的学生上麦
     */
    public void certainHandup(String studentId, final ResultCallback<Void> resultCallback) {
        if (PatchProxy.proxy(new Object[]{studentId, resultCallback}, this, changeQuickRedirect, false, 620,
                new Class[]{String.class, ResultCallback.class}, Void.TYPE)
                .isSupported) {
            return;
        }
        Tools.log(TAG, "certainHandup?userId=" + studentId);
        if (callback.getInteractBean().getLianmaiMode() == 0) {
            if (resultCallback != null) {
                resultCallback.onFailure(Tools.getString(R.string.cc_barley_not_support));
            }
            return;
        }
        if (callback.getRole() == 1) { // 学生没权限
            if (resultCallback != null) {
                resultCallback.onFailure(Tools.getString(R.string.cc_barley_no_permission));
            }
            return;
        }
        if (!callback.isClassStarted()) {
            if (resultCallback != null) {
                resultCallback.onFailure(Tools.getString(R.string.cc_barley_no_start));
            }
            return;
        }

        // Passes both the caller's own id and studentId to CertainHandupRequest; the text body of
        // a success is ignored.
        final String roomId = callback.getInteractBean().getRoom().getRoomId();
        final String userId = callback.getInteractBean().getUserId();
        new CertainHandupRequest(roomId, userId, studentId, new CCRequestCallback<String>() {

            @Override
            public void onSuccess(String data) {
                if (resultCallback != null) {
                    resultCallback.onSuccess(null);
                }
            }

            @Override
            public void onFailure(int error, String msg) {
                if (resultCallback != null) {
                    resultCallback.onFailure(msg);
                }
            }
        });
    }

    /**
     * 取消老师连麦邀请、学生拒绝邀请都走这个逻辑
     */
    private void cancelLianMai(String studentId, final ResultCallback<Void> resultCallback) {
        if (PatchProxy.proxy(new Object[]{studentId, resultCallback}, this, changeQuickRedirect,
                false, 615, new Class[]{String.class, ResultCallback.class}, Void.TYPE)
                .isSupported) {
            return;
        }
        Tools.log(TAG, "cancelLianMai");
        // Makes no permission checks of its own, so callers check mode, role and class state
        // first; only the room id and the given student id go into CancelRequest.
        final String roomId = callback.getInteractBean().getRoom().getRoomId();
        new CancelRequest(roomId, studentId, new CCRequestCallback<String>() {

            @Override
            public void onSuccess(String data) {
                if (resultCallback != null) {
                    resultCallback.onSuccess(null);
                }
            }

            @Override
            public void onFailure(int error, String msg) {
                if (resultCallback != null) {
                    resultCallback.onFailure(msg);
                }
            }
        });
    }

    /**
     * 自己取消举手
     */
    private void cancelHandUp(final ResultCallback<Void> resultCallback) {
        if (PatchProxy.proxy(new Object[]{resultCallback}, this, changeQuickRedirect,
                false, 614, new Class[]{ResultCallback.class}, Void.TYPE)
                .isSupported) {
            return;
        }
        Tools.log(TAG, "cancelHandUp");
        final String roomId = callback.getInteractBean().getRoom().getRoomId();
        final String userId = callback.getInteractBean().getUserId();
        // Sends the same CancelRequest as cancelLianMai but with the local user's id, and on
        // success also raises OnCancelHandUp with that id and name before the ResultCallback.
        new CancelRequest(roomId, userId, new CCRequestCallback<String>() {

            @Override
            public void onSuccess(String data) {
                callback.OnCancelHandUp(userId, callback.getInteractBean().getUserName());
                if (resultCallback != null) {
                    resultCallback.onSuccess(null);
                }
            }

            @Override
            public void onFailure(int error, String msg) {
                if (resultCallback != null) {
                    resultCallback.onFailure(msg);
                }
            }
        });
    }


    /**
     * 学生下麦、老师踢人下麦都走这个逻辑
     */
    private void downMai(String studentId, final ResultCallback<Void> resultCallback) {
        if (PatchProxy.proxy(new Object[]{studentId, resultCallback}, this, changeQuickRedirect,
                false, 618, new Class[]{String.class, ResultCallback.class}, Void.TYPE)
                .isSupported) {
            return;
        }
        Tools.log(TAG, "down?userId=" + studentId);
        final String roomId = callback.getInteractBean().getRoom().getRoomId();
        // Adds the live id that CancelRequest does not carry; kickUserFromSpeak passes another
        // user's id here and handsDown passes the local one.
        final String liveId = callback.getInteractBean().getLiveId();
        new DownRequest(roomId, studentId, liveId, new CCRequestCallback<String>() {

            @Override
            public void onSuccess(String data) {
                if (resultCallback != null) {
                    resultCallback.onSuccess(null);
                }
            }

            @Override
            public void onFailure(int error, String msg) {
                if (resultCallback != null) {
                    resultCallback.onFailure(msg);
                }
            }
        });
    }

    /**
     * 学生下麦
     */
    public void handsDown(final ResultCallback<Void> resultCallback) {
        if (PatchProxy.proxy(new Object[]{resultCallback}, this, changeQuickRedirect,
                false, 617, new Class[]{ResultCallback.class}, Void.TYPE)
                .isSupported) {
            return;
        }
        Tools.log(TAG, "handsDown");
        // Role 4 returns without calling resultCallback; every other role, 0 included, sends the
        // down request for itself.
        if (callback.getRole() == 4) {
            return;
        }
        String studentId = callback.getInteractBean().getUserId();
        downMai(studentId, resultCallback);
    }

    /**
     * 学生取消举手，上麦中或已上麦时不能取消
     */
    public void handsUpCancel(final ResultCallback<Void> resultCallback) {
        if (PatchProxy.proxy(new Object[]{resultCallback}, this, changeQuickRedirect,
                false, 613, new Class[]{ResultCallback.class}, Void.TYPE)
                .isSupported) {
            return;
        }
        Tools.log(TAG, "handsUpCancel");
        // Without a room context or user list, the method returns without sending a request and
        // without calling resultCallback.
        if (roomContext != null && roomContext.getOnLineUsers() != null) {
            for (CCUser info : roomContext.getOnLineUsers()) {
                if (info.getUserId().equals(callback.getCurrentUserId())) {
                    // Refused while the local user's status is 2 (going up) or 3 (already up), as
                    // the method's own note says.
                    if (info.getLianmaiStatus() == 2) {
                        if (resultCallback != null) {
                            resultCallback.onFailure(Tools.getString(R.string.cc_barley_upmaing));
                        }
                        return;
                    }
                    if (info.getLianmaiStatus() == 3) {
                        if (resultCallback != null) {
                            resultCallback.onFailure(Tools.getString(R.string.cc_barley_up_mai_suc));
                        }
                        return;
                    }
                }
            }
            // Reached when the local user is missing from the list or holds any status other than
            // 2 and 3, e.g. status 1 sends the cancel.
            cancelHandUp(resultCallback);
        }
    }

    /**
     * 学生举手
     */
    public void handsup(final ResultCallback<Void> resultCallback) {
        if (PatchProxy.proxy(new Object[]{resultCallback}, this, changeQuickRedirect,
                false, 610, new Class[]{ResultCallback.class}, Void.TYPE)
                .isSupported) {
            return;
        }
        Tools.log(TAG, "handsup");
        // Only role 1 may raise a hand, and a room maximum speaker count of 1 or less is refused
        // with the teacher-closed message.
        if (callback.getRole() != 1) {
            if (resultCallback != null) {
                resultCallback.onFailure(Tools.getString(R.string.cc_barley_no_permission));
            }
            return;
        }
        if (!callback.isClassStarted()) {
            if (resultCallback != null) {
                resultCallback.onFailure(Tools.getString(R.string.cc_barley_no_start));
            }
            return;
        }
        if (callback.getInteractBean().getRoomMaxMaiCount() <= 1) {
            if (resultCallback != null) {
                resultCallback.onFailure(Tools.getString(R.string.cc_barley_teacher_close_mai));
            }
            return;
        }
        final String roomId = callback.getInteractBean().getRoom().getRoomId();
        final String userId = callback.getInteractBean().getUserId();
        new HandsUpRequest(roomId, userId, new CCRequestCallback<String>() {

            @Override
            public void onSuccess(String data) {
                if (resultCallback != null) {
                    resultCallback.onSuccess(null);
                }
            }

            // On failure the caller hears the message, the main callback gets onError with the
            // fixed codes shown, and a CancelRequest for the same user follows whose outcome is
            // ignored.
            @Override
            public void onFailure(int error, String msg) {
                if (resultCallback != null) {
                    resultCallback.onFailure(msg);
                }
                callback.onError(0, 110, msg, Tools.getString(R.string.cc_barley_interface_error));
                // 举手失败后取消举手
                new CancelRequest(roomId, userId, new CCRequestCallback<String>() {

                    @Override
                    public void onSuccess(String cancelData) {
                    }

                    @Override
                    public void onFailure(int cancelError, String cancelMsg) {
                    }
                });
            }
        });
    }

    /**
     * 老师邀请学生连麦
     */
    public void inviteUserSpeak(String studentId, final ResultCallback<Void> resultCallback) {
        if (PatchProxy.proxy(new Object[]{studentId, resultCallback}, this, changeQuickRedirect,
                false, 621, new Class[]{String.class, ResultCallback.class}, Void.TYPE)
                .isSupported) {
            return;
        }
        Tools.log(TAG, "inviteUserSpeak?userId=" + studentId);
        if (callback.getInteractBean().getLianmaiMode() == 0) {
            if (resultCallback != null) {
                resultCallback.onFailure(Tools.getString(R.string.cc_barley_not_support));
            }
            return;
        }
        if (callback.getRole() == 1) { // 学生没权限
            if (resultCallback != null) {
                resultCallback.onFailure(Tools.getString(R.string.cc_barley_no_permission));
            }
            return;
        }
        if (!callback.isClassStarted()) {
            if (resultCallback != null) {
                resultCallback.onFailure(Tools.getString(R.string.cc_barley_no_start));
            }
            return;
        }
        // Makes the same three checks as certainHandup; the JSON body of a successful
        // InviteSpeakRequest is ignored.
        String roomId = callback.getInteractBean().getRoom().getRoomId();
        String userId = callback.getInteractBean().getUserId();
        new InviteSpeakRequest(roomId, userId, studentId, new CCRequestCallback<JSONObject>() {

            @Override
            public void onSuccess(JSONObject jsonObject) {
                if (resultCallback != null) {
                    resultCallback.onSuccess(null);
                }
            }

            @Override
            public void onFailure(int error, String msg) {
                if (resultCallback != null) {
                    resultCallback.onFailure(msg);
                }
            }
        });
    }

    /**
     * 老师或巡课踢学生下麦
     */
    public void kickUserFromSpeak(String studentId, final ResultCallback<Void> resultCallback) {
        if (PatchProxy.proxy(new Object[]{studentId, resultCallback}, this, changeQuickRedirect,
                false, 616, new Class[]{String.class, ResultCallback.class}, Void.TYPE)
                .isSupported) {
            return;
        }
        Tools.log(TAG, "kickUserFromSpeak?userId=" + studentId);
        // The reverse of Studenthandup's role check: only roles 0 and 4 may kick, and no mode or
        // class-started check precedes downMai.
        if (callback.getRole() != 0 && callback.getRole() != 4) {
            if (resultCallback != null) {
                resultCallback.onFailure(Tools.getString(R.string.cc_barley_no_permission));
            }
            return;
        }
        downMai(studentId, resultCallback);
    }

    @Deprecated
    public void changeMainStreamInSigleTemplate(String followId, final ResultCallback<Void>
            resultCallback) {
        Tools.log(TAG, "changeMainStreamInSigleTemplate?followid=" + followId);

        // Runs only for role 0 or template 2; any other caller returns without a request and
        // without calling resultCallback. A null followId is sent as an empty is_follow value.
        if (callback.getRole() == 0 || (callback
                .getInteractBean().getTemplate() == 2)) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            if (followId == null) {
                followId = "";
            }
            params.put("is_follow", followId);
            params.put("userid", callback.getInteractBean().getUserId());
            params.put("live_roomid", callback.getInteractBean().getRoom().getRoomId());
            new RoomSettingRequest(params, new CCRequestCallback<Object>() {

                @Override
                public void onSuccess(Object object) {
                    if (resultCallback != null) {
                        resultCallback.onSuccess(null);
                    }
                }

                @Override
                public void onFailure(int error, String msg) {
                    if (resultCallback != null) {
                        resultCallback.onFailure(msg);
                    }
                }
            });
        }
    }

    /**
     * Applies an already parsed speaking-user list: replaces roomContext's online users, reports
     * users who left while connected, then compares each user's previous status
     * (getLianmaiStatusPre) with the current one to raise invite, cancel, speak-end, up and down
     * events, and finally passes the whole list to onUpdateBarLeyStatus. Any exception is printed
     * and the remaining steps for the rest of the list are skipped.
     */
    public void onSpeakUsers(ArrayList<CCUser> users) {
        if (PatchProxy.proxy(new Object[]{users}, this, changeQuickRedirect, false, 604,
                new Class[]{ArrayList.class}, Void.TYPE)
                .isSupported) {
            return;
        }
        try {
            if (roomContext == null || roomContext.getOnLineUsers() == null) {
                Tools.log(TAG, "onSpeakUserContext?mRoomContext=null");
                return;
            }
            Tools.log(TAG, "onSpeakUserContext?onLineUsers=" + users.size());
            ArrayList<CCUser> oldInfos = roomContext.getOnLineUsers();
            // The new list must be stored before judgeOldUserMaiStatus runs, because that method
            // checks old users against roomContext's current list.
            roomContext.setOnLineUsers(users);
            // 判断老用户连麦状态
            judgeOldUserMaiStatus(oldInfos);
            for (CCUser user : users) {
                // Connected users go through the placeholder and the stream pairing on every
                // update; the mNotifyRemoteStreams checks inside both keep an announced stream
                // from being reported again.
                if (user.getLianmaiStatus() == 3) { // 连麦
                    notifyPlaceholder(user); // 回调连麦二次占位图
                    judgeAndNotifyStreamComing(USER_FLAG, null, user, false);
                }
                // Each user is tested against every transition in turn, e.g. previous 0 and
                // current 4 reaches only this invite case and, for the local user, also the up-mic
                // test further down.
                if (user.getLianmaiStatusPre() == 0 && user
                        .getLianmaiStatus() == 4) { // 老师邀请学生连麦
                    // 学生
                    if (user.getUserId().equals(callback.getInteractBean().getUserId())) {
                        if (callback != null) { // 学生收到邀请
                            callback.onInvite();
                        }
                    }
                }
                if (user.getLianmaiStatusPre() == 4 && user
                        .getLianmaiStatus() == 0) { // 老师取消邀请学生连麦
                    // 学生
                    if (user.getUserId().equals(callback.getInteractBean().getUserId())) {
                        if (callback != null) { // 学生收到取消邀请
                            callback.onCancel();
                        }
                    }
                }
                if (user.getLianmaiStatusPre() == 3 && user
                        .getLianmaiStatus() == 0) { // 下麦
                    if (callback != null) {
                        callback.onUserSpeakEnd(user);
                    }
                    // Uses USER_FLAG, so removal goes through the user's announced entry and not
                    // through a stream id.
                    judgeAndNotifyStreamRemoved(USER_FLAG, null, user);
                }

                // Fires onUpMai for the local user when the status moves from 0, 1 or 4 to 2 or 5
                // and isUpmai is false; e.g. previous 4 and current 2 passes and onUpMai receives
                // 4, while previous 3 and current 2 does not.
                if ((user.getUserId().equals(callback.getInteractBean().getUserId())) && (
                        (user.getLianmaiStatus() == 2)
                                || (user.getLianmaiStatus() == 5))
                        && ((user.getLianmaiStatusPre() == 0)
                        || (user.getLianmaiStatusPre() == 1)
                        || (user.getLianmaiStatusPre() == 4))
                        && !user.isUpmai()) { // 上麦
                    callback.onUpMai(user.getLianmaiStatusPre());
                }
                // 自己下麦
                if ((user.getUserId().equals(callback.getInteractBean().getUserId())) && (
                        (user.getLianmaiStatus() == 0))
                        && ((user.getLianmaiStatusPre() != 0) && (
                        (user.getLianmaiStatusPre() == 2)
                                || (user.getLianmaiStatusPre() == 3)))) {
                    // Reached when the local user falls to 0 from 2 or 3, e.g. previous 3 and
                    // current 0 calls onDownMai, while previous 1 and current 0 does not.
                    callback.onDownMai();
                }
            }
            if (callback != null) {
                callback.onUpdateBarLeyStatus(users);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理老师允许学生上麦、拒绝上麦、踢下麦、取消举手的情况
     *
     * @param message context
     */
    public void onSpeakContext(String message) {
        if (PatchProxy.proxy(new Object[]{message}, this, changeQuickRedirect,
                false, 603, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        try {
            Tools.log(TAG, "onSpeakContext");
            if (roomContext == null || roomContext.getOnLineUsers() == null) {
                Tools.log(TAG, "onSpeakContext?mRoomContext=null");
                return;
            }

            // Same sequence as onSpeakUsers, but the list is parsed from message with the current
            // list passed in; a JSONException from parsing leaves roomContext unchanged because it
            // is thrown before the list is stored.
            ArrayList<CCUser> oldInfos = roomContext.getOnLineUsers();
            ArrayList<CCUser> users = ParseUtil.parseOnLineUsers(message, roomContext
                    .getOnLineUsers());
            roomContext.setOnLineUsers(users);
            // 连麦中的老用户已不在线时,需要通知连麦状态
            judgeOldUserMaiStatus(oldInfos);
            for (CCUser user : users) {
                if (user.getLianmaiStatus() == 3) { // 连麦
                    notifyPlaceholder(user); // 回调连麦二次占位图
                    judgeAndNotifyStreamComing(USER_FLAG, null, user, false);
                }
                if (user.getLianmaiStatusPre() == 0 && user
                        .getLianmaiStatus() == 4) { // 老师邀请学生连麦
                    // 学生
                    if (user.getUserId().equals(callback.getInteractBean().getUserId())) {
                        if (callback != null) { // 学生收到邀请
                            callback.onInvite();
                        }
                    }
                }
                if (user.getLianmaiStatusPre() == 4 && user
                        .getLianmaiStatus() == 0) { // 老师取消邀请学生连麦
                    // 学生
                    if (user.getUserId().equals(callback.getInteractBean().getUserId())) {
                        if (callback != null) { // 学生收到取消邀请
                            callback.onCancel();
                        }
                    }
                }
                if (user.getLianmaiStatusPre() == 3 && user
                        .getLianmaiStatus() == 0) { // 下麦
                    if (callback != null) {
                        callback.onUserSpeakEnd(user);
                    }

                    // Unlike onSpeakUsers, a leaving user's stream is kept when CCAtlasClient's
                    // interact bean has presenter stream subscription on and the user has role 0,
                    // the case in which judgeAndNotifyStreamComing announced the stream on
                    // arrival.
                    if (!CCAtlasClient.getInstance().getInteractBean().getPresenter_stream_sub() || user.getUserRole() != 0) {
                        judgeAndNotifyStreamRemoved(USER_FLAG, null, user);
                    }
                }

                if ((user.getUserId().equals(callback.getInteractBean().getUserId())) && (
                        (user.getLianmaiStatus() == 2)
                                || (user.getLianmaiStatus() == 5))
                        && ((user.getLianmaiStatusPre() == 0)
                        || (user.getLianmaiStatusPre() == 1)
                        || (user.getLianmaiStatusPre() == 4))
                        && !user.isUpmai()) { // 上麦
                    callback.onUpMai(user.getLianmaiStatusPre());
                }
                // 自己下麦
                if ((user.getUserId().equals(callback.getInteractBean().getUserId())) && (
                        (user.getLianmaiStatus() == 0))
                        && ((user.getLianmaiStatusPre() != 0) && (
                        (user.getLianmaiStatusPre() == 2)
                                || (user.getLianmaiStatusPre() == 3)))) {
                    callback.onDownMai();
                }
            }
            // Only JSONException is caught here, whereas onSpeakUsers catches every Exception.
            if (callback != null) {
                callback.onUpdateBarLeyStatus(users);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 房间上下文变化后，处理其中的用户数据
     */
    public void onRoomContext(String context) {
        if (PatchProxy.proxy(new Object[]{context}, this, changeQuickRedirect,
                false, 602, new Class[]{String.class}, Void.TYPE)
                .isSupported) {
            return;
        }
        try {
            Tools.log(TAG, "onRoomContext?roomContext=" + context);
            // Read before parsing so judgeOldUserMaiStatus can compare it with the new list; on
            // the first call roomContext is null, the old list is null and that check does
            // nothing.
            ArrayList<CCUser> oldInfos = roomContext != null ? roomContext
                    .getOnLineUsers() : null;
            // The parser receives the previous context and the interact bean, and its result
            // becomes the new roomContext.
            roomContext = ParseUtil.parseRoomContext(context, roomContext, callback.getInteractBean());
            // 连麦中的老用户已不在线时,需要通知连麦状态
            judgeOldUserMaiStatus(oldInfos);
            ArrayList<CCUser> onlineUsers = roomContext.getOnLineUsers();
            for (CCUser user : onlineUsers) {
                // Unlike the speaking handlers, these local-user checks require a role other than
                // 0, treat only status 2 (not 5) as going up, and make no isUpmai test.
                if (user.getUserRole() != 0 && user
                        .getUserId().equals(callback.getInteractBean().getUserId())
                        && (user.getLianmaiStatus() == 2)
                        && (user.getLianmaiStatusPre() == 0
                        || user.getLianmaiStatusPre() == 1
                        || user.getLianmaiStatusPre() == 4)) { // 自己上麦
                    callback.onUpMai(user.getLianmaiStatusPre());
                }

                if (user.getUserRole() != 0 && user
                        .getUserId().equals(callback.getInteractBean().getUserId())
                        && (user.getLianmaiStatus() == 0)
                        && (user.getLianmaiStatusPre() == 3)) { // 自己下麦
                    callback.onDownMai();
                }
                // Every connected user, local or not, is paired with a stream here, which is how
                // streams that arrived before the room context get announced.
                if (user.getLianmaiStatus() == 3) { // 连麦
                    notifyPlaceholder(user); // 回调连麦二次占位图
                    judgeAndNotifyStreamComing(USER_FLAG, null, user, false);
                }
            }
            if (callback != null) {
                callback.onUpdateUserList(roomContext.getOnLineUsers()); // 更新Users
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 与onStreamAdded方法对应，
     * 回调onStreamRemoved(SubscribeRemoteStream subscribeRemoteStream)
     * 通知流断开
     */
    public void onStreamRemoved(RemoteStream remoteStream) {
        if (PatchProxy.proxy(new Object[]{remoteStream}, this, changeQuickRedirect,
                false, 600, new Class[]{RemoteStream.class}, Void.TYPE)
                .isSupported) {
            return;
        }
        // remoteStream must not be null; streams flagged isDuplicate are ignored and leave all
        // four collections unchanged.
        if (remoteStream.isDuplicate()) {
            return;
        }
        judgeAndNotifyStreamRemoved(STREAM_FLAG, remoteStream, null);
    }

    /**
     * 学生拒绝老师的连麦邀请
     */
    public void refuseTeacherInvite(final ResultCallback<Void> resultCallback) {
        if (PatchProxy.proxy(new Object[]{resultCallback}, this, changeQuickRedirect, false, 612,
                new Class[]{ResultCallback.class}, Void.TYPE).isSupported) {
            return;
        }
        Tools.log(TAG, "refuseTeacherInvite");
        if (callback.getInteractBean().getLianmaiMode() == 0) {
            if (resultCallback != null) {
                resultCallback.onFailure(Tools.getString(R.string.cc_barley_not_support));
            }
            return;
        }
        if (callback.getRole() == 0 || callback.getRole() == 4) { // 只有学生才能拒绝邀请
            if (resultCallback != null) {
                resultCallback.onFailure(Tools.getString(R.string.cc_barley_no_permission));
            }
            return;
        }
        if (!callback.isClassStarted()) {
            if (resultCallback != null) {
                resultCallback.onFailure(Tools.getString(R.string.cc_barley_no_start));
            }
            return;
        }
        // Sends the local user's own id through cancelLianMai, the same request the teacher side
        // uses to withdraw an invitation.
        String studentId = callback.getInteractBean().getUserId();
        cancelLianMai(studentId, resultCallback);
    }

    /**
     * 设置连麦模式
     */
    @Deprecated
    public boolean setSpeakMode(final int value, final ResultCallback<Void> resultCallback) {
        Tools.log(TAG, "setSpeakMode?lianmaiMode=" + value);
        // Refused once class has started and for roles other than 0 and 4, each with a false
        // return.
        if (callback.isClassStarted()) {
            if (resultCallback != null) {
                resultCallback.onFailure(Tools.getString(R.string.cc_barley_not_support));
            }
            return false;
        }
        if (callback.getRole() != 0
                && callback.getRole() != 4) {
            if (resultCallback != null) {
                resultCallback.onFailure(Tools.getString(R.string.cc_barley_no_permission));
            }
            return false;
        }
        final String roomId = callback.getInteractBean().getRoom().getRoomId();
        String userId = callback.getInteractBean().getUserId();
        // Maps the mode to the classtype value: 0 sends "2", 1 sends "1", and any other value,
        // negative ones included, sends "3".
        String lianmaiModes = "2";
        if (value == 0) {
            lianmaiModes = "2";
        } else if (value == 1) {
            lianmaiModes = "1";
        } else {
            lianmaiModes = "3";
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("classtype", lianmaiModes);
        params.put("userid", userId);
        params.put("live_roomid", roomId);
        // resultCallback hears how the request ends. Returning true only means the request was
        // issued.
        new RoomSettingRequest(params, new CCRequestCallback<Object>() {

            @Override
            public void onSuccess(Object object) {
                if (resultCallback != null) {
                    resultCallback.onSuccess(null);
                }
            }

            @Override
            public void onFailure(int error, String msg) {
                if (resultCallback != null) {
                    resultCallback.onFailure(msg);
                }
            }
        });
        return true;
    }

    /**
     * 更新在线用户中对应用户的设置
     */
    public void switchSetting(UserSettingResult result) {
        if (PatchProxy.proxy(new Object[]{result}, this, changeQuickRedirect,
                false, 607, new Class[]{UserSettingResult.class}, Void.TYPE).isSupported) {
            return;
        }
        // Replaces the setting object of the first online user with the result's user id; unknown
        // ids and a missing room context change nothing, and no callback fires, so stream entries
        // built earlier keep the allow flags copied at their creation.
        if (roomContext != null && roomContext.getOnLineUsers() != null) {
            for (CCUser info : roomContext.getOnLineUsers()) {
                if (info.getUserId().equals(result.getUserId())) {
                    info.setUserSetting(result.getUserSetting());
                    break;
                }
            }
        }
    }

    /**
     * 非老师、非巡课的自己被踢下麦
     */
    public void onAllowKickOut() {
        if (PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false,
                609, new Class[]{}, Void.TYPE)
                .isSupported) {
            return;
        }
        if (roomContext != null && roomContext.getOnLineUsers() != null) {
            for (CCUser info : roomContext.getOnLineUsers()) {
                // For the local user with a role other than 0 and 4, sends the down request with
                // no result callback, then calls onDownMai at once if the cached status is 3,
                // without waiting for the request.
                if (callback.getInteractBean().getUserId().equals(info
                        .getUserId())) {
                    if (info.getUserRole() != 0 && info
                            .getUserRole() != 4) {
                        handsDown(null);
                        // 回调状态
                        if (info.getLianmaiStatus() == 3) {
                            if (callback != null) {
                                callback.onDownMai();
                            }
                        }
                    }
                }
            }
        }
    }

    public void onKickOut(final String content) {
        if (PatchProxy.proxy(new Object[]{content}, this, changeQuickRedirect, false,
                608, new Class[]{String.class}, void.class).isSupported) {
            return;
        }
        try {
            // Returns when MessageUtil finds no event in content; content is then parsed again as
            // a JSON object.
            String event = MessageUtil.parseEvent(content);
            if (TextUtils.isEmpty(event)) {
                return;
            }
            JSONObject data = new JSONObject(content);
            // A byother value of 1 reports onKickedOutByOther without leaving; a missing or null
            // byother, or any other number, leaves the room first and calls onKickedOut only after
            // leaveRoom succeeds, while a leaveRoom failure is dropped.
            if (!data.isNull("byother") && data.getInt("byother") == 1) {
                if (callback != null) {
                    callback.onKickedOutByOther();
                }
            } else {
                callback.leaveRoom(new CCAtlasCallBack<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        if (callback != null) {
                            callback.onKickedOut();
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) { }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
