/*
 * Runs the RTC engine on a dedicated looper thread and lets other threads drive it. run() prepares
 * the looper, creates the handler and the engine, then sets ready, which waitUntilReady polls.
 * configEngine2, joinChannel2, setPreview, leaveChannel2 and exit2 check the calling thread. From
 * any other thread they pack their arguments into a Message and return at once; the handler then
 * calls the same method on this thread, so these calls run in the order they were sent. setMirror,
 * setClientRole, stopPreview and the beauty methods act directly on the caller's thread.
 * EngineState is shared with the event hub and holds the role, channel and dimensions last
 * applied.
 */
package live.agora;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.bokecc.common.utils.Tools;

import io.agora.rtc.video.VideoEncoderConfiguration;

import rtc.AudioProfileType;
import rtc.AudioScenarioType;
import rtc.RtcEngineWrapper;

import java.io.File;

public class AgoraWorkerThread extends Thread {

    /**
     * Null until the first configEngine2 runs. setMirror edits and reapplies this same object.
     */
    private VideoEncoderConfiguration encoderConfiguration;
    /**
     * Created inside run(), so posting methods need the thread started and waitUntilReady passed.
     */
    private AgoraWorkerHandler handler;
    private final Context context;
    private final EngineEventHub eventHub;
    private EngineState engineState;
    private RtcEngineWrapper rtcEngine;
    private String appId;
    /**
     * Set once the handler and engine exist, and cleared by exit2.
     */
    private boolean ready;

    /**
     * Encoder mirror flag. configEngine2 and setMirror both map it to mode 1 (on) or 2 (off).
     */
    private boolean mirrorEnabled;

    public AgoraWorkerThread(Context context, String appId) {
        this.context = context;
        this.appId = appId;
        engineState = new EngineState();
        // The stored uid comes from the default shared preferences under that key, or 0 when
        // absent.
        engineState.uid = PreferenceManager.getDefaultSharedPreferences(context).getInt("pOCXx_uid", 0);

        this.eventHub = new EngineEventHub(context, engineState);
    }

    /**
     * Creates the engine once and wires its events to the hub's defaultHandler; later calls return
     * the same engine. An empty app id or a creation failure throws RuntimeException; on the
     * worker thread this happens inside run() before ready is set.
     */
    private RtcEngineWrapper ensureEngine() {
        if (rtcEngine == null) {
            if (TextUtils.isEmpty(appId)) {
                throw new RuntimeException("NEED TO use your App ID, get your own ID at " +
                        "https://dashboard.agora.io/");
            } else {
                try {
                    rtcEngine = RtcEngineWrapper.create(this.context,
                            this.appId, eventHub.defaultHandler);
                } catch (Exception ex) {
                    Tools.logi("WorkerThread", Log.getStackTraceString(ex));
                    throw new RuntimeException("NEED TO check rtc sdk init fatal error\n" +
                            Log.getStackTraceString(ex));
                }
                rtcEngine.enableWebSdkInteroperability(true);
                rtcEngine.enableLocalVideo(true);
                rtcEngine.setChannelProfile(1);
                rtcEngine.enableVideo();
                rtcEngine.setDefaultAudioRoutetoSpeakerphone(true);
                rtcEngine.setEnableSpeakerphone(true);
                // Example: for package app.demo the log goes to <external
                // storage>/app.demo/log/agora-rtc.log.
                rtcEngine.setLogFile(
                        Environment.getExternalStorageDirectory() +
                                File.separator + context.getPackageName() + "/log/agora-rtc.log"
                );

                rtcEngine.enableDualStreamMode(true);
            }
        }
        return rtcEngine;
    }

    /**
     * Synchronized with setMirror, so the mirror flag and the stored configuration are not changed
     * halfway through each other. Off the worker thread it only posts the dimensions.
     */
    public final synchronized void configEngine2(VideoEncoderConfiguration.VideoDimensions cd) {
        if (Thread.currentThread() != this) {
            Tools.logi("WorkerThread", "configEngine() - worker thread asynchronously " + cd);
            Message envelop = new Message();
            envelop.what = AgoraWorkerHandler.ACTION_WORKER_CONFIG_ENGINE;
            envelop.obj = new Object[]{cd};
            handler.sendMessage(envelop);
            return;
        }

        ensureEngine();

        engineState.dimensions = cd;

        // 1920x1080 gets an explicit bitrate of 2000
        if (cd.width == 1920 && cd.height == 1080) {
            encoderConfiguration = new VideoEncoderConfiguration(cd,
                    VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15, 2000,
                    VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE);
        } else {
            encoderConfiguration = new VideoEncoderConfiguration(cd,
                    VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15, 0,
                    VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE);
        }
        // Reapplies the current mirror flag, so a new resolution keeps the mirror state set
        // earlier.
        encoderConfiguration.mirrorMode = !mirrorEnabled ? 2 : 1;

        rtcEngine.setVideoEncoderConfiguration(encoderConfiguration);
        // Volume reports are requested every 200 ms with each new configuration.
        rtcEngine.enableAudioVolumeIndication(200, 3, false);
        Tools.logi("WorkerThread", "configEngine " + engineState.dimensions);
    }

    /**
     * The Bundle key "isMusucHighQuality" must match, spelling included, the key the handler reads
     * back.
     */
    public final void joinChannel2(String channel, String uid, String token, boolean
            isMusicHighQuality) {
        if (Thread.currentThread() != this) {
            Tools.log("WorkerThread", "joinChannel() - worker thread asynchronously " +
                    channel + " " + uid);
            Message envelop = new Message();
            envelop.what = AgoraWorkerHandler.ACTION_WORKER_JOIN_CHANNEL;
            Bundle data = new Bundle();
            data.putString("channel", channel);
            data.putString("uid", uid);
            data.putString("token", token);
            data.putBoolean("isMusucHighQuality", isMusicHighQuality);
            envelop.setData(data);
            handler.sendMessage(envelop);
            return;
        }

        ensureEngine();
        // Any earlier mute-all on remote audio or video is undone before joining.
        rtcEngine.muteAllRemoteAudioStreams(false);
        rtcEngine.muteAllRemoteVideoStreams(false);
        if (isMusicHighQuality) {
            rtcEngine.setAudioProfile(AudioProfileType.getValue(AudioProfileType.MUSIC_HIGH_QUALITY),
                    AudioScenarioType.getValue(AudioScenarioType.GAME_STREAMING));
        } else {
            rtcEngine.setAudioProfile(AudioProfileType.getValue(AudioProfileType.DEFAULT),
                    AudioScenarioType.getValue(AudioScenarioType.GAME_STREAMING));
        }
        // The uid string is parsed back to an int here; a non-numeric uid throws on the worker
        // thread. The channel is recorded after the call, and leaveChannel2 and destroy read it
        // later.
        rtcEngine.joinChannel(token, channel, "OpenLive", Integer.valueOf(uid));
        engineState.channelName = channel;
        // Applies beauty only when role is 1 and beauty is enabled. The role must therefore be
        // set before the join.
        enableBeauty();
        Tools.log("WorkerThread", "joinChannel " + channel);
    }

    /**
     * Only start decides the outcome: view and uid are logged or queued but not used, so the
     * canvas must already be set up. The mask prints the uid as unsigned.
     */
    public final void setPreview(boolean start, View view, int uid) {
        if (Thread.currentThread() != this) {
            Tools.logi("WorkerThread", "preview() - worker thread asynchronously " +
                    start + " " + view + " " + (uid & 0xFFFFFFFFL));
            Message envelop = new Message();
            envelop.what = AgoraWorkerHandler.ACTION_WORKER_PREVIEW;
            envelop.obj = new Object[]{start, view, uid};
            handler.sendMessage(envelop);
            return;
        }
        ensureEngine();
        if (start) {
            rtcEngine.startPreview();

        } else {
            rtcEngine.stopPreview();
        }
    }


    /**
     * Not queued, so it runs on the caller's thread, holding the lock configEngine2 holds on the
     * worker. Before configEngine2 has run, only the flag is stored. Afterwards the stored
     * configuration is updated and applied at once.
     */
    public synchronized void setMirror(boolean mirror) {
        mirrorEnabled = mirror;
        if (encoderConfiguration != null) {
            encoderConfiguration.mirrorMode = mirrorEnabled ? 1 : 2;
            rtcEngine.setVideoEncoderConfiguration(encoderConfiguration);
        }
    }

    /**
     * Quitting the looper ends run(). Releasing the handler makes it drop any message still queued
     * or sent later.
     */
    public final void exit2() {
        if (Thread.currentThread() != this) {
            Tools.logi("WorkerThread", "exit() - exit app thread asynchronously");
            handler.sendEmptyMessage(AgoraWorkerHandler.ACTION_WORKER_EXIT);
            return;
        }
        ready = false;
        Tools.log("WorkerThread", "exit() > start");

        Looper.myLooper().quit();
        handler.release();
        Tools.log("WorkerThread", "exit() > end");
    }


    /**
     * Beauty is switched off on every leave, even without an engine, so disableBeauty needs the
     * engine to exist.
     */
    public final void leaveChannel2(String channel) {
        if (Thread.currentThread() != this) {
            Tools.logi("WorkerThread", "leaveChannel() - worker thread asynchronously " +
                    channel);
            Message envelop = new Message();
            envelop.what = AgoraWorkerHandler.ACTION_WORKER_LEAVE_CHANNEL;
            envelop.obj = channel;

            handler.sendMessage(envelop);
            return;
        }

        if (rtcEngine != null) {
            rtcEngine.leaveChannel();
        }

        disableBeauty();
        // The role is captured only for the log line; clearChannel resets the channel name and
        // keeps the role.
        int role = engineState.clientRole;
        engineState.clearChannel();
        Tools.logi("WorkerThread", "leaveChannel " + channel + " " +
                role);

    }

    /**
     * Not queued, so it needs the engine to exist, i.e. after waitUntilReady(). The stored value
     * is the role that enableBeauty checks for 1.
     */
    public void setClientRole(int role) {
        engineState.clientRole = role;
        rtcEngine.setClientRole(role);
    }


    /**
     * Runs on the caller's thread and creates the engine if it does not exist yet.
     */
    public final void stopPreview() {
        ensureEngine();
        rtcEngine.stopPreview();
    }


    public final void disableBeauty() {
        rtcEngine.setBeautyEffectOptions(false, AgoraConfig.beautyOptions);
    }

    /**
     * With role 2 or the flag off this does nothing, so beauty is left as it was.
     */
    public final void enableBeauty() {
        if (engineState.clientRole == 1
                && AgoraConfig.beautyEnabled) {
            rtcEngine.setBeautyEffectOptions(true, AgoraConfig.beautyOptions);
        }
    }

    public EngineEventHub getEventHub() {
        return eventHub;
    }

    public final EngineState getEngineState() {
        return engineState;
    }



    @Override
    public void run() {
        Tools.log("WorkerThread", "start to run");
        Looper.prepare();
        handler = new AgoraWorkerHandler(this);
        ensureEngine();
        ready = true;
        Looper.loop();
    }

    public RtcEngineWrapper getRtcEngine() {
        return rtcEngine;
    }

    /**
     * Polls every 20 ms and logs each round. An interrupt is printed and the wait continues.
     */
    public final void waitUntilReady() {
        while (!ready) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Tools.log("WorkerThread", "wait for " +
                    AgoraWorkerThread.class.getSimpleName());
        }
    }

    /**
     * Built on the worker thread after Looper.prepare(), so it delivers messages on that thread's
     * looper. It keeps the worker until release().
     */
    private static final class AgoraWorkerHandler extends Handler {
        AgoraWorkerHandler(AgoraWorkerThread thread) {
            this.worker = thread;
        }

        public void release() {
            worker = null;
        }

        private AgoraWorkerThread worker;

        /**
         * Codes: join 0x2010, leave 0x2011, config 0x2012, preview 0x2014, exit 0x1010.
         */
        private static final int ACTION_WORKER_JOIN_CHANNEL = 0X2010;
        private static final int ACTION_WORKER_LEAVE_CHANNEL = ACTION_WORKER_JOIN_CHANNEL +
                1;
        private static final int ACTION_WORKER_CONFIG_ENGINE = ACTION_WORKER_JOIN_CHANNEL +
                2;
        private static final int ACTION_WORKER_PREVIEW = ACTION_WORKER_JOIN_CHANNEL + 4;
        private static final int ACTION_WORKER_EXIT = 0X1010;

        @Override
        public void handleMessage(Message msg) {

            // After exit2 has released the handler, any queued work is dropped here.
            if (this.worker == null) {
                return;
            }

            Tools.log("WorkerThread", "handler is already released! " + msg.what);

            // Each case calls the public method again; on this thread it takes the direct branch
            // instead of posting.
            switch (msg.what) {
                case ACTION_WORKER_JOIN_CHANNEL:
                    Bundle bundle = msg.getData();
                    String channel = bundle.getString("channel");
                    String uid = bundle.getString("uid");
                    String token = bundle.getString("token");
                    boolean isMusucHighQuality = bundle.getBoolean("isMusucHighQuality");

                    worker.joinChannel2(channel, uid, token, isMusucHighQuality);
                    break;

                case ACTION_WORKER_LEAVE_CHANNEL:
                    String channelName = (String) msg.obj;
                    worker.leaveChannel2(channelName);
                    break;
                case ACTION_WORKER_CONFIG_ENGINE:
                    Object[] data = (Object[]) msg.obj;
                    worker.configEngine2((VideoEncoderConfiguration.VideoDimensions) data[0]);
                    break;
                case ACTION_WORKER_PREVIEW:
                    Object[] data2 = (Object[]) msg.obj;
                    // The Boolean and Integer boxed by setPreview are unboxed back here.
                    worker.setPreview((boolean) data2[0], (View) data2[1], (int)
                            data2[2]);
                    break;
                case ACTION_WORKER_EXIT:
                    worker.exit2();
                    break;
            }
        }
    }

}
