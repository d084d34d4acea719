/*
 * Shows one guide image full screen and closes when the image is tapped.
 */
package com.selberix.seller.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ImageView;

import com.selberix.seller.R;
import com.selberix.seller.util.ImageLoaderConfig;

/**
 * 全屏显示引导图的对话框,点击图片关闭
 */
public class UserGuideDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getContext(), R.style.DialogFullScreen);
        dialog.setContentView(R.layout.dialog_user_guide);

        ImageView imageView = (ImageView) dialog.findViewById(R.id.imageview);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        int resId = getArguments().getInt("resId");
        ImageLoaderConfig.getImageLoader().displayImage("drawable://" + resId, imageView);

        return dialog;
    }
}
