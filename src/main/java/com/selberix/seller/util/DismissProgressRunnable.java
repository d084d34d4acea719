/*
 * Dismisses DialogUtils.progressDialog if it is set and clears the field, ignoring any exception
 * from dismiss.
 */
package com.selberix.seller.util;

final class DismissProgressRunnable implements Runnable {
	@Override
	public final void run() {
		try {
			if (DialogUtils.progressDialog != null) {
				DialogUtils.progressDialog.dismiss();
				DialogUtils.progressDialog = null;
			}
		} catch (Exception e) {
		}
	}

}
