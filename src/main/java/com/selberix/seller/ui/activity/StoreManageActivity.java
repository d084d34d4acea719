/*
 * Runs the store profile screen, showing the cached store info and sending each row either to a
 * text editor activity or to a picture chooser. Name, WeChat and description go through
 * startActivityForResult, and onActivityResult copies the returned text into both the views and
 * the cached StoreInfo. A picture goes through crop, then a FileUploadTask upload, then a
 * store-edit post carrying the uploaded path. The base class's action value decides which field
 * and view each of those steps touches. tempURL and filePostTask carry state between these
 * asynchronous steps, and each new upload overwrites both.
 */
package com.selberix.seller.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selberix.seller.BaseApplication;
import com.selberix.seller.R;
import com.selberix.seller.ApiEndpoint;
import com.selberix.seller.util.ApiClient;
import com.selberix.seller.util.FileUploadTask;
import com.selberix.seller.util.FragmentEventPoster;
import com.selberix.seller.util.ImageLoaderConfig;
import com.selberix.seller.util.ResponseCallback;
import com.selberix.seller.util.UploadCallback;
import com.selberix.seller.model.StoreInfo;
import com.selberix.seller.ui.BaseChoosePicActivity;
import com.selberix.seller.ui.SimpleWebViewActivity;
import com.selberix.seller.ui.dialog.ChooseAvatarNoPhotoDialog;
import com.selberix.seller.ui.widget.HeaderView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;

public class StoreManageActivity extends BaseChoosePicActivity implements
		ResponseCallback, UploadCallback {
	/**
	 * These request codes tell the three editor results apart in onActivityResult.
	 */
	private final int REQUEST_CODE_STORE_NAME = 0x2abf;
	private final int REQUEST_CODE_STORE_WECHAT = 0x2abe;
	private final int REQUEST_CODE_STORE_DESCR = 0x2ac1;
	/**
	 * Action ids are passed to showMenuDialog and read back through getAction() after cropping,
	 * after the upload and after the edit reply. Each step uses them to pick the field name,
	 * cached property and image view.
	 */
	private final int ACTION_AVATAR = 3112701;
	private final int ACTION_BACKGROUND = 3112702;
	private final int ACTION_QRCODE = 3112703;
	
	private CircleImageView ivStoreAvatar;
	private ImageView ivStoreBackground;
	private ImageView ivStoreQRCodeImg;

	private TextView tvStoreName;
	private TextView tvStoreWeChat;
	private TextView tvStoreDescr;
	
	/**
	 * The task is kept so every later callback, including the store-edit reply, can dismiss the
	 * progress it opened.
	 */
	private FileUploadTask filePostTask;
	/**
	 * The uploaded file path is held between the upload reply and the store-edit reply, where it
	 * becomes the new picture URL.
	 */
	private String tempURL;

	private void bindStoreData() {
		// When no store info is cached, nothing is bound and the views keep their layout defaults.
		StoreInfo storeInfo = BaseApplication.getInstance().getStoreInfo(false);
		if( storeInfo != null ){
			tvStoreName.setText(storeInfo.name);
			tvStoreWeChat.setText(storeInfo.wechat);
			tvStoreDescr.setText(storeInfo.descr);

			ImageLoaderConfig.getImageLoader().displayImage(storeInfo.avatarUrl,
					ivStoreAvatar);

			ImageLoaderConfig.getImageLoader().displayImage(storeInfo.backgroundUrl,
					ivStoreBackground);
			
			ImageLoaderConfig.getImageLoader().displayImage(storeInfo.qrCodeUrl,
					ivStoreQRCodeImg);
		}
	}

	private void initListener() {
		// Clicks from all seven rows and buttons arrive in onClick.
		setOnClickListener(new int[] { R.id.layoutStoreName,
				R.id.layoutWeChat, R.id.btnStorePreview, R.id.layoutStoreAvatar,
				R.id.layoutDescribe, R.id.layoutStoreBackground, R.id.layoutStoreQRCodeImg });
	}

	private void initView() {
		// The header's listener is this activity, and onClick treats rightView the same as
		// btnStorePreview.
		getHeaderView()
				.setCenterText(R.string.activity_store_manage)
				.setDrawable(HeaderView.VIEW_RIGHT,
						R.mipmap.ic_store_preview_orange).addBackIcon()
				.setOnClickListener(this);

		ivStoreAvatar = (CircleImageView) findViewById(R.id.ivStoreAvatar);
		ivStoreBackground = (ImageView) findViewById(R.id.ivStoreBackground);
		ivStoreQRCodeImg = (ImageView) findView(R.id.ivStoreQRCodeImg);

		tvStoreDescr = (TextView) findViewById(R.id.tvStoreDescr);
		tvStoreWeChat = (TextView) findViewById(R.id.tvStoreWeChat);
		tvStoreName = (TextView) findViewById(R.id.tvStoreName);
	}

	private void onRightViewClick() {
		Intent intent = new Intent(context, SimpleWebViewActivity.class);
		StoreInfo storeInfo = BaseApplication.getInstance().getStoreInfo(false);
		// Still loading: there is no store page to open yet.
		if( storeInfo == null ){
			return;
		}
		intent.putExtra("URL", storeInfo.storeUrl);
		intent.putExtra("ACTION", SimpleWebViewActivity.ACTION_STORE_PREVIEW);
		startActivity(intent);
	}

	/**
	 * All three picture actions share this call. Its reply arrives in onResponse or
	 * onErrorResponse under the store-edit request code.
	 */
	private void requestStoreEdit(Map<String, String> params) {
		ApiClient.post(ApiEndpoint.User_Store_Edit.getUrl(), 
						params,
						ApiEndpoint.User_Store_Edit.requestCode, 
						this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the three editor codes with RESULT_OK are handled here. A cancelled editor leaves
		// the cached values untouched. A store info still loading has none to update: the editors
		// saved on the server, so it comes with the new values.
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only the name change posts a store fragment event. WeChat and description changes update
		// just the view and the cache.
		if( REQUEST_CODE_STORE_NAME == requestCode && resultCode == Activity.RESULT_OK ){
			String storeName = data.getStringExtra("storeName");
			tvStoreName.setText(storeName);
			StoreInfo store = BaseApplication.getInstance().getStoreInfo(false);
			if( store != null ){
				store.name = storeName;
			}
			FragmentEventPoster.postStoreFragmentEvent(getClass());
		}else if( REQUEST_CODE_STORE_WECHAT == requestCode && resultCode == Activity.RESULT_OK ){
			String storeWeChat = data.getStringExtra("storeWeChat");
			tvStoreWeChat.setText(storeWeChat);
			StoreInfo store = BaseApplication.getInstance().getStoreInfo(false);
			if( store != null ){
				store.wechat = storeWeChat;
			}
		}else if( REQUEST_CODE_STORE_DESCR == requestCode && resultCode == Activity.RESULT_OK ){
			String storeDesc = data.getStringExtra("storeDesc");
			tvStoreDescr.setText(storeDesc);
			StoreInfo store = BaseApplication.getInstance().getStoreInfo(false);
			if( store != null ){
				store.descr = storeDesc;
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.layoutStoreAvatar:
			super.showMenuDialog(ACTION_AVATAR);
			break;
		case R.id.layoutStoreName:
			// Each editor is prefilled with the text currently shown. Its returned extra key
			// matches the one read back in onActivityResult.
			startActivityForResult(
								new Intent(context, StoreEditNameActivity.class).
								putExtra("storeName", tvStoreName.getText()), 
								REQUEST_CODE_STORE_NAME);
			break;
		case R.id.layoutWeChat:
			startActivityForResult(
								new Intent(context, StoreEditWeChatActivity.class).
								putExtra("storeWeChat", tvStoreWeChat.getText()), 
								REQUEST_CODE_STORE_WECHAT);
			break;
		case R.id.layoutDescribe:
			startActivityForResult(
								new Intent(context, StoreEditDescrActivity.class).
								putExtra("storeDesc", tvStoreDescr.getText()), 
								REQUEST_CODE_STORE_DESCR);
			break;
		case R.id.layoutStoreBackground:
			// Only the background sets crop parameters here.
			super.showMenuDialog(ACTION_BACKGROUND);
			super.setCropParams(2, 1, 640, 300);
			break;
		case R.id.layoutStoreQRCodeImg:
			// The QR code uses a separate dialog variant but the same upload path as the other
			// pictures.
			super.showMenuDialog(new ChooseAvatarNoPhotoDialog(), ACTION_QRCODE);
			break;
		case R.id.btnStorePreview:
		case R.id.rightView:
			onRightViewClick();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store_manage);
		initView();
		initListener();
		// Views must be looked up in initView before bindStoreData fills them.
		bindStoreData();
	}

	@Override
	protected void onCropResultSuccess(Intent data) {
		
		// All three branches start the same upload to the "store" path. Which store field it fills
		// is decided later in onPostExecute, from the same action.
		if( ACTION_AVATAR == super.getAction() ){
			Map<String, String> fileParams = new HashMap<String, String>();
			fileParams.put("path", "store");
			fileParams.put("crop", "");
			filePostTask = new FileUploadTask(context, ApiEndpoint.Comm_FileUpload.getUrl(), fileParams, this);
			// Keeps the progress shown through the follow-up store-edit request. It is dismissed
			// on upload failure, on a network error, or when the edit is answered.
			filePostTask.dismissOnFinish = false;
			filePostTask.execute(cropFile);
		}else if( ACTION_BACKGROUND == super.getAction() ){
			Map<String, String> fileParams = new HashMap<String, String>();
			fileParams.put("path", "store");
			fileParams.put("crop", "");
			filePostTask = new FileUploadTask(context, ApiEndpoint.Comm_FileUpload.getUrl(), fileParams, this);
			filePostTask.dismissOnFinish = false;
			filePostTask.execute(cropFile);
		}else if( ACTION_QRCODE == super.getAction() ){
			Map<String, String> fileParams = new HashMap<String, String>();
			fileParams.put("path", "store");
			fileParams.put("crop", "");
			filePostTask = new FileUploadTask(context, ApiEndpoint.Comm_FileUpload.getUrl(), fileParams, this);
			filePostTask.dismissOnFinish = false;
			filePostTask.execute(cropFile);
		}
	}

	@Override
	public void onErrorResponse(VolleyError error, int requestCode) {
		if (ApiEndpoint.User_Store_Edit.requestCode == requestCode) {
			// Only a failed store-edit request is handled here, by dismissing the progress. A
			// failed upload is handled in onPostExecute.
			filePostTask.dismissProgress();
		}
	}

	@Override
	public void onPostExecute(String json) {
		// 上传失败时json为null
		if (json == null) {
			filePostTask.dismissProgress();
			return;
		}
		JSONObject jsonObj = JSON.parseObject(json);
		// Error 0 means the upload succeeded and file_path holds the stored path. Any other value
		// shows msg and ends the progress.
		if (jsonObj.getIntValue("error") == 0) {
			String filePath = jsonObj.getString("file_path");
			tempURL = filePath;
			
			Map<String, String> params = new HashMap<String, String>();
			// For example, after ACTION_BACKGROUND the post carries store_bg set to the uploaded
			// path.
			if( ACTION_AVATAR == getAction() ){
				params.put("store_logo", filePath);
			}else if( ACTION_BACKGROUND == getAction() ){
				params.put("store_bg", filePath);
			}else if( ACTION_QRCODE == getAction() ){
				params.put("store_qrcode", filePath);
			}
			
			requestStoreEdit(params);
		} else {
			toast(jsonObj.getString("msg"));
			filePostTask.dismissProgress();
		}
	}

	@Override
	public void onResponse(String response, int requestCode) {
		if( ApiEndpoint.User_Store_Edit.requestCode == requestCode ){
			JSONObject json = JSON.parseObject(response);
			if( json.getIntValue("error") != 0){
				toast(json.getString("msg"));
				filePostTask.dismissProgress();
			}else{
				// The progress is dismissed on both outcomes of the edit reply, which closes the
				// dialog the upload opened.
				filePostTask.dismissProgress();
				toast(getString(R.string.operation_succ));
				
				StoreInfo store = BaseApplication.getInstance().getStoreInfo(false);
				// Still loading: the loaded store info brings the new picture, so only the view changes.
				if( store == null ){
					store = new StoreInfo();
				}
				// The same action chooses which cached URL and which image view receive tempURL.
				if( ACTION_AVATAR == getAction() ){
					store.avatarUrl = tempURL;
					ImageLoaderConfig.getImageLoader().displayImage(tempURL, ivStoreAvatar);
				}else if( ACTION_BACKGROUND == getAction() ){
					store.backgroundUrl = tempURL;
					ImageLoaderConfig.getImageLoader().displayImage(tempURL, ivStoreBackground);
				}else if( ACTION_QRCODE == getAction() ){
					store.qrCodeUrl = tempURL;
					ImageLoaderConfig.getImageLoader().displayImage(tempURL, ivStoreQRCodeImg);
				}
				// This posts the same event the name change posts, after any successful picture
				// change.
				FragmentEventPoster.postStoreFragmentEvent(getClass());
			}
		}
	}
	
}
