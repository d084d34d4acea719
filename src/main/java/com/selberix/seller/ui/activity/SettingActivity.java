/*
 * Settings screen with entries for about, help and clearing caches, each dispatched by onClick
 * from the ids registered in onCreate.
 */
package com.selberix.seller.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selberix.seller.R;
import com.selberix.seller.ApiEndpoint;
import com.selberix.seller.ui.BaseFragmentActivity;
import com.selberix.seller.ui.SimpleWebViewActivity;
import com.selberix.seller.util.AppEnvironment;
import com.selberix.seller.util.BitmapSaver;

import java.io.File;

public class SettingActivity extends BaseFragmentActivity {

    private void onClearCacheClick() {
        // Clears the image loader's disk cache, then deletes the package-named cache folder on
        // external storage, the internal cache dir and the external cache dir. An exception at any
        // step ends the sequence and is swallowed, so the later steps and the success toast are
        // skipped without any message.
        try {
            // 清除图片缓存
            ImageLoader loader = ImageLoader.getInstance();
            loader.clearDiskCache();
            AppEnvironment.getInstance(context);
            // 清除磁盘缓存
            File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getPackageName() + "/cache/");
            BitmapSaver.deleteRecursive(dir);
            BitmapSaver.deleteRecursive(getCacheDir());
            BitmapSaver.deleteRecursive(getExternalCacheDir());
            toast(getString(R.string.cache_cleared));
        } catch (Exception e) {

        }
    }

    /**
     * 帮助
     */
    private void toHelp() {
        Intent intent = new Intent(context, SimpleWebViewActivity.class);
        // Help is a web page under ApiEndpoint.BASE_URL, opened in SimpleWebViewActivity.
        intent.putExtra("URL", ApiEndpoint.BASE_URL + "/wap/about/help");
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.layoutAbout:
                startActivity(AboutActivity.class);
                break;
            case R.id.layoutHelp:
                toHelp();
                break;
            case R.id.layoutClearCache:
                onClearCacheClick();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        // The header supplies the back icon, and the three ids registered below are the only ones
        // onClick handles.
        getHeaderView().setCenterText(R.string.activity_setting).addBackIcon();
        setOnClickListener(new int[]{R.id.layoutAbout, R.id.layoutHelp, R.id.layoutClearCache});
    }
}
