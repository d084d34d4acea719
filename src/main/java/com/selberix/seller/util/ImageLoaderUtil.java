/*
 * Builds and hands out the Universal Image Loader singleton and its display options. The
 * no-argument getImageLoader initialises the library once, using a configuration from
 * getImageLoaderConfigBuilder. That builder pulls the lazily built default DisplayImageOptions, so
 * the first loader request also creates those options. All display options come from one shared
 * static builder that is reconfigured on every use, while the cached defaultOptions instance is
 * built from it only once.
 */
package com.selberix.seller.util;

import android.graphics.Bitmap;

import com.selberix.seller.BaseApplication;
import com.selberix.seller.BuildConfig;
import com.selberix.seller.R;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

/**
 * 全局构造imageLoader的工具类
 */
public class ImageLoaderUtil {
    /**
     * Set only by the no-argument getImageLoader; the overload taking a config leaves it
     * untouched.
     */
    private static ImageLoader imageLoader;

    /**
     * Shared across calls; getDisplayImageOptionBuilder reapplies every setting each time, so
     * changes one caller makes are overwritten by the next.
     */
    private static DisplayImageOptions.Builder defaultOptionBuilder;
    private static DisplayImageOptions defaultOptions;

    private ImageLoaderUtil() {
    }

    /**
     * 获取ImageLoader
     */
    public static ImageLoader getImageLoader() {
        if (imageLoader == null) {
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(getImageLoaderConfig());
        }
        return imageLoader;
    }

    /**
     * 根据某个config获取ImageLoader
     */
    public static ImageLoader getImageLoader(ImageLoaderConfiguration config) {
        // The local variable shadows the static field, so this overload initialises the library
        // singleton with the given config without caching it in imageLoader.
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
        return imageLoader;
    }

    /**
     * 获取默认的ImageLoaderConfig
     */
    private static ImageLoaderConfiguration getImageLoaderConfig() {
        return getImageLoaderConfigBuilder().build();
    }

    /**
     * 获取自定义的ImageLoaderConfig
     */
    public static ImageLoaderConfiguration getImageLoaderConfig(DisplayImageOptions defaultDisplayImageOptions) {
        // Calling defaultDisplayImageOptions again after the base builder has set it replaces the
        // defaults, since the later setter call wins.
        return getImageLoaderConfigBuilder()
                .defaultDisplayImageOptions(defaultDisplayImageOptions)
                .build();
    }

    /**
     * 获取默认的ImageLoaderConfig的builder
     */
    private static ImageLoaderConfiguration.Builder getImageLoaderConfigBuilder() {
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(
                BaseApplication.getInstance());
        // The disk cache keeps at most 100 files, and decoded images held in memory are capped at
        // 480 by 800 pixels. The downloader uses a 30000 ms connect timeout and a 60000 ms read
        // timeout. The final call builds the shared default display options on first use.
        builder.denyCacheImageMultipleSizesInMemory()//拒绝缓存多个图片
                .diskCacheFileCount(100) // 缓存的文件数量
                .memoryCache(new WeakMemoryCache()) // 内存缓存策略
                .memoryCacheExtraOptions(480, 800) // default = device
                // screen dimensions内存缓存文件的最大长宽
                .imageDownloader(
                        new BaseImageDownloader(BaseApplication
                                .getInstance(), 30000, 60000))
                .defaultDisplayImageOptions(ImageLoaderUtil.getDisplayImageOptions());

        // Verbose library logging is turned on only in debug builds.
        if (BuildConfig.DEBUG)
            builder.writeDebugLogs(); // Remove for release app

        return builder;
    }

    /**
     * 获取显示图片的Options.Builder
     */
    private static DisplayImageOptions.Builder getDisplayImageOptionBuilder() {

        if (defaultOptionBuilder == null)
            defaultOptionBuilder = new DisplayImageOptions.Builder();
        // The same logo covers loading, an empty URI and failure. RGB_565 stores two bytes per
        // pixel instead of four, and images fade in over 500 ms.
        defaultOptionBuilder
                .showImageOnLoading(R.mipmap.ic_logo_640)
                .showImageForEmptyUri(R.mipmap.ic_logo_640)
                .showImageOnFail(R.mipmap.ic_logo_640)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).considerExifParams(true)// default=false
                .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
                .displayer(new FadeInBitmapDisplayer(500))
                // 设置显示动画的毫秒数
                .cacheOnDisk(true);

        return defaultOptionBuilder;
    }

    /**
     * 获取显示图片的操作
     */
    public static DisplayImageOptions getDisplayImageOptions() {
        // Built once and reused, so later edits to the shared builder do not change this instance.
        if (defaultOptions == null)
            defaultOptions = getDisplayImageOptionBuilder().build();

        return defaultOptions;
    }

    /**
     * 获取无缓存的显示图片的操作
     */
    public static DisplayImageOptions getDisplayImageOptionsNoCache() {
        DisplayImageOptions.Builder builder = getDisplayImageOptionBuilder();
        // These flags stay on the shared builder only until the next getDisplayImageOptionBuilder
        // call resets both caches to true, so getDisplayImageOptions is unaffected.
        builder.cacheInMemory(false).cacheOnDisk(false);

        return builder.build();
    }

}
