/*
 * Public data holder for a product, shared by the list, detail, order and publish replies, with
 * the fields filled by name from JSON. Each reply sets only its own subset, so unset fields stay
 * null or 0. Money fields such as price, itemPrice and itemPriceFee are strings in fen and need
 * converting before they are shown in yuan.
 */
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
	/** 商品管理列表和自营商品详情的字段 */
	public String itemName;
	public String itemPic;
	/** 价格，单位分 */
	public String itemPrice;
	/** 代销利润，单位分 */
	public String itemPriceFee;
	public String itemNum;
	public String unItemUrl;
	public String itemPriceReward;
	public int itemReturnBean;
	public String typeId;
	public String typeName;
	public String itemNo;
	public String isNew;
	public String itemDetail;
	public String expressFee;
	/** 订单里商品的发货地 */
	public int itemPlaceId;
	/** 发布自营商品后的预览和分享 */
	public String picUrl;
	public String url;
	public String priceReward;
	public int returnBean;
	public int placeId;
}
