package com.selberix.seller.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import com.c.a.b.d.a;
import com.c.a.b.d_2;
import com.c.a.b.e_2;
import com.c.a.b.f_2;
import com.c.a.b.g_2;
import com.selberix.seller.BaseApplication;
import com.selberix.seller.R;

/**
 * Builds the shared f_2 instance once and keeps it, with its display options, in static fields.
 */
public final class ImageLoaderConfig {

	private static f_2 imageLoader;
	private static e_2 optionsBuilder;
	private static d_2 displayOptions;

	/**
	 * The first call configures the instance and hands over the settings. Later calls return the
	 * same instance without touching the settings.
	 */
	public static f_2 getImageLoader() {

		if (imageLoader == null) {

			imageLoader = f_2.a();

			com.c.a.b.i builder = new com.c.a.b.i(BaseApplication.getInstance());
			builder.k = true;
			if (builder.q != null) {
				com.c.a.c.e.c("diskCache(), diskCacheSize() and diskCacheFileCount calls overlap each other");
			}
			builder.o = 500;

			com.c.a.a.b.a.c memoryCache = new com.c.a.a.b.a.c();
			if (builder.m != 0) {
				com.c.a.c.e.c("memoryCache() and memoryCacheSize() calls overlap each other");
			}
			// Setting p here skips the default memory-cache branch further down, so its
			// 1/8-of-memory sizing does not apply.
			builder.p = memoryCache;

			builder.c = 480;
			builder.d = 800;

			// Setting s here likewise skips the later fallback that builds a from the context
			// alone.
			builder.s = new a(BaseApplication.getInstance(), 30000, 60000);

			/**
			 * 显示图片配置
			 */
			if (displayOptions == null) {

				if (optionsBuilder == null) {

					optionsBuilder = new e_2();
				}

				optionsBuilder.a = R.mipmap.ic_logo_640;
				optionsBuilder.b = R.mipmap.ic_logo_640;
				optionsBuilder.c = R.mipmap.ic_logo_640;

				optionsBuilder.j = com.c.a.b.a.e.f;

				optionsBuilder.m = true;

				// RGB_565 is a constant, so the null check below never throws.
				Bitmap.Config config = Bitmap.Config.RGB_565;
				if (config == null) {
					throw new IllegalArgumentException("bitmapConfig can't be null");
				}
				optionsBuilder.k.inPreferredConfig = config;

				optionsBuilder.h = true;

				optionsBuilder.q = new com.c.a.b.c.b();

				optionsBuilder.i = true;

				// Built once and kept in the static displayOptions for any later setup.
				displayOptions = optionsBuilder.a();
			}
			builder.u = displayOptions;

			// The steps below fill in defaults only for fields that are still unset, so the values
			// assigned above are kept. These steps must run after all explicit settings.
			if (builder.e == null) {
				builder.e = com.c.a.b.a_2.a(builder.i, builder.j, builder.l);
			} else {
				builder.g = true;
			}
			if (builder.f == null) {
				builder.f = com.c.a.b.a_2.a(builder.i, builder.j, builder.l);
			} else {
				builder.h_2 = true;
			}
			if (builder.q == null) {
				if (builder.r == null) {
					builder.r = new com.c.a.a.a.b.b();
				}
				// r is created just above when missing because this call takes it as an argument.
				// The o set earlier is used only here.
				builder.q = com.c.a.b.a_2.a(builder.b, builder.r, builder.n, builder.o);
			}
			if (builder.p == null) {
				Context context = builder.b;
				int cacheSize = builder.m;
				if (cacheSize == 0) {
					// 未指定大小时取可用内存的1/8（大堆应用取大堆内存）
					ActivityManager activityManager = (ActivityManager) context.getSystemService("activity");
					int memoryClass = activityManager.getMemoryClass();
					boolean largeHeap = Build.VERSION.SDK_INT >= 11
							&& (context.getApplicationInfo().flags & 0x100000) != 0;
					// The size is in bytes. For example, a memory class of 64 gives 64 × 1048576 /
					// 8 = 8388608, which is 8 MB.
					cacheSize = (largeHeap ? activityManager.getLargeMemoryClass() : memoryClass) * 1048576 / 8;
				}
				builder.p = new com.c.a.a.b.a.b(cacheSize);
			}
			// k was set to true above, so p is always wrapped here. This must follow the step that
			// guarantees p is non-null.
			if (builder.k) {
				builder.p = new com.c.a.a.b.a.a(builder.p, new com.c.a.c.g());
			}
			if (builder.s == null) {
				Context context = builder.b;
				builder.s = new a(context);
			}
			if (builder.t == null) {
				boolean v = builder.v;
				builder.t = new com.c.a.b.b.a(v);
			}
			if (builder.u == null) {
				builder.u = new e_2().a();
			}

			// The settings are applied only after every field has a value.
			imageLoader.a(new g_2(builder, (byte) 0));
		}

		return imageLoader;

	}
}
