/*
 * Button callbacks that the dialog click listeners here call before dismissing their dialog.
 */
package com.selberix.seller.util;

public interface ConfirmDialogCallback {
	/**
	 * 点确认事件
	 */
    void onOkClick();

    /**
     * 点取消事件
     */
    void onCancelClick();
}
