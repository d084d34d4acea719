/*
 * Plain holder for a shop's name, logo, phone, address, remark and integer status.
 */
package com.selberix.seller.model;

public final class ShopInfo {
	public String name;
	public String logo;
	public String phone;
	public String address;
	public String remark;
	public int status;
	
	@Override
	public final String toString() {
		return null;
	}
}
