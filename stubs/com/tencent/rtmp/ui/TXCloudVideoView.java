// Stand-in for the TRTC SDK's video view (the SDK is not served here): a FrameLayout the engine would render into,
// either through a SurfaceView it is built on (kept in surfaceView; the caller places that view itself) or through
// a TextureView added with addVideoView. It renders nothing.
package com.tencent.rtmp.ui;

import android.content.Context;
import android.view.SurfaceView;
import android.view.TextureView;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {
    public final SurfaceView surfaceView;
    private TextureView videoView;

    public TXCloudVideoView(Context context) {
        super(context);
        surfaceView = null;
    }

    public TXCloudVideoView(SurfaceView surfaceView) {
        super(surfaceView.getContext());
        this.surfaceView = surfaceView;
    }

    public void addVideoView(TextureView view) {
        videoView = view;
        addView(view);
    }

    public TextureView getVideoView() { return videoView; }
}
