/*
 * ResponseCallback base with a no-op error handler, leaving only onResponse to implement.
 */
package com.selberix.seller.util;

public abstract class DefaultResponseListener implements ResponseCallback {
	@Override
	public void onErrorResponse(com.android.volley.VolleyError error, int requestCode) {
	}
}
