/*
 * Order data holder; commodities lists the products in the order, and status arrives as text while
 * orderStatus arrives as a number.
 */
package com.selberix.seller.model;

import java.util.List;

/**
 * 订单
 */
public class Order {
	public String orderId;
	public String orderNumber;
	public String price;
	public String reward;
	public String status;
	public int saleType;
	public List<Commodity> commodities;
	/** 订单列表接口的其余字段 */
	public int buyerId;
	public String totalFee;
	public int buyNums;
	public int orderStatus;
	public String storeLogo;
}
