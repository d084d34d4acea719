/*
 * Pairs an integer code with a text label, set either directly or through the constructor.
 */
package com.selberix.seller.model;

/**
 * 
 * 带Id和文本标签的类
 */
public final class IdLabel {
	public IdLabel() {
	}
	
	public IdLabel(int code, String label) {
		this.code = code;
		this.label = label;
	}
	public int code;
	public String label;
}
