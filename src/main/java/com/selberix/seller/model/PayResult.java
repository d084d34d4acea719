/*
 * Reads resultStatus from the raw Alipay result by taking the text between "resultStatus={" and
 * the next closing brace.
 */
package com.selberix.seller.model;

/**
 * 支付宝支付结果，原文形如 resultStatus={9000};memo={...};result={...}
 */
public class PayResult {
	/** 9000成功，8000处理中，其它失败 */
	public String resultStatus;

	public PayResult(String rawResult) {
		String key = "resultStatus={";
		// A null input, or one without the key, leaves resultStatus null. For
		// "resultStatus={9000};memo={}" the value read is 9000.
		int start = rawResult == null ? -1 : rawResult.indexOf(key);
		if (start >= 0) {
			start += key.length();
			resultStatus = rawResult.substring(start, rawResult.indexOf('}', start));
		}
	}
}
