/*
 * Wraps a request body so the listener hears how far its upload is.
 */
package com.bokecc.sskt.base.common.network.OkhttpNet;

import okhttp3.RequestBody;

public class BodyFactory {
	public static RequestBody getBodyWithProgress(RequestBody body, ProgressListener listener) {
		return new ProgressRequestBody(body, listener);
	}
}
