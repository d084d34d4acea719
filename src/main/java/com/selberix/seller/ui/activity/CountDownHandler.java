/*
 * Drives a one-second countdown for two login screens: each message 0 calls updateTimes on
 * whichever activity it was built with, held through a weak reference so a pending message does
 * not keep a closed screen alive.
 */
package com.selberix.seller.ui.activity;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class CountDownHandler extends Handler {
	private WeakReference wActivity;

	public CountDownHandler(LoginBindMobileFuckingActivity activity) {
		wActivity = new WeakReference(activity);
	}

	public CountDownHandler(LoginGuideActivity activity) {
		wActivity = new WeakReference(activity);
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case 0:
				// get() returns null once the activity is collected, and null fails both
				// instanceof tests, so the tick is simply dropped.
				Object activity = wActivity.get();
				if (activity instanceof LoginBindMobileFuckingActivity) {
					((LoginBindMobileFuckingActivity) activity).updateTimes();
				} else if (activity instanceof LoginGuideActivity) {
					((LoginGuideActivity) activity).updateTimes();
				}
				break;
		}
	}
}
