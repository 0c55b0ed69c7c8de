/*
 * Keeps one shared player and a single controller that play one URL at a time, passing loading,
 * progress, completion and error events to the listeners from the latest startPlayback call.
 * startPlayback either resumes the current URL or stops the old one and prepares the new one, then
 * attaches the analytics listener. That listener's first ready report starts a 500 ms RxJava
 * timer, which publishes progress on the main thread. Progress is measured in thousandths of the
 * duration, and seekToProgress uses the same scale. stop, release and pause during loading clear
 * currentUrl, so the next start prepares the URL again.
 */
package com.evdanix.qbank.utils;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.evdanix.module_frame.living.APPReflect;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class PlaybackController {
    private static PlaybackController instance;
    private LoadingListener loadingListener;
    private ErrorListener errorListener;
    private ProgressListener progressListener;
    private CompletionListener completionListener;
    /**
     * True from preparing a new url until its first ready report; a repeat startPlayback for that
     * url meanwhile only swaps the listeners.
     */
    private boolean loading;
    private Disposable progressDisposable;

    /**
     * -1 means no ready report since the last start, stop or pause; otherwise it holds the last
     * state seen while playWhenReady was true.
     */
    private int lastVideoState=-1;

    /**
     * Static, and rebuilt by getInstance whenever it is null, for example after release.
     */
    private static SimpleExoPlayer player;

    private DefaultDataSourceFactory dataSourceFactory;
    /**
     * Set to "" by stop, release and pause during loading, so the next startPlayback with any
     * non-empty url is treated as a new url.
     */
    private String currentUrl;

    /**
     * 播放器状态监听事件
     */
    private AnalyticsListener analyticsListener = new AnalyticsListener() {
        @Override
        public void onPlayerError(EventTime eventTime, ExoPlaybackException error) {
            if (errorListener!=null){
                // The IOException argument is always null here; the failure is carried only by the
                // ExoPlaybackException.
                errorListener.onError(player,null,error);
            }
        }

        @Override
        public void onPlayerStateChanged(EventTime eventTime, boolean playWhenReady, int playbackState) {
            // STATE_READY is handled only when lastVideoState is -1, meaning the first ready report
            // after a start, stop or pause. Repeated ready reports therefore do not restart the
            // timer or signal loading again.
            if (playWhenReady){
                // 3: 准备就绪
                if (playbackState==Player.STATE_READY&&lastVideoState==-1){
                    Log.e("onPlayerStateChanged","onPlayerStateChanged-----"+playbackState);
                    loading=false;
                    setPlayWhenReady();
                    if (loadingListener!=null){
                        loadingListener.onLoading(player,loading);
                    }
                    startTimer();
                }

                // 4: 播放结束
                if (playbackState==Player.STATE_ENDED){
                    if (progressDisposable!=null)progressDisposable.dispose();
                    if (progressListener!=null){
                        // Reports full progress (1000) with the length in whole seconds, e.g. a
                        // duration of 65432 ms gives 65, then resets the listener to 0,0 before
                        // stopping.
                        progressListener.onProgress(1000,Long.valueOf(player.getDuration()/1000).intValue());
                        progressListener.onProgress(0,0);
                    }
                    stop();
                }
                lastVideoState=playbackState;
            }else {
                // Any report with playWhenReady false, including one caused by pause itself,
                // resets lastVideoState, so the next ready report starts the timer again.
                pause();
                lastVideoState=-1;
            }
            Log.e("onPlayerStateChanged","lastVideoState---"+lastVideoState);
        }
    };
    private PlaybackController() {
    }

    public static PlaybackController getInstance() {
        if (instance == null) {
            instance = new PlaybackController();
        }
        if (player==null){
            // If building throws, the stack trace is printed and the instance is returned with
            // player still null.
            try {
                player = new SimpleExoPlayer.Builder(AppContextHolder.getContext()).build();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return instance;
    }

    /**
     * 准备播放
     */
    public void prepareUrl(String url){
        currentUrl=url;
        MediaItem mediaSource = MediaItem.fromUri(Uri.parse(url));
        player.setMediaItem(mediaSource);
        player.prepare();
        setPlayWhenReady();
    }

    /**
     * 设置准备好后自动播放
     */
    private void setPlayWhenReady() {
        try {
            if (player!=null){
                player.setPlayWhenReady(true);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始播放
     * @param url 播放地址
     * @param progressListener 播放进度监听
     * @param loadingListener 缓冲监听
     * @param completionListener 播放完成监听
     * @param errorListener 播放错误监听
     */
    public void startPlayback(String url, ProgressListener progressListener, LoadingListener loadingListener, CompletionListener completionListener, ErrorListener errorListener) {
        // Called before any check, so it runs even when url is empty and the method returns early.
        APPReflect.closeLivingAndRecord();
        // The factory is built once, on the first call, and kept for later calls.
        if (dataSourceFactory==null){
            dataSourceFactory = new DefaultDataSourceFactory(
                    AppContextHolder.getContext(),
                    Util.getUserAgent(AppContextHolder.getContext(),
                            AppContextHolder.getContext().getPackageName()));
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // On a url switch, playback is stopped, which notifies the previous caller's
        // completionListener, before the new listeners replace it.
        if (!url.equals(currentUrl)){
            stop();
        }
        this.progressListener = progressListener;
        this.loadingListener = loadingListener;
        this.completionListener = completionListener;
        this.errorListener=errorListener;
        // Same url still loading: the new listeners are kept and nothing else happens.
        if (loading&&url.equals(currentUrl)){
            return;
        }
        loading=false;
        // Same url already prepared: playback is switched back on and loading false is reported.
        if (url.equals(currentUrl)){
            setPlayWhenReady();
            if (this.loadingListener!=null)this.loadingListener.onLoading(player,loading);
        }else {
            loading=true;
            if (this.loadingListener!=null)this.loadingListener.onLoading(player,true);
            prepareUrl(url);
            // The stop on the url switch removed this listener, so it is attached again for each
            // newly prepared url.
            player.addAnalyticsListener(analyticsListener);
            player.addListener(new Player.EventListener() {
                @Override
                public void onPlayerError(ExoPlaybackException error) {

                }

                @Override
                public void m(int reason) {

                }
            });
        }
    }

    /**
     * 释放播放器
     */
    public void release() {
        // After this, getInstance must be called before startPlayback, because prepareUrl uses
        // player without a null check.
        try {
            if (player!=null){
                player.stop();
                player.release();
                player=null;
            }
            loading=false;
            currentUrl="";
            if (progressDisposable!=null)progressDisposable.dispose();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public boolean isCurrentUrl(String url) {
        return !TextUtils.isEmpty(url)&&url.equals(currentUrl);
    }

    /**
     * Unlike isCurrentUrl, this also requires a player in STATE_READY.
     */
    public boolean isPlayingUrl(String url) {
        return !TextUtils.isEmpty(url)&&url.equals(currentUrl)&&player!=null&&player.getPlayWhenReady()&&player.getPlaybackState()==Player.STATE_READY;
    }

    public void pause() {
        try {
            if (player!=null&&isPlaying()){
                player.setPlayWhenReady(false);
                if (progressDisposable!=null)progressDisposable.dispose();
            }
            // Pausing while a url is still loading forgets currentUrl, so the next startPlayback
            // prepares it again instead of resuming.
            if (loading&&player!=null){
                loading = false;
                currentUrl="";
                if (progressDisposable!=null)progressDisposable.dispose();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public boolean isPlaying() {
        return player!=null&&player.getPlayWhenReady()&&player.getPlaybackState()==Player.STATE_READY;
    }

    public void seekToProgress(int progress) {
        try {
            if (player!=null&&isPlaying()){
                // Multiplies before dividing, in long arithmetic, to keep precision; e.g. duration
                // 200000 ms and progress 250 give a seek to 50000 ms.
                progress=Long.valueOf(player.getDuration()*progress/1000).intValue();
                player.seekTo(progress);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始进度计时
     */
    private void startTimer() {
        // Only one timer runs at a time; a live one is reused.
        if (progressDisposable==null||progressDisposable.isDisposed()){
            progressDisposable = Observable.interval(500, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(@NonNull Long aLong) throws Exception {
                            // Ticks while paused or buffering publish nothing, but the timer keeps
                            // running until it is disposed.
                            if (player != null && isPlaying()) {
                                publishProgress();
                            }
                        }
                    });
        }
    }

    /**
     * 推送播放进度
     */
    private void publishProgress() {
        int current = Long.valueOf(player.getCurrentPosition()).intValue();
        int duration = Long.valueOf(player.getDuration()).intValue();
        // A non-positive duration, as when the length is not yet known, publishes nothing, which
        // also avoids dividing by zero.
        if (duration>0){
            // E.g. current 30000 ms of 120000 ms gives progress 250 and 30 seconds.
            int progress = (int) (current * 1000L / duration);
            if (progressListener!=null){
                progressListener.onProgress(progress, (current / 1000));
            }
        }
    }



    /**
     * 停止播放
     */
    public void stop() {
        try {
            if (player!=null){
                player.stop();
                loading = false;
                currentUrl="";
                lastVideoState=-1;
                player.removeAnalyticsListener(analyticsListener);
                // Fires on every stop with a live player, including url switches and the natural
                // end of playback.
                if (completionListener!=null)completionListener.onCompletion(player);
                if (progressDisposable!=null)progressDisposable.dispose();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public interface LoadingListener {
        void onLoading(SimpleExoPlayer player, boolean loading);
    }

    public interface CompletionListener {
        void onCompletion(SimpleExoPlayer player);
    }

    public interface ErrorListener {
        void onError(SimpleExoPlayer player, IOException e, ExoPlaybackException error);
    }

    public interface ProgressListener {
        /**
         * progress is in thousandths of the duration; progresSecond is the position in whole
         * seconds.
         */
        void onProgress(int progress, int progresSecond);
    }

}
