/*
 * Carries the room id, user id, role and audio flag, fixed at construction, plus one credentials
 * object for each platform. Each credentials object stays null until its setter is called. The
 * nested info classes are immutable holders whose fields are all final and set once in their
 * constructors. A live manager reads the info for its own platform, so the other two may remain
 * null.
 */
package com.bokecc.common.stream.bean;

/**
 * What a live manager needs to enter one room: the room, the user and their role, and the
 * credentials of the platform that carries the room (Agora, TRTC or Zego).
 */
public class CCStreamInfo {
    private final String roomId;
    private final String userId;
    private final int role;
    /**
     * True asks for music-grade audio. It is read back through isAudio_quality_music.
     */
    private final boolean audioQualityMusic;
    /**
     * Only the platform in use needs its info set, and the getter of an unset one returns null.
     */
    private AgoraInfo agoraInfo;
    private TrtcInfo trtcInfo;
    private ZegoInfo zegoInfo;

    public CCStreamInfo(String roomId, String userId, int role, boolean audioQualityMusic) {
        this.roomId = roomId;
        this.userId = userId;
        this.role = role;
        this.audioQualityMusic = audioQualityMusic;
    }

    public String getRoomId() { return roomId; }

    public String getUserId() { return userId; }

    public int getRole() { return role; }

    public boolean isAudio_quality_music() { return audioQualityMusic; }

    public AgoraInfo getAgoraInfo() { return agoraInfo; }

    public void setAgoraInfo(AgoraInfo agoraInfo) { this.agoraInfo = agoraInfo; }

    public TrtcInfo getTrtcInfo() { return trtcInfo; }

    public void setTrtcInfo(TrtcInfo trtcInfo) { this.trtcInfo = trtcInfo; }

    public ZegoInfo getZegoInfo() { return zegoInfo; }

    public void setZegoInfo(ZegoInfo zegoInfo) { this.zegoInfo = zegoInfo; }

    /**
     * These are Agora's app id, uid and token, with the CDN publish switch, the RTMP CDN address
     * and the layout flag.
     */
    public static class AgoraInfo {
        private final String agoraAppId;
        private final int agoraUid;
        private final String agoraToken;
        private final int pubCdnSwitch;
        private final String agoRtmpCdn;
        private final boolean updateRtmpLayout;

        public AgoraInfo(String agoraAppId, int agoraUid, String agoraToken, int pubCdnSwitch,
                         String agoRtmpCdn, boolean updateRtmpLayout) {
            this.agoraAppId = agoraAppId;
            this.agoraUid = agoraUid;
            this.agoraToken = agoraToken;
            this.pubCdnSwitch = pubCdnSwitch;
            this.agoRtmpCdn = agoRtmpCdn;
            this.updateRtmpLayout = updateRtmpLayout;
        }

        public String getAgoraAppId() { return agoraAppId; }

        public int getAgoraUid() { return agoraUid; }

        public String getAgoraToken() { return agoraToken; }

        public int getPubCdnSwitch() { return pubCdnSwitch; }

        public String getAgoRtmpCdn() { return agoRtmpCdn; }

        public boolean isUpdateRtmpLayout() { return updateRtmpLayout; }
    }

    /**
     * These are TRTC's app id and secret key, both fixed when the object is made.
     */
    public static class TrtcInfo {
        private final int sdkAppId;
        private final String secretkey;

        public TrtcInfo(int sdkAppId, String secretkey) {
            this.sdkAppId = sdkAppId;
            this.secretkey = secretkey;
        }

        public int getSdkAppId() { return sdkAppId; }

        public String getSecretkey() { return secretkey; }
    }

    /**
     * This is Zego's login token, the local stream id, the app id and the app sign. The types of
     * the app id and sign match the appId and appSign parameters of ZegoSdk.initSdk.
     */
    public static class ZegoInfo {
        private final String zegoToken;
        /** Dash-separated "user-kind-role-x": the Zego manager reads four parts. */
        private final String zegoStreamId;
        private final long zegoAppId;
        /**
         * The array reference is stored as given and returned as is, so later changes the caller
         * makes to the array show through getZegoAppSign.
         */
        private final byte[] zegoAppSign;

        public ZegoInfo(String zegoToken, String zegoStreamId, long zegoAppId, byte[] zegoAppSign) {
            this.zegoToken = zegoToken;
            this.zegoStreamId = zegoStreamId;
            this.zegoAppId = zegoAppId;
            this.zegoAppSign = zegoAppSign;
        }

        public String getZegoToken() { return zegoToken; }

        public String getZegoStreamId() { return zegoStreamId; }

        public long getZegoAppId() { return zegoAppId; }

        public byte[] getZegoAppSign() { return zegoAppSign; }
    }
}
