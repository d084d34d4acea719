/*
 * Bottom-anchored variant of ChooseAvatarDialog that offers only the gallery: it reuses the
 * parent's layout, hides tvPhoto, and sends gallery and cancel clicks to the onClick inherited
 * from the parent.
 */
package com.selberix.seller.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.selberix.seller.R;

/**
 * 仅从相册选择图片
 */
public class ChooseAvatarNoPhotoDialog extends ChooseAvatarDialog {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
	    Dialog dialog = new Dialog(getActivity(), R.style.DialogBottom);
        dialog.setContentView(R.layout.dialog_choose_avatar);
        dialog.getWindow().setGravity(Gravity.BOTTOM);

        dialog.findViewById(R.id.tvGallery).setOnClickListener(this);
        dialog.findViewById(R.id.tvPhoto).setVisibility(View.GONE);
        dialog.findViewById(R.id.btnCancel).setOnClickListener(this);

        return dialog;
	}


}
