/*
 * Configures the Universal Image Loader singleton on the first call to getImageLoader and returns
 * that same instance afterwards. The display options are built once into a static field and set as
 * the loader's defaults. Any displayImage call without its own options therefore uses the logo
 * placeholders, fade-in, and memory and disk caching set here.
 */
package com.selberix.seller.util;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.selberix.seller.BaseApplication;
import com.selberix.seller.R;

/**
 * Builds the shared ImageLoader instance once and keeps it, with its display options, in static fields.
 */
public final class ImageLoaderConfig {

	private static ImageLoader imageLoader;
	private static DisplayImageOptions.Builder optionsBuilder;
	private static DisplayImageOptions displayOptions;

	public static ImageLoader getImageLoader() {

		// Only the first call configures the loader, so init runs once.
		if (imageLoader == null) {

			imageLoader = ImageLoader.getInstance();

			ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(BaseApplication.getInstance());
			// Keeps a single decoded size of each image in the memory cache.
			builder.denyCacheImageMultipleSizesInMemory();
			builder.diskCacheFileCount(500);
			builder.memoryCache(new WeakMemoryCache());
			// Images decoded for the memory cache are limited to 480 pixels wide by 800 high.
			builder.memoryCacheExtraOptions(480, 800);
			// Connect timeout is 30000 ms and read timeout is 60000 ms.
			builder.imageDownloader(new BaseImageDownloader(BaseApplication.getInstance(), 30000, 60000));

			/**
			 * 显示图片配置
			 */
			if (displayOptions == null) {

				if (optionsBuilder == null) {

					optionsBuilder = new DisplayImageOptions.Builder();
				}

				// The same logo is shown while loading, for a null or empty address, and on
				// failure.
				optionsBuilder.showImageOnLoading(R.mipmap.ic_logo_640);
				optionsBuilder.showImageForEmptyUri(R.mipmap.ic_logo_640);
				optionsBuilder.showImageOnFail(R.mipmap.ic_logo_640);

				optionsBuilder.imageScaleType(ImageScaleType.EXACTLY_STRETCHED);

				optionsBuilder.considerExifParams(true);

				// RGB_565 uses 2 bytes per pixel instead of the 4 used by ARGB_8888, which halves
				// memory but drops alpha.
				optionsBuilder.bitmapConfig(Bitmap.Config.RGB_565);

				optionsBuilder.cacheInMemory(true);

				optionsBuilder.displayer(new FadeInBitmapDisplayer(500));

				optionsBuilder.cacheOnDisk(true);

				displayOptions = optionsBuilder.build();
			}
			builder.defaultDisplayImageOptions(displayOptions);

			imageLoader.init(builder.build());
		}

		return imageLoader;

	}
}
