/*
 * Shows the logged-in shop's profile and app settings, and sends each tapped row to an editor
 * screen, the picture chooser, a network check or a local action. Profile text and the avatar come
 * from the shop info cached in BaseApplication. Edits come back through onActivityResult or the
 * upload callback, which write the new value into that same cached object and post a mine-fragment
 * event so other screens can refresh. The avatar path runs through the base class: showMenuDialog
 * starts it, onCropResultSuccess previews and uploads cropFile, and onPostExecute applies the
 * server's URL.
 */
package com.selberix.seller.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selberix.seller.ApiEndpoint;
import com.selberix.seller.BaseApplication;
import com.selberix.seller.R;
import com.selberix.seller.model.ShopInfo;
import com.selberix.seller.ui.BaseChoosePicActivity;
import com.selberix.seller.ui.SimpleWebViewActivity;
import com.selberix.seller.ui.TabHostActivity;
import com.selberix.seller.util.ApiClient;
import com.selberix.seller.util.AppEnvironment;
import com.selberix.seller.util.BitmapSaver;
import com.selberix.seller.util.ConfirmDialogCallback;
import com.selberix.seller.util.DefaultResponseListener;
import com.selberix.seller.util.DialogUtils;
import com.selberix.seller.util.FileUploadTask;
import com.selberix.seller.util.FragmentEventPoster;
import com.selberix.seller.util.ImageLoaderConfig;
import com.selberix.seller.util.SessionManager;
import com.selberix.seller.util.UploadCallback;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

import com.android.volley.VolleyError;
import android.app.DownloadManager;

public class UserInfoActivity extends BaseChoosePicActivity implements UploadCallback {
	
	/**
	 * Request codes tell the three editor screens apart in onActivityResult, so each value must
	 * stay distinct from the others.
	 */
	private final static int REQUEST_CODE_EDIT_NAME = 1515;
	private final static int REQUEST_CODE_EDIT_PWD = 1600;
	private final static int REQUEST_CODE_EDIT_DESCRIPTION = 1157;
	
	private CircleImageView ivUserAvatar;
	private TextView tvAccount;
	private TextView tvNickname;
	private TextView tvDescription;
	/**
	 * Shows the version name at start, and is replaced by the no-update text when a version check
	 * finds nothing newer.
	 */
	TextView tvVersionCheckResult;
	private TextView tvServiceMobile;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo);
		
		getHeaderView().setCenterText(R.string.activity_userinfo).addBackIcon();
		
		initView();
		
		// Both calls send their ids to the same onClick switch below.
		setOnClickListener(new int[]{R.id.layoutNickName, R.id.layoutUserAvatar, R.id.btnLogout,R.id.layoutPwd,R.id.layoutDescription});
		setOnClickListener(new int[]{R.id.layoutAbout,R.id.layoutVersionCheck, R.id.layoutClearCache, R.id.layoutToAPPMarket});
		
		// Must run after initView, because it writes into the views that method looks up.
		bindUserData();
		
		// For example, a versionName of 1.2 displays as v1.2.
		tvVersionCheckResult.setText("v" + AppEnvironment.getInstance(context).getVersionName());
		tvServiceMobile.setText(BaseApplication.getInstance().getConfig().tel_400);
	}

	private void initView() {
		ivUserAvatar = (CircleImageView)findViewById(R.id.ivUserAvatar);
		tvAccount = (TextView)findViewById(R.id.tvAccount);
		tvNickname = (TextView)findViewById(R.id.tvNickname);
		tvDescription = (TextView)findViewById(R.id.tvDescription);
		tvVersionCheckResult = (TextView)findViewById(R.id.tvVersionCheckResult);
		tvServiceMobile = findView(R.id.tvServiceMobile);
	}

	private void bindUserData() {
		// Fields are mapped exactly as the code has them: logo fills the nickname row, name the
		// account row, remark the description, and address is loaded as the avatar image URL. The
		// editors and the upload callback write back into these same fields.
		ShopInfo shopInfo = BaseApplication.getInstance().getShopInfo(false);
		tvNickname.setText(shopInfo.logo);
		tvAccount.setText(shopInfo.name);
		tvDescription.setText(shopInfo.remark);
		
		ImageLoaderConfig.getImageLoader().displayImage(shopInfo.address, ivUserAvatar);
	}

	@Override
	public void onClick(View v) {
		// The base class handles its clicks first; here the leftView case simply closes the
		// screen.
		super.onClick(v);
		Intent intent;
		switch (v.getId()) {
		case R.id.layoutUserAvatar:
			// The base class runs the picture menu, and its successful result arrives in
			// onCropResultSuccess.
			super.showMenuDialog();
			break;
		case R.id.layoutNickName:
			intent = new Intent(context, UserInfoEditNameActivity.class);
			// Passes the current text so the editor opens with it; UserInfoEditNameActivity reads
			// it back under the same nickname key.
			intent.putExtra("nickname", tvNickname.getText());
			startActivityForResult(intent, REQUEST_CODE_EDIT_NAME);
			break;
		case R.id.layoutDescription:
			forwardEditDescription();
			break;
		case R.id.layoutPwd:
			intent = new Intent(context, UserInfoEditPwdActivity.class);
			// A successful password change also closes this screen; see the REQUEST_CODE_EDIT_PWD
			// branch in onActivityResult.
			startActivityForResult(intent, REQUEST_CODE_EDIT_PWD);
			break;
		case R.id.layoutVersionCheck:
			appVersionCheck();
			break;
		case R.id.layoutClearCache:
			onClearCacheClick();
			break;
		case R.id.layoutAbout:
			onAboutClick();
			break;
		case R.id.layoutToAPPMarket:
			onToAPPMarketClick();
			break;
		case R.id.btnLogout:
			onLogoutClick();
			break;
		case R.id.leftView:
			this.finish();
			break;
		}
	}
	
	@Override
	protected void onCropResultSuccess(Intent data) {
		// cropFile is set by the base class. The local file is shown at once as a preview, and
		// onPostExecute later swaps it for the server URL.
		String uri = Uri.fromFile(cropFile).toString();
		ImageLoaderConfig.getImageLoader().displayImage(uri, ivUserAvatar);
		
		// This activity is the UploadCallback, so the upload result arrives in onPostExecute.
		FileUploadTask uploadTask = new FileUploadTask(context, ApiEndpoint.User_SetAvatar.getUrl(), this);
		uploadTask.execute(cropFile);
	}

	@Override
	public void onPostExecute(String response) {
		// 上传失败时response为null
		if (response == null) {
			return;
		}
		// With error 0 the reply carries data.avatar, the new image URL. Any other code shows msg
		// and leaves the local preview on screen.
		JSONObject json = JSON.parseObject(response);
		if(json.getIntValue("error") == 0) {
			JSONObject jsonData = json.getJSONObject("data");
			String avatar = jsonData.getString("avatar");
			
			// Writes the URL into the cached shop info so later getShopInfo reads return the new
			// avatar, then notifies other screens.
			BaseApplication.getInstance().getShopInfo(false).address = avatar;
			ImageLoaderConfig.getImageLoader().displayImage(avatar, ivUserAvatar);
			
			FragmentEventPoster.postMineFragmentEvent(getClass());
		}else {
			toast(json.getString("msg"));
		}
	}
	
	private void forwardEditDescription() {
		Intent intent = new Intent(context, UserInfoEditDescriptionActivity.class);
		intent.putExtra("description", tvDescription.getText());
		startActivityForResult(intent, REQUEST_CODE_EDIT_DESCRIPTION);
	}
	
	private void onLogoutClick() {
		// Clears the session first, then opens TabHostActivity on the discover tab.
		// FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing TabHostActivity, and finish
		// removes this one.
		BaseApplication.getInstance().logout();
		
		Intent intent = new Intent(context, TabHostActivity.class);
		intent.putExtra("CURRENT_TAB", R.id.ivDiscover);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
	
	void onAboutClick() {
		Intent intent = new Intent(context, SimpleWebViewActivity.class);
		intent.putExtra("URL", BaseApplication.getInstance().getConfig().about_url);
		startActivity(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every branch requires RESULT_OK, so backing out of an editor leaves the shown value
		// unchanged. The editors set OK only together with an Intent that carries the new value.
		if(REQUEST_CODE_EDIT_NAME == requestCode && resultCode == RESULT_OK) {
			String nickname = data.getStringExtra("nickname");
			tvNickname.setText(nickname);
			
			BaseApplication.getInstance().getShopInfo(false).logo = nickname;
			
			FragmentEventPoster.postMineFragmentEvent(getClass());
		}else if(REQUEST_CODE_EDIT_PWD == requestCode && resultCode == RESULT_OK) {
			// The password screen always reports OK once it has handled a successful change, so
			// this screen closes as well.
			finish();
		}else if(REQUEST_CODE_EDIT_DESCRIPTION == requestCode && resultCode == RESULT_OK){
			String description = data.getStringExtra("description");
			tvDescription.setText(description);
			
			BaseApplication.getInstance().getShopInfo(false).remark = description;
			
			FragmentEventPoster.postMineFragmentEvent(getClass());
		}
	}
	
	private void onToAPPMarketClick() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The market URI points at this app's own package. If no app can handle it, the
		// ActivityNotFoundException is caught and nothing happens.
		intent.setData(Uri.parse("market://details?id=" + getPackageName()));
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
		}
	}
	
	private void appVersionCheck() {
		// The progress dialog is dismissed on both the response path and the error path.
		DialogUtils.showProgress(context, "检查版本中...");
		
		ApiClient.getWithQuery(ApiEndpoint.Comm_APPVersionCheck.getUrl(), null, ApiEndpoint.Comm_APPVersionCheck.requestCode, new DefaultResponseListener() {
			@Override
			public void onResponse(String response, int requestCode) {
				DialogUtils.dismissProgress();
				JSONObject json = JSON.parseObject(response);
				if(json.getIntValue("error") != 0) {
					toast(json.getString("msg"));
					return;
				}
				
				JSONObject data = json.getJSONObject("data");
				
				int newVersionCode = data.getIntValue("ver_code");
				
				int versionCode = AppEnvironment.getInstance(context).getVersionCode();
				// Integer version codes are compared, not names. With a local code of 12, a
				// ver_code of 12 or lower reports no update, while 13 goes on to offer the
				// download.
				if(versionCode >= newVersionCode) {
					toast(getString(R.string.app_version_check_nodiff));
					tvVersionCheckResult.setText(getString(R.string.app_version_check_nodiff));
					return;
				}
				
				final String fileUrl = data.getString("file_url");
				// necessary equal to 1 passes true as the dialog flag. Any other value, including
				// a missing field that getIntValue reads as 0, passes false.
				int necessary = data.getIntValue("necessary");
				
				ConfirmDialogCallback onConfirmDialogClickListener = new ConfirmDialogCallback() {
					
					@Override
					public void onOkClick() {
						// Hands the APK download to the system DownloadManager, which saves it as
						// sellerapp.apk in the public Downloads folder and shows a notification
						// when done. The returned id is stored under downloadid in SessionManager
						// preferences.
						DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
						DownloadManager.Request request = new DownloadManager.Request(Uri.parse(fileUrl));
						request.setTitle(getString(R.string.app_name)); 
						request.setMimeType("application/vnd.android.package-archive");
						request.allowScanningByMediaScanner();
						request.setVisibleInDownloadsUi(true);
						request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "sellerapp.apk");
						request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
						long downloadid;
						downloadid = downloadManager.enqueue(request);
						SessionManager.getInstance();
						SessionManager.prefs.saveLong("downloadid", downloadid);
					}

					@Override
					public void onCancelClick() {
						
					}
				};  
				
				if(necessary == 1) {
					DialogUtils.showDefaultConfirmDialog(context, getString(R.string.app_update_hint), true, onConfirmDialogClickListener);
				}else {
					DialogUtils.showDefaultConfirmDialog(context, getString(R.string.app_update_hint), false, onConfirmDialogClickListener);
				}
				
			}
			
			@Override
			public void onErrorResponse(VolleyError error, int requestCode) {
				super.onErrorResponse(error, requestCode);
				DialogUtils.dismissProgress();
			}
		});
	}
	
	private void onClearCacheClick() {
		try {
			// Clears the image loader's disk cache, then deletes the package-named cache folder on
			// external storage and both app cache dirs. For package p, the path is <external
			// storage>/p/cache/. Any exception stops the remaining steps and skips the toast.
			ImageLoader mImageLoader = ImageLoader.getInstance();
			mImageLoader.clearDiskCache();
			AppEnvironment.getInstance(context);
			
			String diskPath = Environment.getExternalStorageDirectory().getAbsolutePath()+ "/" + context.getPackageName() + "/cache/";
			BitmapSaver.deleteRecursive(new File(diskPath));
			BitmapSaver.deleteRecursive(getCacheDir());
			BitmapSaver.deleteRecursive(getExternalCacheDir());
			toast(getString(R.string.cache_cleared));
		}catch(Exception e) {
			
		}
		
	}
	
}
