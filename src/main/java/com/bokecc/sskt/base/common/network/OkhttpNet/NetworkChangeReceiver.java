package com.bokecc.sskt.base.common.network.OkhttpNet;

import android.content.Context;
import android.content.Intent;

/**
 * Tells its observers when connectivity changes: whoever must follow the network registers it with
 * a Context for ConnectivityManager.CONNECTIVITY_ACTION.
 */
public class NetworkChangeReceiver extends ObservableBroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		notifyObservers();
	}
}
