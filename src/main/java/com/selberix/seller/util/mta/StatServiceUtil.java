/*
 * Reports user actions in the seller app to Tencent's StatService as custom events. Each public
 * method maps one action to a fixed event id, or takes the event id from the caller. Count-only
 * actions go through trackCustomEvent. Actions that carry details build a Properties map of string
 * key-value pairs and pass it to trackCustomKVEvent. The class keeps no state, so calls can come
 * in any order, and each one reports a single event.
 */
package com.selberix.seller.util.mta;

import android.content.Context;

import com.tencent.stat.StatService;

import java.util.Properties;

/**
 * MTA 统计工具类
 */
public class StatServiceUtil {
    /**
     * Each constant's value is the exact event id sent to StatService, and the value matches the
     * field name, so editing a value changes which event gets counted.
     */
    public static final String appLaunchTimes = "appLaunchTimes";// app启动次数

    public static final String discovery_Row1 = "discovery_Row1";// 发现-1行

    public static final String discovery_Row2_1 = "discovery_Row2_1";// 发现-2行-1
    public static final String discovery_Row2_2 = "discovery_Row2_2";// 发现-2行-2

    public static final String discovery_Row3_1 = "discovery_Row3_1";// 发现-3行-1

    public static final String discovery_Row4_1 = "discovery_Row4_1";// 发现-4行-1
    public static final String discovery_Row4_2 = "discovery_Row4_2";// 发现-4行-2
    public static final String discovery_Row4_3 = "discovery_Row4_3";// 发现-4行-3

    public static final String discovery_Row5_1 = "discovery_Row5_1";// 发现-5行-1
    public static final String discovery_Row5_2 = "discovery_Row5_2";// 发现-5行-2
    public static final String discovery_Row5_3 = "discovery_Row5_3";// 发现-5行-3
    public static final String discovery_Row5_4 = "discovery_Row5_4";// 发现-5行-4
    public static final String discovery_Row5_5 = "discovery_Row5_5";// 发现-5行-5

    public static final String topic = "topic";// 话题

    public static final String classification = "classification";// 分类

    public static final String storeShare = "storeShare";// 分享店铺
    public static final String goodsShare = "goodsShare";// 分享商品

    public static final String dataStatistics = "dataStatistics";// 数据统计
    public static final String detailIncome = "detailIncome";// 收入明细
    public static final String withdraw = "withdraw";// 提现

    public static final String goodsManagement = "goodsManagement";// 商品管理

    public static final String addSelfSale = "addSelfSale"; // 添加自营
    public static final String addProxy = "addProxy"; // 添加代理

    /**
     * 统计APP启动
     */
    public static void onAppLaunch(Context context) {
        StatService.trackCustomEvent(context, appLaunchTimes);
    }

    /**
     * 统计发现第一行点击
     *
     * @param position 位置
     * @param title    标题
     * @param picUrl   图片链接
     * @param to_type  跳转类型
     * @param to_value 跳转值
     */
    public static void onDiscover_Row1Click(Context context, String position, String title, String picUrl, String to_type, String to_value) {
        // Properties is a Hashtable, so setProperty throws NullPointerException on a null value;
        // for example, a null picUrl throws at the "pic" line, and trackCustomKVEvent is never
        // reached.
        Properties prop = new Properties();
        // The position argument is stored under the key "index". Only this row's event records a
        // position.
        prop.setProperty("index",position);
        prop.setProperty("pic",picUrl);
        prop.setProperty("title",title);
        prop.setProperty("to_type",to_type);
        prop.setProperty("to_value",to_value);
        StatService.trackCustomKVEvent(context, discovery_Row1,prop);
    }

    /**
     * 统计发现除第一行点击
     *
     * @param title    标题
     * @param picUrl   图片链接
     * @param to_type  跳转类型
     * @param to_value 跳转值
     */
    public static void onDiscover_RowClick(Context context,String eventId, String title, String picUrl, String to_type, String to_value) {
        // Uses the same keys as the first-row event except "index", so these events carry no
        // position.
        Properties prop = new Properties();
        prop.setProperty("pic",picUrl);
        prop.setProperty("title",title);
        prop.setProperty("to_type",to_type);
        prop.setProperty("to_value",to_value);
        // The event id goes through unchanged, so the caller decides which row event is counted.
        StatService.trackCustomKVEvent(context, eventId,prop);
    }
    /**
     * 统计话题点击
     *
     * @param name    话题名称
     * @param id      话题ID
     */
    public static void onDiscover_TopicClick(Context context, String name, String id) {
        // Sends the topic's name and id as separate keys under the single topic event id.
        Properties prop = new Properties();
        prop.setProperty("name",name);
        prop.setProperty("id",id);
        StatService.trackCustomKVEvent(context, topic,prop);
    }

    /**
     * 统计分类点击
     */
    public static void onClassification_Click(Context context, String name) {
        // Only the category name is recorded; a null name throws before anything is tracked.
        Properties prop = new Properties();
        prop.setProperty("name",name);
        StatService.trackCustomKVEvent(context, classification,prop);
    }

    /**
     * 分享店铺
     */
    public static void onStoreShare(Context context,String name, String platform, String url) {
        // Store and goods shares use the same keys and differ only in the event id passed to
        // onShare.
        onShare(context,storeShare,name,platform,url);
    }

    /**
     * 分享商品
     */
    public static void onCommodityShare(Context context,String name, String platform, String url) {
        onShare(context,goodsShare,name,platform,url);
    }
    /**
     * Shared by both share methods. It records name, platform and url, and any null among them
     * throws NullPointerException before the event is sent.
     */
    private static void onShare(Context context,String eventId,String name, String platform, String url){
        Properties prop = new Properties();
        prop.setProperty("name",name);
        prop.setProperty("platform",platform);
        prop.setProperty("url",url);
        StatService.trackCustomKVEvent(context, eventId,prop);
    }

    /**
     * 数据统计
     */
    public static void onDataStatistics(Context context) {
        // Count-only event: trackCustomEvent is called with no properties, so only the number of
        // occurrences is recorded.
        StatService.trackCustomEvent(context, dataStatistics);
    }

    /**
     * 收入明细
     */
    public static void onDetailIncome(Context context) {
        // Count-only event for the income detail action, with no properties attached.
        StatService.trackCustomEvent(context, detailIncome);
    }

    /**
     * 提现
     */
    public static void onWithdraw(Context context) {
        // Count-only event for the withdraw action, with no properties attached.
        StatService.trackCustomEvent(context, withdraw);
    }

    /**
     * 商品管理
     */
    public static void onCommodityManagement(Context context) {
        // Count-only event sent under the goodsManagement id, even though the method name says
        // commodity.
        StatService.trackCustomEvent(context, goodsManagement);
    }

    /**
     * 添加自营
     */
    public static void onAddSelfSale(Context context) {
        // Count-only event for adding a self-sale item.
        StatService.trackCustomEvent(context, addSelfSale);
    }

    /**
     * 添加代理
     */
    public static void onAddProxy(Context context) {
        // Count-only event for adding a proxy item.
        StatService.trackCustomEvent(context, addProxy);
    }

}
