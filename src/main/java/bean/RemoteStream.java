package bean;

/**
 * One remote stream as the live managers report it and the classroom client keeps it. The
 * managers and BarleyManager spell some flags differently; each pair below is one field.
 */
public class RemoteStream {
    private String userId;
    private String streamId;
    private String uid;
    /** 0 is the teacher; -1 until a manager reads a role from the stream. */
    private int role = -1;
    private boolean local;
    private boolean allowAudio;
    private boolean allowVideo;
    private boolean screenShare;
    /** An mp4 file played into the room (stream kind "2"). */
    private boolean mp4Stream;
    /** Other media played into the room (stream kind "3"). */
    private boolean mediaStream;
    private boolean auxStream;
    private boolean duplicate;

    public String getUserId() { return userId; }

    public void setUserId(String userId) { this.userId = userId; }

    public String getStreamId() { return streamId; }

    public String getStream() { return streamId; }

    public void setStreamId(String streamId) { this.streamId = streamId; }

    public String getUid() { return uid; }

    public void setUid(String uid) { this.uid = uid; }

    public int getUserRole() { return role; }

    public void setRole(int role) { this.role = role; }

    public boolean isPresenterStream() { return role == 0; }

    public void setLocal(boolean local) { this.local = local; }

    public boolean hasAudio() { return allowAudio; }

    public void setAllowAudio(boolean allowAudio) { this.allowAudio = allowAudio; }

    public boolean hasVideo() { return allowVideo; }

    public void setAllowVideo(boolean allowVideo) { this.allowVideo = allowVideo; }

    public boolean isScreenStream() { return screenShare; }

    public void setScreenShare(boolean screenShare) { this.screenShare = screenShare; }

    public boolean isInterCutVideo() { return mp4Stream; }

    public void setMp4Stream(boolean mp4Stream) { this.mp4Stream = mp4Stream; }

    public boolean isInterCutAudio() { return mediaStream; }

    public void setMediaStream(boolean mediaStream) { this.mediaStream = mediaStream; }

    public void setAuxStream(boolean auxStream) { this.auxStream = auxStream; }

    public boolean isDuplicate() { return duplicate; }

    @Override
    public String toString() {
        return "RemoteStream{streamId=" + streamId + ",userId=" + userId + ",uid=" + uid + ",role=" + role
                + ",local=" + local + ",audio=" + allowAudio + ",video=" + allowVideo + ",screen=" + screenShare
                + ",mp4=" + mp4Stream + ",media=" + mediaStream + ",aux=" + auxStream + "}";
    }
}
