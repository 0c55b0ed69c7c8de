/*
 * A concrete BasePlayer whose factory throws, so only subclasses that override createNativePlayer
 * can be constructed.
 */
package player;

import android.content.Context;

public class DefaultPlayer extends BasePlayer {
    public DefaultPlayer(Context context, String source) {
        super(context, source);
    }

    @Override
    protected com.aliyun.player.nativeclass.NativePlayerBase createNativePlayer(Context context) {
        throw new AbstractMethodError();
    }
}
