// Stand-in for the RTC engine's video canvas (the engine SDK is not served here): a view to render one uid
// into (uid 0 is the local camera), its render mode (1 fill, 2 fit) and its mirror mode (0 auto, 1 on, 2 off).
package io.agora.rtc.video;

import android.view.View;

public class VideoCanvas {
    public final View view;
    public final int renderMode;
    public final int uid;
    public int mirrorMode;

    public VideoCanvas(View view, int renderMode, int uid) {
        this(view, renderMode, uid, 0);
    }

    public VideoCanvas(View view, int renderMode, int uid, int mirrorMode) {
        this.view = view;
        this.renderMode = renderMode;
        this.uid = uid;
        this.mirrorMode = mirrorMode;
    }
}
