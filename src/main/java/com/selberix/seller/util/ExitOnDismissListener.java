/*
 * On dialog dismiss, shows the app_update_exit string as a long toast and posts ExitRunnable 2000
 * ms later on the current thread's Handler.
 */
package com.selberix.seller.util;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.widget.Toast;

import com.selberix.seller.R;

public final class ExitOnDismissListener implements DialogInterface.OnDismissListener {

	/**
	 * Must be an Activity, since ExitRunnable casts it.
	 */
	final Context context;
	
	public ExitOnDismissListener(Context context){
		this.context = context;
	}
	
	@Override
	public final void onDismiss(DialogInterface dialog) {
		Toast.makeText(context, context.getString(R.string.app_update_exit), Toast.LENGTH_LONG).show();
		new Handler().postDelayed(new ExitRunnable(this), 2000);
	}
}
