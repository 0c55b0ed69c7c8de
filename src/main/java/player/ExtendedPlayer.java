/*
 * Extends Player2 with a method-less marker interface for native-side listeners.
 */
package player;

public interface ExtendedPlayer extends Player2 {
    interface NativeListener {}
}
