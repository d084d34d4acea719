/*
 * Splash screen that picks the first destination after a one-second delay. On the first launch it
 * broadcasts a home-screen shortcut request, marks the session as initialised and opens the guide.
 * On later launches it shows the ad cached from the previous launch, lets a tap on it route
 * through forward, and moves to the main tabs after two seconds; meanwhile it fetches the current
 * ad config and pre-downloads its image for the next launch. Push notification clicks seen in
 * onResume are routed through forward too. Every path into the main tabs goes through start, whose
 * hasStarted flag makes it run only once.
 */
package com.selberix.seller.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selberix.seller.BaseApplication;
import com.selberix.seller.R;
import com.selberix.seller.ApiEndpoint;
import com.selberix.seller.util.ApiClient;
import com.selberix.seller.util.ImageLoaderConfig;
import com.selberix.seller.util.ResponseCallback;
import com.selberix.seller.util.SessionManager;
import com.selberix.seller.util.StringUtils;
import com.selberix.seller.ui.BaseFragmentActivity;
import com.selberix.seller.ui.SimpleWebViewActivity;
import com.selberix.seller.ui.TabHostActivity;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.stat.StatService;

import java.io.File;

public class LauncherActivity extends BaseFragmentActivity {
	private boolean hasStarted = false;
	ImageView ivLauncherBackgroundPic;

	/**
	 * Displays the previous launch's ad rather than the one just fetched, so the fresh response
	 * only affects the next launch.
	 */
	private void adCheck() {
		// 先显示已缓存的广告，再拉取最新的广告配置
		adParser(getLastADResp());

		ApiClient.getWithQuery(ApiEndpoint.Comm_AD.getUrl(), null, ApiEndpoint.Comm_AD.requestCode, new ResponseCallback() {

			@Override
			public void onErrorResponse(VolleyError error, int requestType) {
				// The cached ad has already started or scheduled start; the hasStarted guard turns
				// this extra call into a no-op.
				start();
			}

			@Override
			public void onResponse(String response, int requestType) {
				JSONObject resp = JSON.parseObject(response);
				if (resp.getIntValue("error") == 0) {
					// Stores the raw "data" text that getLastADResp parses on the next launch.
					saveLastADResp(resp.getString("data"));

					JSONObject json = resp.getJSONObject("data");
					if (json.getIntValue("is_show") == 1) {
						String imgUrl = json.getString("pic");
						//图片未缓存时先下载
						File file = ImageLoader.getInstance().getDiskCache().get(imgUrl);
						// Downloads the image into the disk cache without displaying it, so
						// adParser finds it cached next time.
						if (file == null) {
							ImageLoaderConfig.getImageLoader().loadImage(imgUrl, null);
						}
					}
				}
			}
		});

	}

	/**
	 * Each branch calls start first, so the main tabs are launched before the target and the
	 * target opens above them. An unknown to_type opens nothing and leaves navigation to the
	 * pending start.
	 */
	final void forward(JSONObject data) {
		String toType = data.getString("to_type");
		String toValue = data.getString("to_value");

		// topic:专题 type:分类 url:网页 item:宝贝
		if ("topic".equals(toType)) {
			start();
			Intent intent = new Intent(context, DiscoverTopicActivity.class);
			intent.putExtra("topic_id", toValue);
			intent.putExtra("topic_title", data.getString("title"));
			startActivity(intent);
		} else if ("item".equals(toType)) {
			start();
			Intent intent = new Intent(context, CommodityDetail2Activity.class);
			intent.putExtra("itemId", toValue);
			startActivity(intent);
		} else if ("type".equals(toType)) {
			start();
			Intent intent = new Intent(context, CommodityListProxyActivity.class);
			intent.putExtra("id", toValue);
			intent.putExtra("title", data.getString("title"));
			startActivity(intent);
		} else if ("url".equals(toType)) {
			start();
			Intent intent = new Intent(context, SimpleWebViewActivity.class);
			intent.putExtra("URL", toValue);
			startActivity(intent);
		} else if ("go_order".equals(toType)) {
			start();
			Intent intent = new Intent(context, OrderDetailActivity.class);
			intent.putExtra("orderId", toValue);
			startActivity(intent);
		} else {
			// 不支持的 to_type，不做跳转
		}
	}

	final void launcherCheck() {
		SessionManager.getInstance();
		// isInited is false only before KEY_ISINITED is saved below, which marks the first launch.
		if (!SessionManager.isInited()) {
			// 创建快捷方式的Intent
			Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
			// 取得快捷方式的名字
			String shortcutNameStr = getResources().getString(R.string.app_name_launch);
			// 快捷方式的名字
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutNameStr);
			shortcutIntent.putExtra("duplicate", false);
			// 指定当前的Activity为快捷方式启动的对象
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
					new Intent().setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(this, LauncherActivity.class));
			// 快捷方式的图标
			Parcelable shortcutIconResource = Intent.ShortcutIconResource.fromContext(this, R.mipmap.ic_launcher);

			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, shortcutIconResource);
			sendBroadcast(shortcutIntent);

			SessionManager.getInstance();
			if (!SessionManager.isInited()) {
				SessionManager.prefs.saveBoolean("KEY_MESSAGE_REMIND", true);
				SessionManager.prefs.saveBoolean("KEY_ISINITED", true);
			}
			// start is not called here, so hasStarted stays false and the main tabs are not opened
			// on first launch.
			Intent i = new Intent(context, APPGuide2Activity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
		} else {
			adCheck();
		}
	}

	/**
	 * Guards against the several callers that may all reach this (delayed runnable, ad error
	 * callback, forward, push click); only the first opens the main tabs and finishes the splash.
	 */
	final void start() {
		if (!hasStarted) {
			Intent intent = new Intent(context, TabHostActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();

			hasStarted = true;
		}
	}

	/**
	 * Example: {"is_show":1,"pic":url} with url in the disk cache shows the image, makes a tap
	 * call forward, and calls start after 2000 ms. If the image is not cached, it starts a
	 * download for later and calls start at once, as it also does for null or is_show other than
	 * 1.
	 */
	void adParser(final JSONObject json) {
		if (json != null && json.getIntValue("is_show") == 1) {
			String imgUrl = json.getString("pic");
			//如果图片已经缓存
			File file = ImageLoader.getInstance().getDiskCache().get(imgUrl);
			if (file != null) {
				ImageLoaderConfig.getImageLoader().displayImage(imgUrl, ivLauncherBackgroundPic);

				ivLauncherBackgroundPic.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						forward(json);
					}
				});

				new Handler().postDelayed(new Runnable() {
					public void run() {
						start();
					}
				}, 2000);
				return;
			} else {
				ImageLoaderConfig.getImageLoader().loadImage(imgUrl, null);
			}
		}
		start();
	}

	JSONObject getLastADResp() {
		SessionManager.getInstance();
		String content = SessionManager.prefs.getString("LAST_AD_RESP");
		// An empty preference yields null, which adParser treats as no ad.
		if (StringUtils.isEmpty(content)) {
			return null;
		}
		return JSONObject.parseObject(content);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_launcher);
		ivLauncherBackgroundPic = (ImageView) findViewById(R.id.ivLauncherBackgroundPic);
		new Handler().postDelayed(new Runnable() {
			public void run() {
				// Skipped when back closed the splash before anything started.
				if (hasStarted || !isFinishing()) {
					launcherCheck();
				}
			}
		}, 1000);

		// The statistics event and application flags are set off the main thread so they do not
		// delay the splash.
		new Thread(new Runnable() {

			@Override
			public void run() {
				StatService.trackCustomEvent(context, "appLaunchTimes");
				BaseApplication.getInstance().setAppStatus(false);
				BaseApplication.getInstance().setLaunchState(false);
			}
		}).start();
	}

	void saveLastADResp(String content) {
		SessionManager.getInstance();
		SessionManager.prefs.saveString("LAST_AD_RESP", content);
	}

	@Override
	protected void onPause() {
		super.onPause();
		XGPushManager.onActivityStoped(this);
	}

	XGPushClickedResult click;

	@Override
	protected void onResume() {
		super.onResume();
		// A non-null result means the activity was opened from a push notification; its custom
		// content is expected to hold the same to_type/to_value JSON that forward reads.
		click = XGPushManager.onActivityStarted(this);
		if (click != null) {
			String customMsg = click.getCustomContent();
			JSONObject data = JSON.parseObject(customMsg);
			if (data != null) {
				forward(data);
			}
		}
	}
}
