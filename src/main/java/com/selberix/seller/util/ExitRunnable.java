/*
 * Finishes the listener's context, cast to Activity, then calls BaseApplication's exit.
 */
package com.selberix.seller.util;

import android.app.Activity;

import com.selberix.seller.BaseApplication;

final class ExitRunnable implements Runnable {

	final ExitOnDismissListener listener;
	
	ExitRunnable(ExitOnDismissListener l){
		this.listener = l;
	}
	
	@Override
	public final void run() {
		((Activity)listener.context).finish();
		 BaseApplication.getInstance().exit();
	}
}
