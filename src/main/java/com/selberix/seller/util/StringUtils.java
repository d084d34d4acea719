/*
 * Checks and converts request and form strings with precompiled patterns; every check returns
 * false for null rather than throwing.
 */
package com.selberix.seller.util;

import java.util.regex.Pattern;

/**
 * 字符串工具类
 */
public final class StringUtils {

	/**
	 * Digits with an optional fraction and no sign: "3.50" matches, while "-1", ".5" and "1." do
	 * not.
	 */
	private static final Pattern NUMBER = Pattern.compile("\\d+(\\.\\d+)?");
	private static final Pattern CHINESE = Pattern.compile("[\\u4e00-\\u9fa5]+");
	private static final Pattern PHONE = Pattern.compile("1\\d{10}");
	private static final Pattern URL = Pattern.compile("(?i)https?://\\S+");

	public static boolean isEmpty(String s) {
		// Whitespace-only input such as "  " also counts as empty.
		return s == null || s.trim().length() == 0;
	}

	public static String nullToEmpty(String s) {
		return s == null ? "" : s;
	}

	/** 非负数字，可带小数，保证Double.parseDouble能解析 */
	public static boolean isNumber(String s) {
		return s != null && NUMBER.matcher(s).matches();
	}

	/** 只含汉字 */
	public static boolean isChinese(String s) {
		return s != null && CHINESE.matcher(s).matches();
	}

	/** 11位手机号 */
	public static boolean isPhoneNumber(String s) {
		return s != null && PHONE.matcher(s).matches();
	}

	public static boolean isUrl(String s) {
		return s != null && URL.matcher(s.trim()).matches();
	}

	/** 数字或数字字符串转int，其它为0 */
	public static int toInt(Object o) {
		if (o instanceof Number) {
			return ((Number) o).intValue();
		}
		try {
			// For example " 42 " gives 42, but "3.5" or a value beyond int range fails parseInt
			// and gives 0; a Number such as 3.9 is truncated to 3 by intValue.
			return o == null ? 0 : Integer.parseInt(o.toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** 作为请求参数：去掉首尾空白，null为空串 */
	public static String toParam(String s) {
		return nullToEmpty(s).trim();
	}
}
