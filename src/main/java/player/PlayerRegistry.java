/*
 * Keeps a process-wide list of registry objects in a static field, and defines shared player state
 * codes and empty callback marker interfaces. register appends non-null entries, and nothing here
 * removes them, so they stay reachable for the lifetime of the class.
 */
package player;

import java.util.ArrayList;
import java.util.List;

public abstract class PlayerRegistry  {

    /**
     * This is a plain ArrayList, so concurrent register calls must be serialized by the caller;
     * duplicate registrations are kept.
     */
    private static List<PlayerRegistry> players = new ArrayList<PlayerRegistry>();
    public PlayerRegistry(){

    }

    public static void register(PlayerRegistry register) {
        if (register != null) {
            players.add(register);
        }
    }

    /**
     * Codes run 0 through 8 in declaration order and then jump to 99, so getValue cannot be
     * replaced by ordinal(): PLAYER_ERROR has ordinal 9 but value 99.
     */
    public enum PlayerState {
        //idle状态
        PLAYER_IDLE(0),
        //inited状态
        PLAYER_INITIALZED(1),

        //preparing中
        PLAYER_PREPARINIT(2),
        //preparing中
        PLAYER_PREPARING(3),
        //prepared状态
        PLAYER_PREPARED(4),
        //play状态
        PLAYER_PLAYING(5),
        //paused状态
        PLAYER_PAUSED(6),
        //stopped状态
        PLAYER_STOPPED(7),
        //complete状态
        PLAYER_COMPLETION(8),

        //error状态
        PLAYER_ERROR(99);
        private int mValue;

        PlayerState(int value) {
            mValue = value;
        }

        public int getValue() { return mValue; }
    }

    public interface CompletionCallback   {}
    public interface PreparedCallback   {}
    public interface SeekCallback   {}
    public interface VideoSizeCallback   {}
    public interface PositionCallback {}
    public interface StateChangeCallback {}
    public interface SnapshotCallback {}
    public interface InfoCallback   {}
    public interface LoopCallback   {}
    public interface BufferingCallback   {}
    public interface ErrorCallback   {}
    public interface SubtitleCallback   {}
    public interface RenderCallback   {}
    public interface TraceCallback {}
    public interface AudioCallback {}
    public  interface MetaCallback    {}
    public  interface DrmCallback    {}
    public interface ReadyCallback  {}
    public  interface ExtraCallback    {}
}
