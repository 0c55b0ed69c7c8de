/*
 * Mutable record of the engine's resolution, client role, current channel and stored uid, shared
 * between the worker and the event hub.
 */
package live.agora;

import io.agora.rtc.video.VideoEncoderConfiguration;

public class EngineState {

    public VideoEncoderConfiguration.VideoDimensions dimensions;
    public int clientRole;
    public String channelName;
    public int uid;

    EngineState() {
    }

    public void clearChannel() {
        channelName = null;
    }
}
