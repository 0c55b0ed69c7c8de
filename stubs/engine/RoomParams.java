// Stand-in for the TRTC room engine's room params (the SDK is not served here): who enters which room, and how.
package engine;

public class RoomParams {
    public int sdkAppId;
    public String userId;
    public String secretKey;
    public String roomId;
    public String streamId;
    /** 20 anchor (publishes), 21 audience. */
    public int role;
}
