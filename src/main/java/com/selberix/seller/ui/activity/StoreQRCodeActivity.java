/*
 * Shows a QR code for the store page, together with the store's name. When both are set, it also
 * shows the WeChat ID, description and avatar. onCreate looks up the views and then calls
 * bindData, which encodes storeUrl plus "?qrcode" into a bitmap held in bitmapQRCode. The save
 * button writes that bitmap as a JPEG into the app's "store" cache directory, named after the
 * displayed store-name text, and onDestroy recycles it.
 */
package com.selberix.seller.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.client.android.encode.QRCodeEncoder;
import com.google.zxing.WriterException;
import com.selberix.seller.BaseApplication;
import com.selberix.seller.R;
import com.selberix.seller.util.AppEnvironment;
import com.selberix.seller.util.BitmapSaver;
import com.selberix.seller.util.ImageLoaderConfig;
import com.selberix.seller.util.StringUtils;
import com.selberix.seller.model.StoreInfo;
import com.selberix.seller.ui.BaseFragmentActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

public class StoreQRCodeActivity extends BaseFragmentActivity {
	TextView tvStoreName;
	TextView tvStoreDescr;
	TextView tvStoreWeChat;
	
	CircleImageView ivStoreAvatar;
	
	ImageView ivQRCode;
	Bitmap bitmapQRCode;

	private void bindData() {
		// With no cached store info, nothing is bound and no bitmap is made.
		StoreInfo store = BaseApplication.getInstance().getStoreInfo(false);
		
		if( store != null ){
			tvStoreName.setText(getString(R.string.store_name_format, store.name));
			
			// The extra info block is shown only when both the WeChat ID and the description are
			// non-empty. With only one of them, the block keeps its layout visibility.
			if( !StringUtils.isEmpty(store.wechat) && !StringUtils.isEmpty(store.descr) ){
				findViewById(R.id.layoutStoreInfo).setVisibility(View.VISIBLE);
				tvStoreWeChat.setText(store.wechat);
				tvStoreDescr.setText(getString(R.string.store_descr_label_colon_format, store.descr));
				ImageLoaderConfig.getImageLoader().displayImage(store.avatarUrl, ivStoreAvatar);
			}
			
			String content = store.storeUrl + "?qrcode";
			try {
				bitmapQRCode = QRCodeEncoder.encode(content);
				ivQRCode.setImageBitmap(bitmapQRCode);
			} catch (WriterException e) {
			}
		}
	}

	private void onSaveToPhoneClick() {
		String dir = AppEnvironment.getCacheDir(context, "store");
		// The file name is the displayed text built from store_name_format, not the raw
		// store.name.
		BitmapSaver.save(bitmapQRCode, new File(dir, tvStoreName.getText().toString() + ".jpg"));
		AppEnvironment.onFileSaved(context);
		// The toast shows the directory with the external storage root removed, so the path reads
		// relative to that root.
		toast("已保存" + dir.replace(Environment.getExternalStorageDirectory().getAbsolutePath(), ""));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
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
		setContentView(R.layout.activity_store_qrcode);
		getHeaderView().setCenterText(R.string.activity_store_qrcode).addBackIcon();

		ivQRCode = (ImageView) findViewById(R.id.ivQRCode);
		tvStoreName = (TextView) findViewById(R.id.tvStoreName);
		
		ivStoreAvatar = (CircleImageView) findView(R.id.ivStoreAvatar);
		tvStoreWeChat = (TextView) findView(R.id.tvStoreWeChat);
		tvStoreDescr = (TextView) findView(R.id.tvStoreDescr);
		
		setOnClickListener(new int[] { R.id.btnSaveToPhone });

		bindData();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycling frees the bitmap's pixels, and clearing the field stops any later code from
		// reaching the recycled bitmap.
		if( bitmapQRCode != null && !bitmapQRCode.isRecycled() ){
			bitmapQRCode.recycle();
			bitmapQRCode = null;
		}
	};

}
