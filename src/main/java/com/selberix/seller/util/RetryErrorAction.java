/*
 * Resends the ApiErrorListener's stored request through ApiClient.executeRequest, which calls
 * onLoading again and creates fresh listeners.
 */
package com.selberix.seller.util;

final class RetryErrorAction implements RetryAction {
	final ApiErrorListener errorListener;

	RetryErrorAction(ApiErrorListener l) {
		errorListener = l;
	}

	@Override
	public final void retry() {
		ApiClient.executeRequest(errorListener.method, errorListener.url, errorListener.params, errorListener.callback, errorListener.requestCode, errorListener.loadingCallback);
	}
}
