/*
 * Resends the ApiResponseListener's stored request through ApiClient.executeRequest, so the
 * loading callback sees onLoading again and new listeners handle the result.
 */
package com.selberix.seller.util;

final class RetryResponseAction implements RetryAction {
	final ApiResponseListener responseListener;

	RetryResponseAction(ApiResponseListener l) {
		responseListener = l;
	}

	@Override
	public final void retry() {
		ApiClient.executeRequest(responseListener.method, responseListener.url, responseListener.params, responseListener.callback, responseListener.requestCode, responseListener.loadingCallback);
	}
}
