package app.live;

import android.content.Context;

import com.zego.zegoliveroom.ZegoLiveRoom;
import com.zego.zegoliveroom.callback.IZegoInitSDKCompletionCallback;
import com.zego.zegoliveroom.callback.IZegoLiveEventCallback;
import com.zego.zegoliveroom.callback.IZegoLoginCompletionCallback;
import com.zego.zegoliveroom.callback.IZegoRoomCallback;

import java.util.HashMap;

/**
 * The app's one live-room engine: its context, initialisation, room login and logout, and the room
 * and live-event callbacks. The controllers act on the engine it holds.
 */
public class ZegoSdk {
    private static ZegoSdk instance;

    private ZegoLiveRoom liveRoom;
    private boolean initialized;

    public static synchronized ZegoSdk getInstance() {
        if (instance == null) {
            instance = new ZegoSdk();
        }
        return instance;
    }

    /** The engine, made when first asked for and again after release. */
    public synchronized ZegoLiveRoom getLiveRoom() {
        if (liveRoom == null) {
            liveRoom = new ZegoLiveRoom();
        }
        return liveRoom;
    }

    public void setSdkContext(String userId, String logPath, String soFullPath, long logSize, Context context) {
        ZegoLiveRoom.setSDKContext(context, logPath, soFullPath, logSize);
        getLiveRoom().setUser(userId, userId);
    }

    /** isInitialized turns true when the SDK reports success to the callback. */
    public boolean initSdk(long appId, byte[] appSign, boolean testEnv, final IZegoInitSDKCompletionCallback callback) {
        ZegoLiveRoom.setTestEnv(testEnv);
        initialized = false;
        return getLiveRoom().initSDK(appId, appSign, new IZegoInitSDKCompletionCallback() {
            @Override
            public void onInitSDK(int errorCode) {
                initialized = errorCode == 0;
                callback.onInitSDK(errorCode);
            }
        });
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean loginRoom(String token, String roomId, int role, IZegoLoginCompletionCallback callback) {
        getLiveRoom().setCustomToken(token);
        return getLiveRoom().loginRoom(roomId, role, callback);
    }

    public void setRoomCallback(IZegoRoomCallback callback) {
        getLiveRoom().setZegoRoomCallback(callback);
    }

    public void setLiveEventListener(final LiveEventListener listener) {
        getLiveRoom().setZegoLiveEventCallback(new IZegoLiveEventCallback() {
            @Override
            public void onLiveEvent(int event, HashMap<String, String> info) {
                listener.onLiveEvent(event, info);
            }
        });
    }

    public void logoutRoom() {
        getLiveRoom().logoutRoom();
    }

    public void stopAllPlaying() {
        ZegoPlayerController.getInstance().stopAllPlaying();
    }

    public void unInitSdk() {
        getLiveRoom().unInitSDK();
        initialized = false;
    }

    /** Drops the engine; the next getLiveRoom makes a new one. */
    public synchronized void release() {
        liveRoom = null;
        initialized = false;
    }
}
