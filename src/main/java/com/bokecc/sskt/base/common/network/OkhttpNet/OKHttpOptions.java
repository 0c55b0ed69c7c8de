package com.bokecc.sskt.base.common.network.OkhttpNet;

import java.util.Map;

/**
 * What OKHttpUtil.accessNetwork sends: method 2 is POST (post type 0 JSON, else a form), any
 * other method is GET with the params as the query.
 */
public class OKHttpOptions {
	private final String url;
	private final int method;
	private final int postType;
	private final Map<String, Object> params;

	public OKHttpOptions(String url, int method, int postType, Map<String, Object> params) {
		this.url = url;
		this.method = method;
		this.postType = postType;
		this.params = params;
	}

	public String getUrl() {
		return url;
	}

	public int getMethod() {
		return method;
	}

	public int getPostType() {
		return postType;
	}

	public Map<String, Object> getParams() {
		return params;
	}
}
