/*
 * Supplies the live id that prefixes published stream ids when enabled.
 */
package trtc.live;

public interface LiveIdProvider {
    String getLiveid();
}
