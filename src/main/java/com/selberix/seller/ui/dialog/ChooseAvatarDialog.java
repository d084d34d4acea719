/*
 * A bottom sheet offering camera, gallery or cancel. Every choice, including cancel and the back
 * key, posts one EventBus message with event id 9001053 that carries the clicked view's id, and
 * then closes the sheet.
 */
package com.selberix.seller.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;

import com.selberix.seller.R;
import com.selberix.seller.model.EventMessage;

import de.greenrobot.event.EventBus;

/**
 * 拍照或从相册选择图片
 */
public class ChooseAvatarDialog extends DialogFragment implements View.OnClickListener {

	/**
	 * 点击的view id通过事件9001053发出，取消也会发出
	 */
	@Override
	public void onClick(View v) {
		EventMessage message = new EventMessage(v.getId());
		message.what = 9001053;
		// A plain post, not sticky, so only subscribers registered right now receive the choice;
		// they tell the options apart by the view id given to EventMessage.
		EventBus.getDefault().post(message);
		dismiss();
	}

	/**
	 * 返回键关闭时与取消相同
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// Looks up the cancel button in the dialog and sends it through onClick, so subscribers
		// get R.id.btnCancel exactly as if it had been tapped.
		onClick(((Dialog) dialog).findViewById(R.id.btnCancel));
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.DialogBottom);
		dialog.setContentView(R.layout.dialog_choose_avatar);
		// Bottom gravity together with the DialogBottom style places the sheet at the screen's
		// bottom edge.
		dialog.getWindow().setGravity(Gravity.BOTTOM);

		dialog.findViewById(R.id.tvPhoto).setOnClickListener(this);
		dialog.findViewById(R.id.tvGallery).setOnClickListener(this);
		dialog.findViewById(R.id.btnCancel).setOnClickListener(this);

		return dialog;
	}
}
