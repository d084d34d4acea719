/*
 * Volley StringRequest that supplies the constructor's map as its form parameters; ApiClient
 * passes null for GET, whose parameters already sit in the URL.
 */
package com.selberix.seller.util;

import java.util.Map;

final class ParamsRequest extends com.android.volley.toolbox.StringRequest {
	final Map params;

	ParamsRequest(int method, String url, com.android.volley.Response.Listener<String> listener, com.android.volley.Response.ErrorListener errorListener, Map params) {
		super(method, url, listener, errorListener);
		this.params = params;
	}

	@Override
	protected final Map<String, String> getParams() {
		return params;
	}
}
