package com.selberix.seller.util;

import android.graphics.Bitmap;

/**
 * 以KB计量大小的图片内存缓存
 */
public final class BitmapLruCache extends android.support.v4.i.g implements com.a.a.a.r {

	private BitmapLruCache(int maxSize) {
		super(maxSize);
	}
	
	/**
	 * The limit is in KB. For example, a 256 MB heap gives 262144 / 8 = 32768 KB.
	 */
	public BitmapLruCache() {
		
		//取程序最大可用内存（KB）的1/8
		this((int) (Runtime.getRuntime().maxMemory() / 1024) / 8);
	}

	@Override
	protected final int b(Object value) {

		// Integer division makes any bitmap under 1024 bytes count as 0 KB.
		Bitmap bitmap = (Bitmap) value;
		//返回这幅位图正在内存占用的大小，以KB作为单位
		return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
	}

	@Override
	public final Bitmap a(String key) {
		return (Bitmap) a((Object) key);
	}

	@Override
	public final void a(String key, Bitmap bitmap) {
		a((Object) key, (Object) bitmap);
	}
}
