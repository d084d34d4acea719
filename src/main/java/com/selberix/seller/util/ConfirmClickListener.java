/*
 * Click handler that calls the optional callback's onOkClick, then dismisses the dialog; with a
 * null callback it only dismisses.
 */
package com.selberix.seller.util;

import android.app.Dialog;
import android.view.View;

public final class ConfirmClickListener implements View.OnClickListener {
	final ConfirmDialogCallback callback;
	final Dialog dialog;

	public ConfirmClickListener(ConfirmDialogCallback callback, final Dialog dialog) {
		this.callback = callback;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		if (callback != null) {
			callback.onOkClick();
		}
		dialog.dismiss();
	}
}
