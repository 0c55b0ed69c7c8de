/*
 * Wraps a native player behind the Player2 interface. The constructor asks the subclass for the
 * native player, gives it the source, and then registers one adapter per event kind on it. Each
 * adapter reaches the wrapper only through a weak reference. The trace and event-parameter
 * adapters forward to private dispatch methods, which call whichever caller listener is currently
 * stored. Caller listener setters only replace a field and make no native call, so they can run in
 * any order after construction. Surface and player info calls pass straight through to the native
 * player.
 */
package player;

import android.content.Context;
import android.view.Surface;

import com.aliyun.player.nativeclass.NativePlayerBase;

import java.lang.ref.WeakReference;

import info.TraceEvent;
import info.TraceType;

/**
 * Subclasses supply only the native player, through createNativePlayer; info and surface calls are
 * delegated to that single instance.
 */
public abstract class BasePlayer implements Player2 {
    protected Context context = null;
    /**
     * Holds the initial source only: when a trace event later changes the native player's source,
     * this field keeps its old value.
     */
    protected String source = null;
    /**
     * Assigned once in the constructor and never reassigned; every delegating method dereferences
     * it without a check, so a null from createNativePlayer makes the constructor throw at
     * setSource.
     */
    private NativePlayerBase nativePlayer = null;

    /**
     * Java runs this class's field initializers before the constructor body, so all adapter fields
     * are already non-null when bindNativeListeners runs.
     */
    public BasePlayer(Context context, String source) {
        this.context = context;
        this.source = source;

        // The subclass override runs while the subclass is still under construction, so its own
        // field initializers have not run yet and its fields still hold default values.
        this.nativePlayer = createNativePlayer(context);
        // The source string is handed over exactly as given, with no null or empty check here.
        nativePlayer.setSource(this.source);

        // Each adapter is registered once, here; caller listeners are never given to the native
        // player, so replacing one later needs no native call.
        bindNativeListeners();
    }

    private AudioListener audioListener = null;
    private AudioListener audioAdapter = new BasePlayer.AudioAdapter(this);
    /**
     * Every adapter below follows one pattern: it is built with the wrapper and holds it only
     * through a WeakReference, so it adds no strong reference back; once the wrapper is collected,
     * get() returns null.
     */
    private static class AudioAdapter implements AudioListener {
        private WeakReference<BasePlayer> ownerRef;
        AudioAdapter(BasePlayer owner) { ownerRef = new WeakReference<>(owner); }
    }
    /**
     * Null means no caller listener is set; dispatchTrace still performs its source update in that
     * case.
     */
    private TraceListener traceListener = null;
    private TraceListener traceAdapter = new BasePlayer.TraceAdapter(this);
    private static class TraceAdapter implements TraceListener {
        private WeakReference<BasePlayer> ownerRef;
        TraceAdapter(BasePlayer owner) { ownerRef = new WeakReference<>(owner); }
        /**
         * No thread switch is made, so dispatchTrace and the caller's listener run on the thread
         * that calls onTrace.
         */
        public void onTrace(TraceEvent e) {
            BasePlayer p = ownerRef.get();
            // If the wrapper has been collected, the event is dropped entirely, including the
            // source update in dispatchTrace.
            if (p != null) p.dispatchTrace(e);
        }
    }
    private ErrorListener errorListener = null;
    private ErrorListener errorAdapter = new BasePlayer.ErrorAdapter(this);
    private static class ErrorAdapter implements ErrorListener {
        private WeakReference<BasePlayer> ownerRef;
        ErrorAdapter(BasePlayer owner) { ownerRef = new WeakReference<>(owner); }
    }
    private PlayingListener playingListener = null;
    private PlayingListener playingAdapter = new BasePlayer.PlayingAdapter(this);
    private static class PlayingAdapter implements PlayingListener {
        private WeakReference<BasePlayer> ownerRef;
        PlayingAdapter(BasePlayer owner) { ownerRef = new WeakReference<>(owner); }
    }
    private RenderListener renderListener = null;
    private RenderListener renderAdapter = new BasePlayer.RenderAdapter(this);
    private static class RenderAdapter implements RenderListener {
        private WeakReference<BasePlayer> ownerRef;
        RenderAdapter(BasePlayer owner) { ownerRef = new WeakReference<>(owner); }
    }
    private SubtitleListener subtitleListener = null;
    private SubtitleListener subtitleAdapter = new BasePlayer.SubtitleAdapter(this);
    private static class SubtitleAdapter implements SubtitleListener {
        private WeakReference<BasePlayer> ownerRef;
        SubtitleAdapter(BasePlayer owner) { ownerRef = new WeakReference<>(owner); }
    }
    private StateChangeListener stateChangeListener = null;
    private StateChangeListener stateChangeAdapter = new BasePlayer.StateChangeAdapter(this);
    private static class StateChangeAdapter implements StateChangeListener {
        private WeakReference<BasePlayer> ownerRef;
        StateChangeAdapter(BasePlayer owner) { ownerRef = new WeakReference<>(owner); }
    }
    private SeekListener seekListener = null;
    private SeekListener seekAdapter = new BasePlayer.SeekAdapter(this);
    private static class SeekAdapter implements SeekListener {
        private WeakReference<BasePlayer> ownerRef;
        SeekAdapter(BasePlayer owner) { ownerRef = new WeakReference<>(owner); }
    }
    private PositionListener positionListener = null;
    private PositionListener positionAdapter = new BasePlayer.PositionAdapter(this);
    private static class PositionAdapter implements PositionListener {
        private WeakReference<BasePlayer> ownerRef;
        PositionAdapter(BasePlayer owner) { ownerRef = new WeakReference<>(owner); }
    }
    private InfoListener infoListener = null;
    private InfoListener infoAdapter = new BasePlayer.InfoAdapter(this);
    private static class InfoAdapter implements InfoListener {
        private WeakReference<BasePlayer> ownerRef;
        InfoAdapter(BasePlayer owner) { ownerRef = new WeakReference<>(owner); }
    }
    private LoopListener loopListener = null;
    private LoopListener loopAdapter = new BasePlayer.LoopAdapter(this);
    private static class LoopAdapter implements LoopListener {
        private WeakReference<BasePlayer> ownerRef;
        LoopAdapter(BasePlayer owner) { ownerRef = new WeakReference<>(owner); }
    }
    private BufferingListener bufferingListener = null;
    private BufferingListener bufferingAdapter = new BasePlayer.BufferingAdapter(this);
    private static class BufferingAdapter implements BufferingListener {
        private WeakReference<BasePlayer> ownerRef;
        BufferingAdapter(BasePlayer owner) { ownerRef = new WeakReference<>(owner); }
    }
    private SnapshotListener snapshotListener = null;
    private SnapshotListener snapshotAdapter = new BasePlayer.SnapshotAdapter(this);
    private static class SnapshotAdapter implements SnapshotListener {
        private WeakReference<BasePlayer> ownerRef;
        SnapshotAdapter(BasePlayer owner) { ownerRef = new WeakReference<>(owner); }
    }
    private VideoSizeListener videoSizeListener = null;
    private VideoSizeListener videoSizeAdapter = new BasePlayer.VideoSizeAdapter(this);
    private static class VideoSizeAdapter implements VideoSizeListener {
        private WeakReference<BasePlayer> ownerRef;
        VideoSizeAdapter(BasePlayer owner) { ownerRef = new WeakReference<>(owner); }
    }
    private PreparedListener preparedListener = null;
    private PreparedListener preparedAdapter = new BasePlayer.PreparedAdapter(this);
    private static class PreparedAdapter implements PreparedListener {
        private WeakReference<BasePlayer> ownerRef;
        PreparedAdapter(BasePlayer owner) { ownerRef = new WeakReference<>(owner); }
    }
    private CompletionListener completionListener = null;
    private CompletionListener completionAdapter = new BasePlayer.CompletionAdapter(this);
    private static class CompletionAdapter implements CompletionListener {
        private WeakReference<BasePlayer> ownerRef;
        CompletionAdapter(BasePlayer owner) { ownerRef = new WeakReference<>(owner); }
    }
    /**
     * While this is null, event parameters coming from the native player are dropped in
     * dispatchEventParam.
     */
    private EventParamListener eventParamListener = null;
    private EventParamListener eventParamAdapter = new BasePlayer.EventParamAdapter(this);
    private static class EventParamAdapter implements EventParamListener {
        private WeakReference<BasePlayer> ownerRef;
        EventParamAdapter(BasePlayer owner) { ownerRef = new WeakReference<>(owner); }
        /**
         * The map is passed on by reference, so the caller's listener receives the same instance
         * the native player delivered.
         */
        public void onEventParam(java.util.Map<String,String> param) {
            BasePlayer p = ownerRef.get();
            if (p != null) p.dispatchEventParam(param);
        }
    }
    /**
     * Called only from the constructor, after createNativePlayer and setSource, so each adapter is
     * bound to the native player once per wrapper.
     */
    private void bindNativeListeners() {
        nativePlayer.setPlayingListener(playingAdapter);
        nativePlayer.setAudioListener(audioAdapter);
        nativePlayer.setTraceListener(traceAdapter);
        nativePlayer.setRenderListener(renderAdapter);
        nativePlayer.setSubtitleListener(subtitleAdapter);
        nativePlayer.setPositionListener(positionAdapter);
        nativePlayer.setInfoListener(infoAdapter);
        nativePlayer.setPreparedListener(preparedAdapter);
        nativePlayer.setLoopListener(loopAdapter);
        nativePlayer.setStateChangeListener(stateChangeAdapter);
        nativePlayer.setErrorListener(errorAdapter);
        nativePlayer.setSeekListener(seekAdapter);
        nativePlayer.setSnapshotListener(snapshotAdapter);
        nativePlayer.setBufferingListener(bufferingAdapter);
        nativePlayer.setVideoSizeListener(videoSizeAdapter);
        nativePlayer.setEventParamListener(eventParamAdapter);
    }
    /**
     * Like the other setters here, this only overwrites the field: a later call replaces the
     * earlier listener, and passing null clears it.
     */
    @Override
    public void setPlayingListener(PlayingListener listener) {
        this.playingListener = listener;
    }
    /**
     * Reached only through EventParamAdapter; the listener field is read at event time, so a
     * listener set after construction still receives later events.
     */
    private void dispatchEventParam(java.util.Map<String,String> param) {
        if (eventParamListener != null) eventParamListener.onEventParam(param);
    }
    /**
     * The caller's listener sees the event before the native source changes; if that listener
     * throws, the source update below is skipped.
     */
    private void dispatchTrace(TraceEvent e) {
        if (traceListener != null) traceListener.onTrace(e);
        // a demuxer trace id event updates the native player's source id
        if (TraceType.DemuxerTraceID == e.getType()) {
            // This is the same setSource call the constructor made with the initial source, now
            // made on the live native player with the event message.
            nativePlayer.setSource(e.getMessage());
        }
    }
    @Override
    public com.aliyun.player.nativeclass.PlayerInfo getPlayerInfo() {
        // Returns whatever the native player reports; the wrapper does no caching of its own.
        return nativePlayer.getPlayerInfo();
    }

    @Override
    public void setRenderListener(RenderListener listener) {
        this.renderListener = listener;
    }

    @Override
    public void setStateChangeListener(StateChangeListener listener) {
        this.stateChangeListener = listener;
    }

    @Override
    public void setPositionListener(PositionListener listener) {
        this.positionListener = listener;
    }

    @Override
    public void setSnapshotListener(SnapshotListener listener) {
        this.snapshotListener = listener;
    }

    @Override
    public void setPreparedListener(PreparedListener listener) {
        this.preparedListener = listener;
    }

    @Override
    public void setLoopListener(LoopListener listener) {
        this.loopListener = listener;
    }

    @Override
    public void setVideoSizeListener(VideoSizeListener listener) {
        this.videoSizeListener = listener;
    }

    @Override
    public void setTraceListener(TraceListener listener) {
        this.traceListener = listener;
    }

    @Override
    public void setSubtitleListener(SubtitleListener listener) {
        this.subtitleListener = listener;
    }

    @Override
    public void setAudioListener(AudioListener listener) {
        this.audioListener = listener;
    }

    @Override
    public void setInfoListener(InfoListener listener) {
        this.infoListener = listener;
    }

    @Override
    public void setEventParamListener(EventParamListener listener) {
        this.eventParamListener = listener;
    }

    @Override
    public void setNativeInfo(com.aliyun.player.nativeclass.PlayerInfo info) {
        // Written straight through, so a later getPlayerInfo reads from the same native instance.
        nativePlayer.setPlayerInfo(info);
    }

    /**
     * Called exactly once, from the BasePlayer constructor, before subclass field initializers
     * run; it must return a non-null player because the constructor dereferences it immediately.
     */
    protected abstract com.aliyun.player.nativeclass.NativePlayerBase createNativePlayer(Context context);
    @Override
    public void setSurface(Surface surface) {
        // The wrapper keeps no reference to the surface; it lives only in the native player.
        nativePlayer.setSurface(surface);
    }
}
