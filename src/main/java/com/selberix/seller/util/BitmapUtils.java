/*
 * Starts the camera, the gallery picker and the crop screen for results with the request codes
 * below, and shrinks bitmaps into small JPEG bytes. The camera and crop calls return the output
 * file at once; it is only filled once the matching result comes back to the activity's
 * onActivityResult.
 */
package com.selberix.seller.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 拍照、相册、裁剪及图片转换
 */
public final class BitmapUtils {

	/**
	 * Request codes the calling activity checks in onActivityResult to tell the three results
	 * apart.
	 */
	public static final int REQUEST_CODE_GALLERY = 1408;
	public static final int REQUEST_CODE_PHOTO = 1421;
	public static final int REQUEST_CODE_CROP = 1423;

	/** 微信缩略图不能超过32K */
	private static final int THUMB_MAX_BYTES = 30 * 1024;

	/** 拍照，返回照片文件 */
	public static File takePhoto(Activity activity) {
		File file = newFile(activity, "Photo");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		activity.startActivityForResult(intent, REQUEST_CODE_PHOTO);
		// The file does not exist yet; the caller should keep it and read it after a
		// REQUEST_CODE_PHOTO result.
		return file;
	}

	public static void pickFromGallery(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		activity.startActivityForResult(intent, REQUEST_CODE_GALLERY);
	}

	public static File cropImage(Activity activity, Uri uri) {
		return crop(activity, uri, new Intent("com.android.camera.action.CROP"));
	}

	/** 按比例和尺寸裁剪，返回裁剪结果文件 */
	public static File cropImageWithSize(Activity activity, Uri uri, int aspectX, int aspectY, int outputX, int outputY) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.putExtra("aspectX", aspectX);
		intent.putExtra("aspectY", aspectY);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		return crop(activity, uri, intent);
	}

	private static File crop(Activity activity, Uri uri, Intent intent) {
		File file = newFile(activity, "Crop");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("scale", true);
		// return-data false makes the crop screen write to the EXTRA_OUTPUT file instead of
		// putting the image in the result Intent.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		activity.startActivityForResult(intent, REQUEST_CODE_CROP);
		return file;
	}

	private static File newFile(Activity activity, String prefix) {
		// Names are the prefix plus a time stamp to the second, so two calls with the same prefix
		// in the same second share a name.
		String name = prefix + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";
		return new File(AppEnvironment.getCacheDir(activity, "photo"), name);
	}

	public static void deleteFile(File file) {
		// Removes a single file only; deleteRecursive in BitmapSaver handles directories.
		if (file != null && file.exists()) {
			file.delete();
		}
	}

	/** 压缩成不超过30K的JPEG */
	public static byte[] toByteArray(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality falls from 90 in steps of 10 until the JPEG fits 30720 bytes; for example, 50K
		// at 90 and 35K at 80 stop at 70 if it gives 28K.
		int quality = 90;
		do {
			out.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			quality -= 10;
		} while (out.size() > THUMB_MAX_BYTES && quality > 0);
		return out.toByteArray();
	}
}
