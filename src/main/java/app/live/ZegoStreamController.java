package app.live;

import android.view.View;

import com.zego.zegoliveroom.ZegoLiveRoom;
import com.zego.zegoliveroom.callback.IZegoLivePublisherCallback;

/**
 * The local camera preview and what this user publishes: the main stream on channel 0 and an aux
 * stream (a media file played into the room) on its own channel.
 */
public class ZegoStreamController {
    private static final int MAIN_CHANNEL = 0;
    private static ZegoStreamController instance;

    private int auxChannel = 1;

    public static synchronized ZegoStreamController getInstance() {
        if (instance == null) {
            instance = new ZegoStreamController();
        }
        return instance;
    }

    private static ZegoLiveRoom liveRoom() {
        return ZegoSdk.getInstance().getLiveRoom();
    }

    public void startPreview(View view) {
        liveRoom().setPreviewView(view);
        liveRoom().startPreview();
    }

    public void stopPreview() {
        liveRoom().stopPreview();
    }

    public void setPublisherCallback(IZegoLivePublisherCallback callback) {
        liveRoom().setZegoLivePublisherCallback(callback);
    }

    /** The state follows on the publisher callback. */
    public boolean startPublishing(String streamId, String title, int flag, String extraInfo) {
        return liveRoom().startPublishing(streamId, title, flag, extraInfo, MAIN_CHANNEL);
    }

    public void stopPublishing() {
        liveRoom().stopPublishing(MAIN_CHANNEL);
    }

    public void startAuxPublishing(String streamId, String title, int flag, String extraInfo, int channel) {
        auxChannel = channel;
        liveRoom().startPublishing(streamId, title, flag, extraInfo, channel);
    }

    public void stopAuxPublishing() {
        liveRoom().stopPublishing(auxChannel);
    }

    int getAuxChannel() {
        return auxChannel;
    }
}
