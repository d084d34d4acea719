package com.selberix.seller.util;

import java.util.Map;

final class ParamsRequest extends com.a.a.a.w {
	final Map params;

	ParamsRequest(int method, String url, com.a.a.x listener, com.a.a.w errorListener, Map params) {
		super(method, url, listener, errorListener);
		this.params = params;
	}

	/**
	 * Returns the map given at construction. GET requests built by ApiClient pass null.
	 */
	@Override
	protected final Map f() {
		return params;
	}
}
