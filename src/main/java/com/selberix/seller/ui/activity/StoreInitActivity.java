/*
 * Lets the seller set a store name and logo, then opens the main tab screen. Tapping the avatar
 * opens the base class's picture menu. A successful crop is uploaded by onCropResultSuccess, and
 * onPostExecute keeps the returned file_path in tempURL and shows it in the avatar. The Next
 * button runs requestStoreEdit, which checks the name and tempURL before posting the store edit.
 * On success, onResponse writes the name and logo into the application's cached StoreInfo and
 * moves to TabHostActivity. A logo upload must therefore succeed before the store can be
 * submitted.
 */
package com.selberix.seller.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selberix.seller.BaseApplication;
import com.selberix.seller.R;
import com.selberix.seller.ApiEndpoint;
import com.selberix.seller.model.StoreInfo;
import com.selberix.seller.ui.BaseChoosePicActivity;
import com.selberix.seller.ui.TabHostActivity;
import com.selberix.seller.util.ApiClient;
import com.selberix.seller.util.FileUploadTask;
import com.selberix.seller.util.ImageLoaderConfig;
import com.selberix.seller.util.ResponseCallback;
import com.selberix.seller.util.StringUtils;
import com.selberix.seller.util.UploadCallback;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置店铺信息界面
 */
public class StoreInitActivity extends BaseChoosePicActivity implements
		ResponseCallback, UploadCallback {

	/*==========================================================================
	 * 变量
	 *=========================================================================*/
	private EditText etStoreName;                               // 店铺名称
	private CircleImageView ivStoreAvatar;                      // 店铺头像

	/**
	 * Server path of the uploaded logo. It stays empty until an upload answers with error 0, and
	 * each later successful upload overwrites it.
	 */
	private String tempURL;                                     // 临时logo
	/**
	 * Most recent upload task, kept so its progress dialog can be closed later, because
	 * dismissOnFinish is turned off.
	 */
	private FileUploadTask filePostTask;

	/*==========================================================================
	 * 方法
	 *=========================================================================*/
	/**
	 * 取消进度框
	 */
	private void dismissProgressDialog() {
		// Null until the first crop upload starts, so there is nothing to dismiss before then.
		if (filePostTask != null) {
			filePostTask.dismissProgress();
		}
	}
	
	/**
	 * 请求
	 */
	private void requestStoreEdit() {
		String storeName = etStoreName.getText().toString();
		if (StringUtils.isEmpty(storeName)) {
			toast(getString(R.string.store_name_hint));
			etStoreName.requestFocus();
		} else if (storeName.length() > 10 || storeName.length() < 2) {
			toast(getString(R.string.length_limit_format, getString(R.string.store_name), 2, 10));
			etStoreName.requestFocus();
		} else if (StringUtils.isEmpty(tempURL)) {
			toast("请设置店铺头像");
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("store_name", storeName);
			params.put("store_logo", tempURL);

			// The answer comes back through onResponse or onErrorResponse, with this requestCode
			// as the phase.
			ApiClient.post(ApiEndpoint.User_Store_Edit.getUrl(),
					params, ApiEndpoint.User_Store_Edit.requestCode, this);
		}
	}

	/**
	 * 进入到店铺首页
	 */
	private void toStoreFragment() {
		// 跳转到TabHost界面的我的页（店铺在其中）
		Intent intent = new Intent(context, TabHostActivity.class);
		// Passes the view id of the mine tab icon as the tab to show.
		intent.putExtra("CURRENT_TAB", R.id.ivMine);
		// CLEAR_TOP drops anything above an existing TabHostActivity in the back stack. finish()
		// then removes this screen so Back cannot return to it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	/*==========================================================================
	 * 回调
	 *=========================================================================*/
	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
			case R.id.btnNext:
				requestStoreEdit();
				break;
			case R.id.ivStoreAvatar:
				// Starts the base class's picture choice; a successful crop ends in
				// onCropResultSuccess.
				showMenuDialog();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store_init);
		getHeaderView().setCenterText(R.string.activity_store_init);

		etStoreName = (EditText) findView(R.id.etStoreName);
		// Typing stops at 10 characters, the upper bound that requestStoreEdit checks.
		etStoreName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
		ivStoreAvatar = (CircleImageView) findView(R.id.ivStoreAvatar);

		setOnClickListener(new int[]{R.id.ivStoreAvatar, R.id.btnNext});
	}

	@Override
	protected void onCropResultSuccess(Intent data) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("path", "store");
		params.put("crop", "");

		filePostTask = new FileUploadTask(context, ApiEndpoint.Comm_FileUpload.getUrl(), params, this);
		// Keeps the progress dialog up after the upload ends; every branch of onPostExecute closes
		// it through dismissProgressDialog.
		filePostTask.dismissOnFinish = false;
		filePostTask.execute(cropFile);
	}

	@Override
	public void onErrorResponse(VolleyError error, int phase) {
		// Failures of other phases are ignored here.
		if (ApiEndpoint.User_Store_Edit.requestCode == phase) {
			dismissProgressDialog();
		}
	}

	@Override
	public void onPostExecute(String response) {
		// 上传失败时response为null
		if (response == null) {
			dismissProgressDialog();
			return;
		}
		// Expects a JSON object with error, and then file_path or msg.
		JSONObject obj = JSON.parseObject(response);

		// fastjson's getIntValue yields 0 when "error" is absent, so a missing key takes the
		// success branch.
		if (obj.getIntValue("error") == 0) {
			tempURL = obj.getString("file_path");

			// 显示头像
			ImageLoaderConfig.getImageLoader().displayImage(tempURL, ivStoreAvatar);

			// 隐藏进度条
			dismissProgressDialog();
		} else {
			toast(obj.getString("msg"));
			dismissProgressDialog();
		}
	}

	@Override
	public void onResponse(String response, int phase) {
		if (ApiEndpoint.User_Store_Edit.requestCode == phase) {
			JSONObject obj = JSON.parseObject(response);

			if (obj.getIntValue("error") == 0) {
				// 初始化店铺信息
				StoreInfo store = BaseApplication.getInstance().getStoreInfo(false);
				// With no cached store, a new StoreInfo is created so the submitted values can
				// still be cached.
				if (store == null) {
					store = new StoreInfo();
				}
				store.avatarUrl = tempURL;
				store.name = etStoreName.getText().toString();
				// Stores the logo and the name as they are now in the field, and flags the entry
				// with needRefresh.
				store.needRefresh = true;
				// 更新Application中的店铺信息及更新时间
				BaseApplication application = BaseApplication.getInstance();
				application.store = store;
				// Records when the cached store was last written, in epoch milliseconds.
				application.storeTime = System.currentTimeMillis();

				// 跳转到TabHost界面
				toStoreFragment();
			} else {
				toast(obj.getString("msg"));
			}
		}
	}
}
