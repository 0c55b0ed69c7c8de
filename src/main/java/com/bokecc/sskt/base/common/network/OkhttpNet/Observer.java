package com.bokecc.sskt.base.common.network.OkhttpNet;

/**
 * Registered with an ObservableBroadcastReceiver, which calls update() when its broadcast comes.
 */
public interface Observer {
	void update();
}
