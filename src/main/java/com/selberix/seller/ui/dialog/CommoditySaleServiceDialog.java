/*
 * After-sales dialog with three rows. The phone row opens the dialer with the configured tel_400
 * number, the online row opens the configured feedback page in SimpleWebViewActivity, and cancel
 * only closes. Every click dismisses the dialog.
 */
package com.selberix.seller.ui.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.selberix.seller.BaseApplication;
import com.selberix.seller.R;
import com.selberix.seller.ui.SimpleWebViewActivity;

/**
 * 售后服务对话框：电话或在线反馈
 */
public class CommoditySaleServiceDialog extends DialogFragment implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvSaleServiceMobile:
			forwardDial();
			break;

		case R.id.tvSaleServiceOnline:
			forwardSaleServiceOnline();
			break;
		}

		// tvCancel has no case, so a click on it reaches only this dismiss.
		this.dismiss();
	}

	private void forwardDial() {
		Intent intent = new Intent();
		// ACTION_DIAL only fills in the dialer; the user still places the call, so no call
		// permission is needed.
		intent.setAction(Intent.ACTION_DIAL);
		intent.setData(Uri.parse("tel:" + BaseApplication.getInstance().getConfig().tel_400));
		startActivity(intent);
	}

	/**
	 * 前往"意见反馈"页面
	 */
	private void forwardSaleServiceOnline() {
		Intent intent = new Intent(getContext(), SimpleWebViewActivity.class);
		intent.putExtra("URL", BaseApplication.getInstance().getConfig().feedback_url);

		startActivity(intent);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.DialogCustomWidth);
		dialog.setContentView(R.layout.dialog_commodity_sale_service);

		dialog.findViewById(R.id.tvSaleServiceMobile)
				.setOnClickListener(this);
		dialog.findViewById(R.id.tvSaleServiceOnline).setOnClickListener(this);
		dialog.findViewById(R.id.tvCancel).setOnClickListener(this);

		return dialog;
	}
}
