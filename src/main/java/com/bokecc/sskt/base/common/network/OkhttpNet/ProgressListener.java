package com.bokecc.sskt.base.common.network.OkhttpNet;

/**
 * Told by ProgressRequestBody, on the thread that writes the body, how far an upload is.
 */
public interface ProgressListener {
	void onProgressStart(long total);

	void onProgressChanged(long sent, long total);

	void onProgressFinish();
}
