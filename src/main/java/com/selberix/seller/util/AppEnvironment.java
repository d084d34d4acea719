/*
 * Holds application-wide helpers: a lazily created singleton keeps the application context for
 * version lookups. Static methods build cache directories, measure the screen, convert dp to
 * pixels and ask the media scanner to rescan external storage. Version, screen and storage lookups
 * swallow failures and return defaults.
 */
package com.selberix.seller.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.lang.reflect.Method;

/**
 * 应用程序全局环境类
 * 
 */
public final class AppEnvironment {
    private static AppEnvironment instance;
    Context context;

    private AppEnvironment(Context context) {
        super();
        // Keeping the application context means the singleton never holds the Activity that
        // created it.
        this.context = context.getApplicationContext();
    }

    private static String cacheName;

    public static String getCacheDir(Context context, String sname) {
        String name = cacheName;
        if (TextUtils.isEmpty(name)) {
            name = "cache";
        }
        // The internal path is built first and replaced by <external root>/<package>/cache/ when
        // storage is mounted. sname adds a subfolder, so "img" gives .../cache/img/. Missing
        // folders are created, and the path always ends in '/'.
        String path = context.getFilesDir().getAbsolutePath() + "/" + name + "/cache/";
        AppEnvironment instance = AppEnvironment.getInstance(context);
        if (isExternalStorageMounted()) {
            String pagName = instance.context.getPackageName();
            path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + pagName + "/cache/";
        }
        if (!TextUtils.isEmpty(sname)) {
            path += sname + "/";
        }
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return path;
    }

    /**
     * Not synchronized; the first caller's context is kept and later contexts are ignored.
     */
    public static AppEnvironment getInstance(Context context) {
        if (instance == null) {
            instance = new AppEnvironment(context);
        }
        return instance;
    }

    public static int[] getScreenSize(Context context) {
        int screenWidth = 0;
        int screenHeight = 0;
        int[] size = new int[2];
        // Below API 17 the size comes from the resource display metrics; otherwise getRealSize is
        // called, and any failure leaves {0, 0}. The array holds width then height.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
            size[0] = screenWidth;
            size[1] = screenHeight;
        } else {
            try {
                WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                Display display = windowManager.getDefaultDisplay();
                Point outPoint = new Point();
                // 通过反射调用getRealSize获取真实尺寸
                Method method = display.getClass().getMethod("getRealSize", Point.class);
                method.setAccessible(true);
                method.invoke(display, outPoint);
                size[0] = outPoint.x;
                size[1] = outPoint.y;
            } catch (Throwable e) {
            }
        }
        return size;
    }

    public static int dpToPx(Context context, int dp) {
        // Density is read once and cached. Adding 0.5 rounds to the nearest pixel: 3 dp at density
        // 1.5 gives 4.5 + 0.5 = 5 px.
        if (density <= 0) {
            density = context.getResources().getDisplayMetrics().density;
        }
        return (int) (dp * density + 0.5f);
    }

    private static float density = 0;

    private static boolean isExternalStorageMounted() {
        try {
            // Only MEDIA_MOUNTED counts, and any error counts as not mounted.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                return true;
            }
        } catch (Throwable e) {
        }
        return false;
    }

    /**
     * Returns 0 if the package lookup fails.
     */
    public final int getVersionCode() {
        int versionCode = 0;
        try {
            PackageInfo packInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = packInfo.versionCode;
        } catch (Throwable e) {
        }
        return versionCode;
    }

    /**
     * Falls back to "1.0" if the package lookup fails.
     */
    public final String getVersionName() {
        String versionName = "1.0";
        try {
            PackageInfo packInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packInfo.versionName;
        } catch (Throwable e) {
        }
        return versionName;
    }

    /**
     * 文件保存到存储卡后通知媒体库扫描, 让相册能看到新文件
     */
    public static void onFileSaved(Context context) {
        // Scans the whole external storage root rather than a single file path.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.fromFile(Environment.getExternalStorageDirectory())));
    }

}
