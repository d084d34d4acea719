package com.selberix.seller.model;

/**
 * 商品
 */
public class Commodity {
	public String id;
	public String itemId;
	public String unItemId;
	public String name;
	public String subName;
	/** 价格，单位分 */
	public String price;
	public String profit;
	public String inventory;
	public String imageUrl;
	public String bannerThumbnail;
	public String overseasIcon;
	public String item_place_full_ico;
	public String specification;
	public String statusDesc;
	public String supplier;
	public int count;
	public int comboCount;
	public int promotionFlag;
	public int haitao;
	public int include_num;
	public int isProxyed;
	public int type;
	public int saleType;
}
