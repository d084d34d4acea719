/*
 * Plain holder for a coupon's label, integer kind and integer amount.
 */
package com.selberix.seller.model;

public final class CouponInfo {
	public String label;
	public int kind;
	public int amount;
	
	@Override
	public final String toString() {
		return null;
	}
}
