/*
 * Writes a Bitmap to a file as JPEG and deletes a file or a whole directory tree.
 */
package com.selberix.seller.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 保存图片、删除文件
 */
public final class BitmapSaver {

	/** 存为JPEG */
	public static void save(Bitmap bitmap, File file) {
		// The file must have a parent path; a bare name gives a null parent here.
		file.getParentFile().mkdirs();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (IOException e) {
			// An IOException is only handed to Ln.e; the caller is not told that the save failed.
			Ln.e(e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/** 删除文件或目录及其内容，null忽略 */
	public static void deleteRecursive(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		// listFiles is null for a plain file, so only directories recurse.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				// Children go first, because a directory has to be empty before it can be deleted.
				deleteRecursive(child);
			}
		}
		file.delete();
	}
}
