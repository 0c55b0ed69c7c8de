// Stand-in for the TRTC room engine's listener (the SDK is not served here): the two events the engine reports.
package engine;

import android.os.Bundle;

public interface RoomListener {
    /** result > 0: the room was entered in that many ms; result < 0: the error code. */
    void onEnterRoom(long result);

    void onError(int errCode, String errMsg, Bundle extraInfo);
}
