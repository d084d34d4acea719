/*
 * One product spec option: the id sent back when posting, the text shown for the row, and its
 * stock count.
 */
package com.selberix.seller.model;

/**
 * 商品规格
 */
public class CommodityAttr {
	public int attrId;
	public String attrValue;
	public int attrNum;
}
