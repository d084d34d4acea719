/*
 * Loading-state hooks for ApiClient: onLoading first, then onLoadComplete or onNetworkError with a
 * RetryAction.
 */
package com.selberix.seller.util;

public interface LoadingCallback {
	public void onLoading();

	public void onNetworkError(RetryAction action);

	public void onLoadComplete();
}
