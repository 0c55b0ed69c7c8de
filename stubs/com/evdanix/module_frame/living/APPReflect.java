// Stand-in for the host app's frame module hook that closes a running live room and recording before other media
// plays (the host's live and record modules are not part of this build). It has nothing of its own to close.
package com.evdanix.module_frame.living;

public class APPReflect {
    public static void closeLivingAndRecord() { }
}
