/*
 * Describes a withdrawal destination, either an Alipay account or a bank card, and account_type
 * tells which using the ACCOUNT_TYPE constants. The int constructor sets only the type and leaves
 * the other fields null.
 */
package com.selberix.seller.model;

import android.support.annotation.Keep;

@Keep
public class WithdrawAccount {
	
	public static final int ACCOUNT_TYPE_SPACE = -1;
	/** 支付宝 */
	public static final int ACCOUNT_TYPE_ALIPAY = 1;
	/** 银行 */
	public static final int ACCOUNT_TYPE_BANK = 2;
	
	
	public String id;
	public int account_type;
	public String account_name;//真实姓名
	public String account_no;//卡号或者支付宝帐号
	public String bank_name;//银行名称
	public String bank_type;
	public String bank_ico;
	
	public WithdrawAccount() {}

	public WithdrawAccount(int type) {
		account_type = type;
	}
	
	
}
