/*
 * Shows a commodity's picture, name and price from intent extras and renders a QR code for its
 * url, which the user can save as a JPEG. The QR bitmap is built once in bindData, kept for the
 * save action and recycled in onDestroy.
 */
package com.selberix.seller.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.google.zxing.client.android.encode.QRCodeEncoder;
import com.selberix.seller.R;
import com.selberix.seller.ui.BaseFragmentActivity;
import com.selberix.seller.util.AppEnvironment;
import com.selberix.seller.util.BitmapSaver;
import com.selberix.seller.util.ImageLoaderConfig;
import com.selberix.seller.util.PriceCalculator;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

public class CommodityQRCodeActivity extends BaseFragmentActivity {
    CircleImageView ivCommodityPic;
    TextView tvCommodityPrice;
    TextView tvCommodityName;
    ImageView ivQRCode;
    /**
     * Null when encoding fails; otherwise held here until onDestroy recycles it.
     */
    Bitmap bitmapQRCode;
    /**
     * Also used as the saved file's name, e.g. the name "Tea" is saved as Tea.jpg.
     */
    String name;

    private void bindData(){
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        String bannerThumbnail = intent.getStringExtra("bannerThumbnail");
        name = intent.getStringExtra("name");
        String price = intent.getStringExtra("price");

        tvCommodityName.setText(name);
        // The "price" extra goes through PriceCalculator.formatFenToYuan before it is placed in
        // the currency format string.
        tvCommodityPrice.setText(getString(R.string.currency_sign_format, PriceCalculator.formatFenToYuan(price)));

        ImageLoaderConfig.getImageLoader().displayImage(bannerThumbnail, ivCommodityPic);
        try
        {
            // The encoded text is the url with "?qrcode" appended, so a url u becomes u?qrcode.
            bitmapQRCode = QRCodeEncoder.encode(url+"?qrcode");
            ivQRCode.setImageBitmap(bitmapQRCode);
        }
        catch (WriterException e)
        {

        }
    }

    private void onSaveToPhoneClick(){
        // Saves under the "commodity" cache folder provided by AppEnvironment.
        String dir = AppEnvironment.getCacheDir(context, "commodity");
        BitmapSaver.save(bitmapQRCode, new File(dir, name+".jpg"));
        AppEnvironment.onFileSaved(context);
        // Strips the external storage root from the folder path, so the toast shows only the part
        // below it.
        String simpleDir = dir.replace(Environment.getExternalStorageDirectory().getAbsolutePath(), "");
        toast("已保存"+simpleDir);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId())
        {
            case R.id.btnSaveToPhone:
                onSaveToPhoneClick();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commodity_qrcode);

        getHeaderView().setCenterText(R.string.activity_commodity_qrcode).addBackIcon();
        ivQRCode = (ImageView) findView(R.id.ivQRCode);
        ivCommodityPic = (CircleImageView) findView(R.id.ivCommodityPic);
        tvCommodityName = (TextView) findView(R.id.tvCommodityName);
        tvCommodityPrice = (TextView) findView(R.id.tvCommodityPrice);

        setOnClickListener(new int[]{R.id.btnSaveToPhone});
        bindData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycles the QR bitmap once the screen is gone and clears the reference; the null check
        // covers a failed encode.
        if(bitmapQRCode != null && !bitmapQRCode.isRecycled()){
            bitmapQRCode.recycle();
            bitmapQRCode=null;
        }
    }
}
