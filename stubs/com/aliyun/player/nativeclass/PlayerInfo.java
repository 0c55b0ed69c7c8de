// Stand-in for the vendor player SDK's player-info type (not served): an opaque value the player passes through.
package com.aliyun.player.nativeclass;

public class PlayerInfo {
}
