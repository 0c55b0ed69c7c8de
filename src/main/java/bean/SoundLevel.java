package bean;

/**
 * Sound level of one user's stream; an empty user id is the local capture.
 */
public class SoundLevel {
    private String userId;
    private float soundLevel;

    public String getUserId() { return userId; }

    public void setUserId(String userId) { this.userId = userId; }

    public float getSoundLevel() { return soundLevel; }

    public void setSoundLevel(float soundLevel) { this.soundLevel = soundLevel; }
}
