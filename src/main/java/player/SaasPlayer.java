package player;

import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * Player backed by a JniSaasPlayer, which is also given a native listener.
 */
class SaasPlayer extends DefaultPlayer implements ExtendedPlayer {
    private ExtendedPlayer.NativeListener pendingNativeListener = null;
    private ExtendedPlayer.NativeListener nativeListener = new NativeListenerAdapter(this);
    private static class NativeListenerAdapter implements ExtendedPlayer.NativeListener {
        private WeakReference<SaasPlayer> ownerRef;
        NativeListenerAdapter(SaasPlayer owner) { ownerRef = new WeakReference<>(owner); }
    }

    // called from the super constructor, before the field initializers of this class have run
    @Override
    protected com.aliyun.player.nativeclass.NativePlayerBase createNativePlayer(Context context) {
        com.aliyun.player.nativeclass.JniSaasPlayer player =
                new com.aliyun.player.nativeclass.JniSaasPlayer(context);
        // When this is called from the super constructor, nativeListener is still null, so the
        // adapter is made here; otherwise setNativeListener would receive null.
        if (nativeListener == null) {
            nativeListener = new NativeListenerAdapter(this);
        }
        player.setNativeListener(nativeListener);
        return player;
    }

    /**
     * The native player is created inside super, through createNativePlayer.
     */
    public SaasPlayer(Context context, String source) {
        super(context, source);
    }



}
