/*
 * Handler that drives the resend countdown on the Alipay account screen. Message 0 calls back into
 * the activity's updateTimes, and every other message is ignored.
 */
package com.selberix.seller.ui.activity;

import android.os.Handler;
import android.os.Message;

 class AliPayResendCountdownHandler extends Handler {
   AliPayResendCountdownHandler(WithdrawCashAddAccountAliPayActivity activity) {
	this.activity = activity;
}

/**
 * Held strongly, so the activity stays reachable for as long as messages are queued.
 */
final WithdrawCashAddAccountAliPayActivity activity;

@Override
public void handleMessage(Message msg) {
	switch (msg.what) {
		case 0:
			super.handleMessage(msg);
			// Only message 0 advances the countdown. updateTimes reposts message 0 itself.
			activity.updateTimes();
			break;
		default:
			break;
	}
}
}
