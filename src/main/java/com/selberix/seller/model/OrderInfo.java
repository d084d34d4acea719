/*
 * Plain holder for a nickname, integer level and subtitle.
 */
package com.selberix.seller.model;

public final class OrderInfo {
	public String nickname;
	public int level;
	public String subtitle;
	
	@Override
	public final String toString() {
		return null;
	}
}
