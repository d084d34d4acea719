/*
 * Base activity that takes a photo or picks a gallery image and then crops it. A subclass calls
 * showMenuDialog and, if it wants a fixed size, setCropParams afterwards. A dialog click arrives
 * as an EventBus event that starts the camera or the gallery. onActivityResult routes each request
 * code to its handler: photo and gallery results start a crop into cropFile, and a successful crop
 * reaches onCropResultSuccess.
 */
package com.selberix.seller.ui;

import android.content.Intent;
import android.net.Uri;

import com.selberix.seller.R;
import com.selberix.seller.model.EventMessage;
import com.selberix.seller.ui.dialog.ChooseAvatarDialog;
import com.selberix.seller.util.BitmapUtils;

import de.greenrobot.event.EventBus;

import java.io.File;

/**
 * 拍照或从相册选取图片并裁切的基础Activity
 */
public abstract class BaseChoosePicActivity extends BaseFragmentActivity {

	/**
	 * Set from BitmapUtils' return value each time a photo or gallery result starts a crop.
	 */
	public File cropFile;

	protected File photoFile;

	/**
	 * Tag passed to showMenuDialog, -1 by default. This class only exposes it through getAction
	 * and never branches on it.
	 */
	private int action = -1;
	/**
	 * -1 means the size is unset. Unless all four values are above zero, the plain crop runs
	 * instead of the sized one.
	 */
	private int outputX = -1, outputY = -1;
	private int aspectX = -1, aspectY = -1;

	@Override
	protected void onStart() {
		super.onStart();
		// Subscribes only while the activity is started, so click events posted while it is
		// stopped do not reach onEvent.
		EventBus.getDefault().register(this);// 注册EventBus订阅者
	}

	@Override
	protected void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);// 取消EventBus订阅者
	}

	private void resetCropParams() {
		outputX = outputY = -1;
		aspectX = aspectY = -1;
	}

	public int getAction() {
		return action;
	}

	public void showMenuDialog() {
		showMenuDialog(-1);
	}

	public void showMenuDialog(int action) {
		showMenuDialog(new ChooseAvatarDialog(), action);
	}

	public void showMenuDialog(final ChooseAvatarDialog dlg, int action) {
		dlg.show(getSupportFragmentManager(), getClass().getName());
		this.action = action;
		// Clears any earlier crop size, so setCropParams has to be called after this method to
		// take effect.
		resetCropParams();
	}

	/** 拍照请求的标识 */
	protected final static int REQUEST_CODE_PHOTO = 1421;
	/** 从相册中读取的标识 */
	protected final static int REQUEST_CODE_GALLERY = 1408;
	/** 裁切图片的标识 */
	protected final static int REQUEST_CODE_CROP = 1423;

	/**
	 * 设置裁切图片的尺寸和大小
	 * 
	 * @param aspectX
	 *            基准边X
	 * @param aspectY
	 *            基准边Y
	 * @param outputX
	 *            裁切结果宽度
	 * @param outputY
	 *            裁切结果高度
	 */
	public void setCropParams(int aspectX, int aspectY, int outputX, int outputY) {
		this.outputX = outputX;
		this.outputY = outputY;
		this.aspectX = aspectX;
		this.aspectY = aspectY;
	}

	/** 切图后的回调, 成功 */
	protected abstract void onCropResultSuccess(Intent data);

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE_GALLERY:
			onGalleryResult(resultCode, data);
			break;

		case REQUEST_CODE_PHOTO:
			onPhotoResult(resultCode, data);
			break;

		case REQUEST_CODE_CROP:
			onCropResult(resultCode, data);
			break;
		default:
			break;
		}
	}

	protected void onCropResult(int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// The subclass gets the result first, and only then is the camera source file deleted.
			onCropResultSuccess(data);
			// 删除拍照文件
			BitmapUtils.deleteFile(photoFile);
		} else {
			onCropResultFail(data);
		}
	}

	/** 切图后的回调, 失败 */
	protected void onCropResultFail(Intent data) {

	}

	protected void onPhotoResult(int resultCode, Intent data) {
		// A null photoFile means no photo was started; a cancelled camera also skips the crop.
		if (resultCode == RESULT_OK && photoFile != null) {
			// Example: after setCropParams(1, 1, 300, 300) this makes a square 300x300 crop; with
			// the -1 defaults the plain crop runs.
			if (outputX > 0 && outputY > 0 && aspectX > 0 && aspectY > 0) {
				cropFile = BitmapUtils.cropImageWithSize(this, Uri.fromFile(photoFile), aspectX, aspectY, outputX, outputY);
			} else {
				cropFile = BitmapUtils.cropImage(this, Uri.fromFile(photoFile));
			}
		}
	}

	protected void onGalleryResult(int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// data is read only on RESULT_OK, when it holds the chosen image's URI.
			Uri selectedImgUri = data.getData();
			if (outputX > 0 && outputY > 0 && aspectX > 0 && aspectY > 0) {
				cropFile = BitmapUtils.cropImageWithSize(this, selectedImgUri, aspectX, aspectY, outputX, outputY);
			} else {
				cropFile = BitmapUtils.cropImage(this, selectedImgUri);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes a camera file that is still left when no crop succeeded.
		BitmapUtils.deleteFile(photoFile);
	}

	/** 点击拍照或者从相册选取图片	 */
	public void onEvent(EventMessage event) {
		// Only event type 9001053 is handled. args[0] must be an Integer view id, because the cast
		// fails on null or on any other type.
		if (event.what == 9001053) {
			int viewId = (int) event.args[0];
			switch (viewId) {
			case R.id.tvPhoto:
				// Keeps the returned file so onPhotoResult can crop it and it can be deleted
				// later.
				photoFile = BitmapUtils.takePhoto(this);
				break;

			case R.id.tvGallery:
				BitmapUtils.pickFromGallery(this);
				break;
			}
		}
	}

}
