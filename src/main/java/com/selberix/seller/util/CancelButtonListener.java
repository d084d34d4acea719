/*
 * Handles a dialog's cancel button: it calls the optional onCancelClick callback, then dismisses
 * the dialog it was built with.
 */
package com.selberix.seller.util;

import android.app.Dialog;
import android.view.View;

final class CancelButtonListener implements View.OnClickListener {

    CancelButtonListener(ConfirmDialogCallback listener, Dialog dialog) {

        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {

        // The callback is optional. The dialog is dismissed either way, after the callback runs.
        if (listener != null) {

            listener.onCancelClick();
        }

        dialog.dismiss();
    }

    /**
     * May be null; onClick then only dismisses.
     */
    final ConfirmDialogCallback listener;

    /**
     * Must not be null, because onClick always dismisses it.
     */
    final Dialog dialog;
}
