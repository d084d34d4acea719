/*
 * Price arithmetic on doubles, routed through BigDecimals built from each value's decimal string,
 * plus formatting between fen and yuan strings. Division by zero returns 0 rather than throwing.
 */
package com.selberix.seller.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * 价格计算器
 * 
 */
public final class PriceCalculator {

	/**
	 * 两个double数相乘
	 */
	public static double multiply(double v1, double v2) {
		// Using Double.toString keeps the decimal form: 0.1 × 3 gives 0.3 here, where plain double
		// multiplication gives 0.30000000000000004.
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		double d = b1.multiply(b2).doubleValue();
		return d;
	}

	/**
	 * 两个double相除
	 * 
	 * @param v1
	 *            被除数
	 * @param v2
	 *            除数
	 * @param scale
	 *            精确度
	 */
	public static double divide(double v1, double v2, int scale) {
		if (scale < 0) {
			throw new IllegalArgumentException("The scale must be a positive integer or zero");
		}
		if (v2 != 0) {
			BigDecimal b1 = new BigDecimal(Double.toString(v1));
			BigDecimal b2 = new BigDecimal(Double.toString(v2));
			// Rounds half up at the given scale, e.g. divide(2, 3, 2) = 0.67.
			return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
		} else {
			return 0;
		}
	}

	/**
	 * 保留两位小数
	 */
	public static String formatTwoDecimals(double dPrice) {
		// DecimalFormat rounds half-even by default.
		DecimalFormat df = new DecimalFormat("0.00");
		return df.format(dPrice);
	}

	/**
	 * 分转元
	 */
	public static String formatFenToYuan(String price) {
		String priceFormart = "0.00";
		// Empty, "0" and "0.0" give "0.00". Otherwise "1234" becomes 12.34, printed "12.34", and a
		// non-numeric string throws NumberFormatException.
		if (!StringUtils.isEmpty(price) && !"0".equals(price) && !"0.0".equals(price)) {
			double dprice = divide(Double.parseDouble(price), 100.0, 2);
			DecimalFormat df = new DecimalFormat("0.00");
			priceFormart = df.format(dprice);
		}
		return priceFormart;
	}

	/**
	 * 元转分，仅供运算
	 */
	public static String formatYuanToFen(String price) {
		String priceFormart = "##";
		// "12.34" gives 1234.0, printed "1234". The "##" pattern drops fractions with half-even
		// rounding, so "0.125" gives 12.5 and then "12".
		double numPrice = PriceCalculator.multiply(Double.parseDouble(price), 100);
		DecimalFormat df = new DecimalFormat(priceFormart);
		priceFormart = df.format(numPrice);
		return priceFormart;
	}
}
