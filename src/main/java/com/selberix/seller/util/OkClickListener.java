/*
 * Package-private click handler: the optional callback's onOkClick runs, then the dialog is
 * dismissed.
 */
package com.selberix.seller.util;

import android.app.Dialog;
import android.view.View;

final class OkClickListener implements View.OnClickListener {
	final ConfirmDialogCallback callback;
	final Dialog dialog;

	OkClickListener(ConfirmDialogCallback callback, Dialog dialog) {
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
