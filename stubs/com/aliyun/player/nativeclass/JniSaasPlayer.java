// Stand-in for the vendor player SDK's JNI SaaS player (not served, native code): a NativePlayerBase
// that also keeps the native listener it is given.
package com.aliyun.player.nativeclass;

import android.content.Context;

public class JniSaasPlayer extends NativePlayerBase {
    private player.ExtendedPlayer.NativeListener nativeListener;

    public JniSaasPlayer(Context context) { }

    public void setNativeListener(player.ExtendedPlayer.NativeListener listener) { nativeListener = listener; }

    public player.ExtendedPlayer.NativeListener getNativeListener() { return nativeListener; }
}
