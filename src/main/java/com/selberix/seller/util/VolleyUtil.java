/*
 * Sends string requests through one lazily created Volley queue and reports results to caller
 * listeners, passing back an integer request code. post sends the parameters as the form body,
 * while get encodes them into the URL query and sends no body. Both end in doRequest, which builds
 * the request, sets a retry policy, tags it with its URL and adds it to the queue. An optional
 * loading listener is told when loading starts and ends, or, on a network-type failure, is handed
 * a retry closure that resends the same request.
 */
package com.selberix.seller.util;

import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.selberix.seller.BaseApplication;
import com.selberix.seller.BuildConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Volley 工具类
 */
public final class VolleyUtil {
	
	private final static String TAG = VolleyUtil.class.getName();
	
	//*********** post *************************************************************************************************************************
	
	public static void post(String url, Map<String, String> params, int requestCode, VolleyResponseListener responseListener) {
		post(url, params, requestCode, responseListener, null);
	}
	
	public static void post(String url, Map<String, String> params, int requestCode, VolleyResponseListener responseListener, VolleyLoadingListener loadingListener) {
		doRequest(Request.Method.POST, url, params, responseListener, requestCode, loadingListener);
		_printParams(params);
	}

	//************* get *******************************************************************************************************************
	
	public static void get(String url, Map<String, String> params, int requestCode, VolleyResponseListener responseListener) {
		get(url, params, requestCode, responseListener, null);
	}
	
	public static void get(String url, Map<String, String> params, int requestCode, VolleyResponseListener responseListener, VolleyLoadingListener loadingListener) {
		// Builds the query string in the map's iteration order. For example, url "a/list" with
		// page "2" and q "x y" gives "a/list?page=2&q=x+y". Keys are appended as they are; only
		// values go through URLEncoder.
		StringBuilder sb = new StringBuilder(url);
		if (params != null ) {
			sb.append(sb.indexOf("?") > -1 ? '&' : '?');// url 是否有 ? 存在
			for (Map.Entry<String, String> entry : params.entrySet()) {
				try {
	                sb.append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8")).append('&');
	            } catch (UnsupportedEncodingException e) {
	                Ln.e(e);
	            }
			}
			// Removes the trailing '&' after the last entry. With an empty map it removes the '?'
			// or '&' just added, so the URL is left unchanged.
			sb.deleteCharAt(sb.length() - 1);
		}	
		// Params are null here because they are already in the URL, so getParams supplies no body.
		doRequest(Request.Method.GET, sb.toString(), null, responseListener, requestCode, loadingListener);
		_printParams(params);
	}
	
	//********* base method  ********************************************************************************************************************
	
	protected static void doRequest(final int type, final String url, final Map<String, String> params, final VolleyResponseListener responseListener, final int requestCode) {
		doRequest(type, url, params, responseListener, requestCode, null);
	}
	
	/**
	 * Each call builds a fresh StringRequest. The retry closures capture every argument, so a
	 * retry resends the same request through this method and fires onLoading again.
	 */
	protected static void doRequest(final int type, final String url, final Map<String, String> params, final VolleyResponseListener responseListener, final int requestCode, final VolleyLoadingListener loadingListener) {

        StringRequest request = new StringRequest(type, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Any exception in this block, from the caller's onResponse or from the logging
                // line, turns the success into an error. Debug builds toast the raw response, the
                // caller gets onErrorResponse, and with a loading listener a retry is offered
                // while the return skips onLoadComplete.
                try {
                	responseListener.onResponse(response, requestCode);
					Ln.i("#response url:%s\nresponse:%s", url, JsonUtils.formatJson(response));
				} catch (Exception e) {
					Ln.e(e);
                    if (BuildConfig.DEBUG) {
                        UIHelp.toast("数据解析出错[" + e.getMessage() + "]:\r\n" + response, Toast.LENGTH_LONG);
                    }
					responseListener.onErrorResponse(new VolleyError(e), requestCode);
					if(loadingListener != null){
						loadingListener.onNetworkError(new VolleyOnNetworkErrorListener() {
							@Override
							public void retry() {
								doRequest(type, url, params, responseListener, requestCode, loadingListener);
							}
						});
						return ;
					}
				}
                if (loadingListener != null) {
                    loadingListener.onLoadComplete();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            	// NetworkError, TimeoutError and ServerError are treated as retryable and reach
            	// onNetworkError; any other error only ends loading. The caller's onErrorResponse
            	// runs in every case, after the loading listener.
            	boolean isOnNetworkError = false;
				if(error instanceof NetworkError){
					UIHelp.toast("网络君似乎找不到了~\r\n[请检查您的网络是否正常]");
					isOnNetworkError = true;
				} else if (error instanceof TimeoutError) {
					UIHelp.toast("网络君似乎状态不好~\r\n[连接超时, 可能是您的网络不太稳定]");
					isOnNetworkError = true;
				} else if (error instanceof ServerError) {
					UIHelp.toast("");
					isOnNetworkError = true;
				} else {
					UIHelp.toast(""+error.getMessage()+"]");
				}
				if(isOnNetworkError && loadingListener != null){
					loadingListener.onNetworkError(new VolleyOnNetworkErrorListener() {
						@Override
						public void retry() {
							doRequest(type, url, params, responseListener, requestCode, loadingListener);
						}
					});
				}else if(loadingListener != null){
					loadingListener.onLoadComplete();
				}
				responseListener.onErrorResponse(error, requestCode);
				Ln.e("#response url:%s\nerror:%s", url, error.getMessage());
				Ln.e(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        // With a backoff multiplier of 1.0, Volley doubles the timeout on each retry, so one
        // request can be tried with 20, 40, 80 and 160 second timeouts before it fails.
        request.setRetryPolicy(new DefaultRetryPolicy(
                20000, // 超时时间， 20秒
                3, // 最大重试次数[retry 3次]
                1.0f
        ));
        // onLoading fires before the request is queued, so the loader is already up before any
        // response callback runs.
        if (loadingListener != null) {
            loadingListener.onLoading();
        }
        Ln.i("#request url:%s", url);
        // The tag is the final URL, including any GET query string, so cancelRequest must be given
        // that same full string to cancel the request.
        addToRequestQueue(request, url);
    }
	
	private static void _printParams(Map<String, String> params){
		if(params != null){
			StringBuilder _params = new StringBuilder("#_printParams params [");
			for (Map.Entry<String, String> entry : params.entrySet()) {
				_params.append(entry.getKey()).append('=').append(entry.getValue()).append(' ');
			}
			Ln.i(_params.append(']').toString());
		}
	}

    //********** Request Queue **********************************************************************************************************************
    public static void cancelRequest(String url) {
        VolleyUtil.cancelPendingRequests(url);
    }
    private static RequestQueue requestQueue;

    /**
     * Synchronized lazy creation keeps one queue for the process, built on the application context
     * rather than on any activity.
     */
    public static synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(BaseApplication.getInstance());
        }
        return requestQueue;
    }

    public static <T> void addToRequestQueue(Request<T> req, String tag) {
        // An empty tag falls back to the class name, so all such requests share one tag and are
        // cancelled together.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public static <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    /**
     * Every pending request whose tag equals this value is cancelled, and Volley then delivers
     * none of their responses.
     */
    public static void cancelPendingRequests(Object tag) {
        getRequestQueue().cancelAll(tag);
    }

    //********* * VolleyResponseListener ****************************************************************************************************
    
    public interface VolleyResponseListener{
    	/**
    	 * 
    	 * @description 处理正常Response
    	 * @param response
    	 * @param responseCode
    	 */
    	void onResponse(String response, int responseCode);
    	/**
    	 * 
    	 * @description 处理异常Response
    	 * @param error
    	 * @param responseCode
    	 */
    	void onErrorResponse(VolleyError error, int responseCode);
    }

    /**
     * Lets callers implement only onResponse; errors are ignored by default.
     */
    public static abstract class SimpleVolleyResponseListener implements VolleyResponseListener{

        @Override
        public void onErrorResponse(VolleyError error, int responseCode) {

        }
    }
    
    public interface VolleyLoadingListener {

        /**
         * 显示加载等待框
         */
        void onLoading();

        /**
         * 关闭加载等待框
         */
        void onLoadComplete();
        
        /**
         * 显示重试框
         */
        void onNetworkError(VolleyOnNetworkErrorListener onNetworkErrorListener);
    }
    
    /**
     * Handed to onNetworkError. Calling retry resends the failed request with its original
     * arguments.
     */
    public interface VolleyOnNetworkErrorListener{
    	void retry();
    }

}
