/*
 * Results of ApiClient requests, each tagged with the caller's requestCode.
 */
package com.selberix.seller.util;

public interface ResponseCallback {
	public void onResponse(String response, int requestCode);

	public void onErrorResponse(com.android.volley.VolleyError error, int requestCode);
}
