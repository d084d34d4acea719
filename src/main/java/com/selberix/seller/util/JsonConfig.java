/*
 * Holds formatting settings: two text fields that default to empty and an indent of 7.
 */
package com.selberix.seller.util;

public final class JsonConfig {
	
	protected String defaultText = "";
	
	
	protected String fallbackText = "";
	
	
	protected int indentSize = 7;
	
	protected JsonConfig(){}
}
