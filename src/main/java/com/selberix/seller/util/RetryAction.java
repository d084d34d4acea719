/*
 * Resends a request; LoadingCallback.onNetworkError receives one.
 */
package com.selberix.seller.util;

public interface RetryAction {
	public void retry();
}
