package com.bokecc.sskt.base.common.network.OkhttpNet;

/**
 * Told on the main thread how a request of OKHttpUtil ended.
 */
public interface OKHttpStatusListener {
	void onSuccessed(String result);

	void onFailed(int code, String errorMsg);
}
