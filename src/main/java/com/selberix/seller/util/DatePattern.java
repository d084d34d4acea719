/*
 * Holds each date format string with a flag telling whether it is left out when input is matched,
 * so one list serves both output and detection.
 */
package com.selberix.seller.util;

/**
 * 日期格式，skipDetection的格式只用于输出，不参与识别
 */
public enum DatePattern {
	YYYY_MM_DD_HH_MM_SS("yyyy-MM-dd HH:mm:ss", false),
	YYYY_MM_DD("yyyy-MM-dd", false),
	HH_MM_SS("HH:mm:ss", true),
	MM_DD("MM-dd", true);

	public final String pattern;
	public final boolean skipDetection;

	DatePattern(String pattern, boolean skipDetection) {
		this.pattern = pattern;
		this.skipDetection = skipDetection;
	}
}
