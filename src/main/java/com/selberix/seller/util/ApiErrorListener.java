/*
 * Handles a failed Volley request: it shows a message picked by the error's class through
 * DialogUtils.showToast, updates the LoadingCallback, then passes the error and request code to
 * the ResponseCallback. Its fields keep every argument of the original request so RetryErrorAction
 * can send it again.
 */
package com.selberix.seller.util;

import java.util.Map;

final class ApiErrorListener implements com.android.volley.Response.ErrorListener {
	final LoadingCallback loadingCallback;
	final int method;
	final String url;
	final Map params;
	final ResponseCallback callback;
	final int requestCode;

	ApiErrorListener(LoadingCallback loadingCallback, int method, String url, Map params, ResponseCallback callback, int requestCode) {
		this.loadingCallback = loadingCallback;
		this.method = method;
		this.url = url;
		this.params = params;
		this.callback = callback;
		this.requestCode = requestCode;
	}

	@Override
	public final void onErrorResponse(com.android.volley.VolleyError error) {
		// Only the first three error types offer a retry. Any other error shows its message, offers
		// no retry and ends the loading.
		boolean showDialog = true;
		if (error instanceof com.android.volley.NetworkError) {
			DialogUtils.showToast("网络君似乎找不到了~\r\n[请检查您的网络是否正常]");
		} else if (error instanceof com.android.volley.TimeoutError) {
			DialogUtils.showToast("网络君似乎状态不好~\r\n[连接超时, 可能是您的网络不太稳定]");
		} else if (error instanceof com.android.volley.ServerError) {
			DialogUtils.showToast("服务器君忙醉了~\r\n[服务器繁忙, 请稍后再试]");
		} else {
			DialogUtils.showToast("抓到逃亡的臭虫(bug)一只...\r\n[您可以向我们客服反馈:" + error.getMessage() + "]");
			showDialog = false;
		}
		if (showDialog && loadingCallback != null) {
			loadingCallback.onNetworkError(new RetryErrorAction(this));
		} else if (loadingCallback != null) {
			loadingCallback.onLoadComplete();
		}
		// Runs on every branch once the loading state is settled; the callback comes from the tag
		// cast in ApiClient and must not be null.
		callback.onErrorResponse(error, requestCode);
	}
}
