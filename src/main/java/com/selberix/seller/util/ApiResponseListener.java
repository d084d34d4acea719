/*
 * Handles a successful Volley string response. When ApiClient.isSessionValid accepts the body, it
 * goes to the ResponseCallback with its request code; otherwise a Context tag gets a not-logged-in
 * dialog. The fields hold the request's arguments for RetryResponseAction.
 */
package com.selberix.seller.util;

import android.content.Context;

import com.selberix.seller.ui.dialog.NotLoginDialog;

import java.util.Map;

final class ApiResponseListener implements com.android.volley.Response.Listener<String> {
	final String url;
	final ResponseCallback callback;
	final int requestCode;
	final Object tag;
	final LoadingCallback loadingCallback;
	final int method;
	final Map params;

	ApiResponseListener(final String url, final ResponseCallback callback, int requestCode, final Object tag, final LoadingCallback loadingCallback, final int method,
			Map params) {
		this.url = url;
		this.callback = callback;
		this.requestCode = requestCode;
		this.tag = tag;
		this.loadingCallback = loadingCallback;
		this.method = method;
		this.params = params;
	}

	@Override
	final public void onResponse(String response) {
		try {
			Object[] locals = new Object[2];
			locals[0] = url;
			locals[1] = JsonUtils.formatJson(response);
			if (ApiClient.isSessionValid(response)) {
				callback.onResponse(response, requestCode);
			} else if (tag instanceof Context) {
				NotLoginDialog.show((Context) tag);
			}
		} catch (Exception e) {
			// Any exception, including a parse failure or one thrown by callback.onResponse
			// itself, becomes an error callback; with a loading callback it then offers a retry
			// and skips onLoadComplete.
			callback.onErrorResponse(new com.android.volley.VolleyError(e), requestCode);
			if (loadingCallback != null) {
				loadingCallback.onNetworkError(new RetryResponseAction(this));
				return;
			}
		}
		if (loadingCallback != null) {
			loadingCallback.onLoadComplete();
		}
	}
}
