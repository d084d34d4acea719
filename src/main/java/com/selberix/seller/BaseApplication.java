/*
 * Holds the app-wide state: the signed-in shop, the cached store record, the server config, the
 * WeChat API handle and the list of live activities. onCreate sets the static instance first, then
 * installs a process-wide CookieHandler. That handler attaches the stored session token as a
 * usersession cookie to requests under BASE_URL. The token lives in SessionManager.prefs under
 * "KEY_SESSION"; the shop and config JSON are also kept there and re-parsed into fields when the
 * cache is empty. refresh asks the server for store info, and onResponse stores it, replaces the
 * config and notifies the mine and store fragments.
 */
package com.selberix.seller;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.webkit.CookieManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.selberix.seller.model.CommConfig;
import com.selberix.seller.model.ShopInfo;
import com.selberix.seller.model.StoreInfo;
import com.selberix.seller.util.ApiClient;
import com.selberix.seller.util.FragmentEventPoster;
import com.selberix.seller.util.ImageLoaderConfig;
import com.selberix.seller.util.ResponseCallback;
import com.selberix.seller.util.SessionManager;
import com.selberix.seller.util.StringUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Application：保存登录用户、店铺、配置和session
 */
public class BaseApplication extends Application implements ResponseCallback {

	/**
	 * Prefs key for the shop JSON, written by setShopInfo and read back in getShopInfo; logout
	 * removes it.
	 */
	private static final String KEY_USER = "KEY_USER";
	private static final String KEY_CONFIG = "KEY_CONFIG";

	/**
	 * Assigned in onCreate, so getInstance returns null before the application has been created.
	 */
	private static BaseApplication instance;

	/** 当前打开的Activity，退出时全部关闭 */
	private final List<Activity> activities = new ArrayList<Activity>();

	/**
	 * In-memory copy of the shop stored under KEY_USER; null means it is not loaded yet or the
	 * user is signed out.
	 */
	private ShopInfo user;

	/** 店铺信息缓存及其更新时间 */
	public StoreInfo store;
	/**
	 * Time in milliseconds of the last successful store fetch, set in onResponse; it stays 0 until
	 * one succeeds.
	 */
	public long storeTime;

	/**
	 * Null means getConfig must re-read prefs; setConfig clears it so the next read picks up the
	 * new JSON.
	 */
	private CommConfig config;

	/**
	 * Created lazily by getWxApi and reused after that.
	 */
	private IWXAPI wxApi;

	private boolean appStatus;
	private boolean launchState;

	public static BaseApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before anything else, so helpers and callbacks started below can already reach
		// getInstance.
		instance = this;
		SessionManager.getInstance();
		ImageLoaderConfig.getImageLoader();
		// 接口请求都带上session cookie
		CookieHandler.setDefault(new CookieHandler() {
			@Override
			public Map<String, List<String>> get(URI uri, Map<String, List<String>> requestHeaders) throws IOException {
				// Called by java.net HTTP connections for each request. The token is read afresh
				// every time, so login and logout take effect without reinstalling the handler.
				String token = getToken();
				// Requests to other hosts, and any request made while signed out, carry no cookie.
				// Any URL built by ApiEndpoint.getUrl starts with BASE_URL and so qualifies.
				if (StringUtils.isEmpty(token) || !uri.toString().startsWith(ApiEndpoint.BASE_URL)) {
					return Collections.emptyMap();
				}
				Map<String, List<String>> cookies = new HashMap<String, List<String>>();
				cookies.put("Cookie", Collections.singletonList("usersession=" + token));
				return cookies;
			}

			@Override
			public void put(URI uri, Map<String, List<String>> responseHeaders) throws IOException {
			}
		});
		// Activities are recorded in creation order and removed when destroyed; getTopActivity
		// relies on that order.
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				activities.add(activity);
			}

			public void onActivityDestroyed(Activity activity) {
				activities.remove(activity);
			}

			public void onActivityStarted(Activity activity) {
			}

			public void onActivityResumed(Activity activity) {
			}

			public void onActivityPaused(Activity activity) {
			}

			public void onActivityStopped(Activity activity) {
			}

			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}
		});
	}

	/** 退出应用 */
	public void exit() {
		// Loops over a copy because finishing an activity can lead to onActivityDestroyed removing
		// it from the list being looped over.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
	}

	/** 最上层的Activity，未打开任何Activity时为null */
	public Activity getTopActivity() {
		// The most recently created activity still alive counts as top. This follows creation
		// order, not which activity is currently in front.
		return activities.isEmpty() ? null : activities.get(activities.size() - 1);
	}

	/** 登录后保存的usersession，未登录为空 */
	public String getToken() {
		return SessionManager.prefs.getString("KEY_SESSION");
	}

	/** 把session写入WebView的cookie */
	public void syncCookies() {
		// Uses the same usersession cookie name as the CookieHandler, so WebView pages under
		// BASE_URL see the same session as API calls.
		CookieManager.getInstance().setCookie(ApiEndpoint.BASE_URL, "usersession=" + getToken());
	}

	public void logout() {
		// Once the session is removed, getShopInfo and refresh treat the app as signed out.
		SessionManager.prefs.remove("KEY_SESSION");
		SessionManager.prefs.remove(KEY_USER);
		user = null;
		// config is not cleared, so the last server config stays in use after logout.
		store = null;
		// Clears all WebView cookies, not only those for BASE_URL; the null callback means nothing
		// is told when the removal finishes.
		CookieManager.getInstance().removeAllCookies(null);
	}

	public IWXAPI getWxApi() {
		// Created and registered only once, on first use, with the app id from Config.
		if (wxApi == null) {
			wxApi = WXAPIFactory.createWXAPI(this, Config.WECHAT_APP_ID, true);
			wxApi.registerApp(Config.WECHAT_APP_ID);
		}
		return wxApi;
	}

	/** 登录用户，未登录返回null */
	public ShopInfo getShopInfo(boolean reload) {
		// Re-parses when nothing is cached or when reload is requested. A missing token gives null
		// even if shop JSON is still stored.
		if (user == null || reload) {
			String json = SessionManager.prefs.getString(KEY_USER);
			user = StringUtils.isEmpty(getToken()) || StringUtils.isEmpty(json) ? null : JSON.parseObject(json, ShopInfo.class);
		}
		return user;
	}

	public void setShopInfo(ShopInfo shopInfo) {
		user = shopInfo;
		// Saved as JSON so getShopInfo can rebuild the shop after a restart.
		SessionManager.prefs.saveString(KEY_USER, JSON.toJSONString(shopInfo));
		// 登录后网页（购物车等）也带上session
		syncCookies();
	}

	/** 店铺信息，reload或店铺有改动时重新获取 */
	public StoreInfo getStoreInfo(boolean reload) {
		// needRefresh lets other screens mark the store as changed. refresh is asynchronous, so
		// this call still returns the old store, which may be null; the new one arrives later in
		// onResponse.
		if (reload || store == null || store.needRefresh) {
			refresh();
		}
		return store;
	}

	/** 服务器在登录和店铺信息中下发的配置；未下发时只有页面地址 */
	public CommConfig getConfig() {
		if (config == null) {
			String json = SessionManager.prefs.getString(KEY_CONFIG);
			// Saved JSON wins outright; the defaults below are built only when nothing reads back.
			if (!StringUtils.isEmpty(json)) {
				return config = JSON.parseObject(json, CommConfig.class);
			}
			// Fallback: only the page URLs under BASE_URL/wap are filled, and every other field
			// keeps its default.
			config = new CommConfig();
			config.feedback_url = ApiEndpoint.BASE_URL + "/wap/feedback";
			config.cart_url = ApiEndpoint.BASE_URL + "/wap/cart";
			config.help_url = ApiEndpoint.BASE_URL + "/wap/about/help";
			config.about_url = ApiEndpoint.BASE_URL + "/wap/about/index";
			config.coupon_url = ApiEndpoint.BASE_URL + "/wap/coupon";
			config.order_url = ApiEndpoint.BASE_URL + "/wap/order";
			config.address_url = ApiEndpoint.BASE_URL + "/wap/address";
			config.haitao_id_url = ApiEndpoint.BASE_URL + "/wap/haitao_id";
			config.open_self_url = ApiEndpoint.BASE_URL + "/wap/open_self";
		}
		return config;
	}

	public void setConfig(String json) {
		// Clearing the cache makes the next getConfig parse this JSON; if the stored value reads
		// back empty, getConfig falls back to the defaults.
		SessionManager.prefs.saveString(KEY_CONFIG, json);
		config = null;
	}

	/** 重新获取店铺信息，完成后通知我的和店铺页面 */
	public void refresh() {
		// Skipped while signed out, so store stays unchanged.
		if (!StringUtils.isEmpty(getToken())) {
			// The null parameter map sends no query; the reply comes back to onResponse on this
			// object with code 30022.
			ApiClient.getWithQuery(ApiEndpoint.User_Store_GetInfo.getUrl(), null, ApiEndpoint.User_Store_GetInfo.requestCode, this);
		}
	}

	@Override
	public void onResponse(String response, int requestCode) {
		// Every reply on this callback is parsed, but only the store request with error 0 is acted
		// on. A failed request leaves store, config and storeTime untouched.
		JSONObject json = JSON.parseObject(response);
		if (ApiEndpoint.User_Store_GetInfo.requestCode == requestCode && json.getIntValue("error") == 0) {
			store = json.getObject("data", StoreInfo.class);
			// The config object nested inside data is saved as raw JSON text and parsed only when
			// getConfig next runs.
			setConfig(json.getJSONObject("data").getString("config"));
			storeTime = System.currentTimeMillis();
			// Both fragments are notified only after store and config are set, so they read the
			// fresh values.
			FragmentEventPoster.postMineFragmentEvent(BaseApplication.class);
			FragmentEventPoster.postStoreFragmentEvent(BaseApplication.class);
		}
	}

	@Override
	public void onErrorResponse(VolleyError error, int requestCode) {
	}

	public void setAppStatus(boolean appStatus) {
		this.appStatus = appStatus;
	}

	public void setLaunchState(boolean launchState) {
		this.launchState = launchState;
	}
}
