/*
 * Shows the installed version and two rows: one checks the server for a newer version, the other
 * opens the about page in a web view. The check compares the server's ver_code with the installed
 * version code. When the server's code is higher, it shows a dialog whose OK action queues the
 * package download with the system DownloadManager and stores the download id in preferences.
 */
package com.selberix.seller.ui.activity;

import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selberix.seller.ApiEndpoint;
import com.selberix.seller.R;
import com.selberix.seller.ui.BaseFragmentActivity;
import com.selberix.seller.ui.SimpleWebViewActivity;
import com.selberix.seller.util.ApiClient;
import com.selberix.seller.util.AppEnvironment;
import com.selberix.seller.util.DefaultResponseListener;
import com.selberix.seller.util.SessionManager;
import com.selberix.seller.util.UIHelp;
import com.selberix.seller.util.UIHelp.OnConfirmDialogClickListener;

public class AboutActivity extends BaseFragmentActivity{

	/**
	 * The loading indicator is shown before the request and dismissed in both the response and the
	 * error callbacks, so it never stays on screen after either outcome.
	 */
	private void appVersionCheck(){
		UIHelp.showLoading(context, "检查版本中...");
		ApiClient.post(ApiEndpoint.Comm_APPVersionCheck.getUrl(), null, ApiEndpoint.Comm_APPVersionCheck.requestCode, new DefaultResponseListener() {

			private OnConfirmDialogClickListener onConfirmDialogClickListener;
			
			@Override
			public void onResponse(String response, int requestCode) {
				UIHelp.dismissLoading();
				JSONObject jsonObject = JSON.parseObject(response);
				// A non-zero error field means the check failed on the server side; its msg is
				// shown and no version comparison happens.
				if(jsonObject.getIntValue("error")!=0){
					toast(jsonObject.getString("msg"));
				}else{
					JSONObject json=jsonObject.getJSONObject("data");
					int ver_code=json.getIntValue("ver_code");
					int appVerCode=AppEnvironment.getInstance(context).getVersionCode();
					// Equal codes count as up to date. For example, installed 12 and server 12
					// shows the no-update message and reveals the result label, while a server
					// code of 13 leads to the update dialog.
					if(appVerCode>=ver_code){
						toast(getString(R.string.app_version_check_nodiff));
						findView(R.id.tvVersionCheckResult).setVisibility(View.VISIBLE);
					}else{
						final String fileUrl=json.getString("file_url");
						int necessary=json.getIntValue("necessary");
						
						onConfirmDialogClickListener=new OnConfirmDialogClickListener() {
							
							@Override
							public void onOkClick() {
								DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
								DownloadManager.Request request=new DownloadManager.Request(Uri.parse(fileUrl));
								request.setTitle(getString(R.string.app_name));
								request.setMimeType("application/vnd.android.package-archive");
								request.allowScanningByMediaScanner();
								request.setVisibleInDownloadsUi(true);
								// The file is always saved under the same name in the public
								// Downloads folder, and the notification stays after completion.
								request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "selberix.apk");
								request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
								long downLoadId=downloadManager.enqueue(request);
								SessionManager.getInstance();
								// The id returned by enqueue is kept under the "downloadid" key.
								SessionManager.prefs.saveLong("downloadid", downLoadId);
							}
							
							@Override
							public void onCancelClick() {
								
							}
						};
						
						// When necessary equals 1, the code uses showDialog instead of
						// showConfirmDialog. Both use the same listener, whose cancel action does
						// nothing.
						if(necessary==1){
							UIHelp.showDialog(context, null, getString(R.string.app_update_hint), true, onConfirmDialogClickListener);
						}else{
							UIHelp.showConfirmDialog(context, getString(R.string.app_update_hint), onConfirmDialogClickListener); 
						}
					}
				}
			}

			@Override
			public void onErrorResponse(VolleyError error, int requestCode) {
				super.onErrorResponse(error, requestCode);
				UIHelp.dismissLoading();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.layoutVersionCheck:
			appVersionCheck();
			break;
		case R.id.layoutAbout:
			Intent intent=new Intent(context, SimpleWebViewActivity.class);
			// The page address is the API base URL with the about path appended, passed under the
			// "URL" extra.
			intent.putExtra("URL", ApiEndpoint.BASE_URL+"/wap/about/index");
			startActivity(intent);
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		getHeaderView().setCenterText(R.string.activity_about).addBackIcon();
		
		TextView tvVersionName=findView(R.id.tvVersionName);
		RelativeLayout layoutVersionCheck=findView(R.id.layoutVersionCheck);
		RelativeLayout layoutAbout=findView(R.id.layoutAbout);
		
		layoutAbout.setOnClickListener(this);
		layoutVersionCheck.setOnClickListener(this);
		
		tvVersionName.setText("v"+AppEnvironment.getInstance(context).getVersionName());
	}
}
