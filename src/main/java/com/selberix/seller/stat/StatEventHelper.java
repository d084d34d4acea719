package com.selberix.seller.stat;

import android.content.Context;

import com.tencent.stat.StatService;

import java.util.Properties;

/**
 * SDK统计帮助类
 */
public final class StatEventHelper {
	/**
	 * 自定義統計事件
	 * 
	 * @param context
	 * @param eventId
	 * @param name
	 * @param platform
	 * @param url
	 */
	public static void trackEvent(Context context, String eventId, String name, String platform, String url) {
		// Properties rejects null values, so name, platform and url must all be non-null or this
		// throws before tracking.
		Properties p = new Properties();
		p.setProperty("name", name);
		p.setProperty("platform", platform);
		p.setProperty("url", url);
		StatService.trackCustomKVEvent(context, eventId, p);
	}
}
