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
}
