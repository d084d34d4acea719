/*
 * Plain holder for an item title, integer quantity and float rate.
 */
package com.selberix.seller.model;

public final class ItemSummary {
	public String title;
	public int quantity;
	public float rate;
	
	@Override
	public final String toString() {
		return null;
	}
}
