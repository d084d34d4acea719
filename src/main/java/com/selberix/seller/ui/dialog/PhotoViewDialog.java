/*
 * Shows one image in a zoomable PhotoView, loaded from url through the shared image loader.
 * Tapping the photo or the tvBack view dismisses the dialog.
 */
package com.selberix.seller.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.selberix.seller.R;
import com.selberix.seller.util.ImageLoaderConfig;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 查看大图
 *
 */

public class PhotoViewDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Set only by the argument constructor. onCreateDialog builds the dialog from getActivity(),
     * which a fragment recreated through the no-argument constructor also has.
     */
    Context context;

    /**
     * Address of the image to load. Only the argument constructor sets it, so a fragment
     * re-created through the no-argument constructor passes null to the loader.
     */
    String url;

    /**
     * The framework uses this constructor when it re-creates the fragment.
     */
    public PhotoViewDialog() {

    }

    @SuppressLint("ValidFragment")
    public PhotoViewDialog(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvBack:
                dismiss();
                break;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.DialogPhotoView);
        dialog.setContentView(R.layout.dialog_photo_view);

        PhotoView imageview = (PhotoView) dialog.findViewById(R.id.imageview);
        // Tapping on the photo closes the dialog, alongside the tvBack view.
        imageview.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                dismiss();
            }
        });

        // The load starts after the tap listener is set, so the view can be dismissed while the
        // image is still loading.
        ImageLoaderConfig.getImageLoader().displayImage(url, imageview);

        dialog.findViewById(R.id.tvBack).setOnClickListener(this);

        return dialog;
    }
}
