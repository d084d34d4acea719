/*
 * Keeps decoded bitmaps in memory under string keys for Volley's ImageLoader and evicts the least
 * recently used ones when their total size passes the limit. The limit and each entry's size are
 * both counted in kilobytes.
 */
package com.selberix.seller.util;

import android.graphics.Bitmap;

/**
 * 以KB计量大小的图片内存缓存
 */
public final class BitmapLruCache extends android.support.v4.util.LruCache<String, Bitmap> implements com.android.volley.toolbox.ImageLoader.ImageCache {

	private BitmapLruCache(int maxSize) {
		super(maxSize);
	}
	
	/**
	 * Example: a heap limit of 268435456 bytes gives 262144 KB, so the cache limit is 32768 KB.
	 */
	public BitmapLruCache() {
		
		//取程序最大可用内存（KB）的1/8
		this((int) (Runtime.getRuntime().maxMemory() / 1024) / 8);
	}

	@Override
	protected final int sizeOf(String key, Bitmap bitmap) {

		// Integer division makes any bitmap under 1024 bytes count as 0 KB.
		//返回这幅位图正在内存占用的大小，以KB作为单位
		return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
	}

	@Override
	public final Bitmap getBitmap(String key) {
		return get(key);
	}

	@Override
	public final void putBitmap(String key, Bitmap bitmap) {
		put(key, bitmap);
	}
}
