/*
 * Sends HTTP requests through one shared Volley queue and routes each outcome back to the caller.
 * Every post and get variant ends in executeRequest. It pairs the caller's tag, cast to
 * ResponseCallback, with an ApiResponseListener and an ApiErrorListener, which keep the request's
 * arguments for a later RetryAction. Response bodies must pass isSessionValid before they reach
 * the callback.
 */
package com.selberix.seller.util;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selberix.seller.BaseApplication;
import com.selberix.seller.model.EventMessage;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * HTTP客户端
 * 
 */
public final class ApiClient {
	private static final String TAG = ApiClient.class.getName();

	/** 超时时间 */
	private static final int TIMEOUT_IN_MILLIONS = 20000;

	/**
	 * Synchronized so that concurrent first calls still create only one queue.
	 */
	public static synchronized com.android.volley.RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(BaseApplication.getInstance());
		}
		return requestQueue;
	}

	private static com.android.volley.RequestQueue requestQueue;

	/**
	 * The tag must implement ResponseCallback or the cast throws; if it is also a Context, the
	 * response listener shows the login dialog there.
	 */
	protected static void executeRequest(int method, String url, Map params, Object tag, int requestCode, LoadingCallback loadingCallback) {
		ResponseCallback responseCallback = (ResponseCallback) tag;
		
		ParamsRequest req = new ParamsRequest(method, url, 
				new ApiResponseListener(url, responseCallback, requestCode, tag, loadingCallback, method, params), 
				new ApiErrorListener(loadingCallback, method, url, params, responseCallback, requestCode), params);
		// 设置超时与重试策略
		req.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(TIMEOUT_IN_MILLIONS, 3, 1f));
		// Called before queuing, so onLoading comes before whatever completion or error call the
		// listeners make.
		if (loadingCallback != null) {
			loadingCallback.onLoading();
		}
		// Tagging by URL lets the queue's cancelAll(tag) drop the pending requests to one address.
		req.setTag(TextUtils.isEmpty(url) ? TAG : url);
		getRequestQueue().add(req);
	}

	public static void post(String url, Map params, int requestCode, Object tag) {
		postWithCallback(url, params, requestCode, tag, null);
	}

	public static void postWithCallback(String url, Map params, int requestCode, Object tag, LoadingCallback loadingCallback) {
		executeRequest(com.android.volley.Request.Method.POST, url, params, tag, requestCode, loadingCallback);
	}

	public static void getWithQuery(String url, Map params, int requestCode, Object tag) {
		getWithQueryCallback(url, params, requestCode, tag, null);
	}

	public static void getWithQueryCallback(String url, Map params, int requestCode, Object tag, LoadingCallback loadingCallback) {
		// Example: "a?x=1" with {b: "c d"} becomes "a?x=1&b=c+d". Keys and values must be Strings,
		// and an empty map leaves the URL unchanged.
		StringBuilder builder = new StringBuilder(url);
		if (params != null) {
			builder.append(builder.indexOf("?") >= 0 ? '&' : '?');
			String key;
			for (Object s : params.entrySet()) {
				Map.Entry entry = (Map.Entry) s;
				key = (String) entry.getKey();
				try {
					builder.append(key).append('=').append(URLEncoder.encode((String) entry.getValue(), "UTF-8")).append('&');
				} catch (UnsupportedEncodingException e) {
				}
			}
			builder.deleteCharAt(builder.length() - 1);
		}
		executeRequest(com.android.volley.Request.Method.GET, builder.toString(), null, tag, requestCode, loadingCallback);
	}

	/**
	 * A missing error field reads as 0 and counts as valid; an unparsable body throws, which
	 * ApiResponseListener reports as an error.
	 */
	static boolean isSessionValid(String response) {
		JSONObject jsonObj = JSON.parseObject(response);
		int errorCode = jsonObj.getIntValue("error");
		// 用户未登录
		if (errorCode == -40001) {
			BaseApplication.getInstance().logout();
			EventMessage message = new EventMessage(1);
			message.sourceClass = ApiClient.class;
			message.what = 11702;
			EventBus.getDefault().postSticky(message);
			return false;
		}
		return true;
	}
}
