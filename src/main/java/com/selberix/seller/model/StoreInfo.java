/*
 * Store profile loaded by BaseApplication.refresh and cached in BaseApplication.store; setting
 * needRefresh makes getStoreInfo fetch it again.
 */
package com.selberix.seller.model;

/**
 * 店铺信息
 */
public class StoreInfo {
	public String name;
	public String descr;
	public String wechat;
	public String avatarUrl;
	public String backgroundUrl;
	public String qrCodeUrl;
	public String storeUrl;
	public String previewUrl;
	/** 是否开通自营 */
	public boolean openSelf;
	/** 店铺有改动，下次读取时重新获取 */
	public boolean needRefresh;
}
