/*
 * Lists every server endpoint the app calls as an enum constant, each holding a path and a request
 * code. getUrl joins BASE_URL, the "/api" prefix and the path to build the address a request is
 * sent to. Callers pass requestCode along with the request, so one shared ResponseCallback can
 * tell from the code which endpoint answered. Codes come from declaration order, so inserting,
 * removing or reordering constants renumbers every constant after it. Any code that compares
 * against a literal number instead of the constant would then break.
 */
package com.selberix.seller;

/**
 * 服务器接口
 * 每个接口有一个路径和一个唯一的请求码，回调用请求码区分是哪个接口的应答。
 */
public enum ApiEndpoint {

	// 公共
	Comm_AD("/comm/ad"),
	/**
	 * Comm_AD is declared first, with ordinal 0 and request code 30001, so this constant gets
	 * 30002 and each later one adds 1.
	 */
	Comm_APPVersionCheck("/comm/version_check"),
	Comm_Captcha("/comm/captcha"),
	Comm_SMSCode_Request("/comm/sms_code"),
	Comm_FileUpload("/comm/upload"),

	// 用户
	User_Login("/user/login"),
	User_Login_Quick("/user/login_quick"),
	User_Third_Auth("/user/third_auth"),
	User_Check_Phone("/user/check_phone"),
	User_Register("/user/register"),
	User_Reset_Pwd("/user/reset_pwd"),
	User_Bind_Account("/user/bind_account"),
	User_EditNickname("/user/edit_nickname"),
	User_Edit_Description("/user/edit_description"),
	User_EditPwd("/user/edit_pwd"),
	User_SetAvatar("/user/set_avatar"),
	User_Message_Unread_Count("/user/message/unread_count"),
	User_Message_Type_List("/user/message/type_list"),
	User_Message_List("/user/message/list"),
	User_Money_Info("/user/money_info"),
	User_Store_Edit("/user/store/edit"),
	/**
	 * With ordinal 21 in the list, this constant's request code is 30022; BaseApplication matches
	 * its store-info reply by that code.
	 */
	User_Store_GetInfo("/user/store/info"),
	User_Tag("/user/tag"),
	User_Tag_Post("/user/tag/post"),

	// 商品
	Commodity_Detail_Unproxy("/item/detail_unproxy"),
	Commodity_Detail_Proxy("/item/detail_proxy"),
	Commodity_Detail_Self("/item/detail_self"),
	Commodity_ATTR("/item/attr"),
	Commodity_LIKE("/item/like"),
	Commodity_LIKED_LIST("/item/liked_list"),
	Commodity_COMMENT_LIST("/item/comment_list"),
	Commodity_COMMENT_LIKE("/item/comment_like"),
	/**
	 * With ordinal 32 in the list, this constant's request code is 30033, which is the code the
	 * price-setting screen's reply arrives with.
	 */
	Commodity_Post_Proxy("/item/post_proxy"),
	Commodity_Post_Proxy_By_Tag("/item/post_proxy_by_tag"),
	Commodity_Tag("/item/tag"),
	Commodity_ShoppingCart_Add("/item/cart_add"),
	Commodity_ShoppingCart_Count("/item/cart_count"),
	Commodity_List_Manage("/item/list_manage"),
	Commodity_TOP("/item/top"),
	Commodity_SoldOut("/item/sold_out"),
	Commodity_OnSale("/item/on_sale"),
	Commodity_Del("/item/del"),
	Commodity_Search("/item/search"),
	Commodity_Category("/item/category"),
	Commodity_Category_List("/item/category_list"),
	Commodity_Add_Self("/item/add_self"),
	Commodity_Edit_Self("/item/edit_self"),

	// 发现
	Discover_Banner("/discover/banner"),
	Discover_Search_Hint("/discover/search_hint"),
	Discover_COMMODITY_RECOMMEND("/discover/recommend"),
	Discover_Topic("/discover/topic"),
	Discover_Topic_Commodity("/discover/topic_item"),
	Discover_COMMODITY_RECOMMEND_TOPIC("/discover/recommend_topic"),

	// 订单
	Order_Status_Count("/order/status_count"),
	Order_List("/order/list"),
	Order_Detail("/order/detail"),
	Order_Express("/order/express"),
	Order_Delivery("/order/delivery"),
	Order_Press("/order/press"),
	Order_Refund_Detail("/order/refund/detail"),
	Order_Refund_Process_All("/order/refund/process_all"),
	Order_Refund_Commodity_Address("/order/refund/address"),
	Order_Refund_Commodity_Address_Edit("/order/refund/address_edit"),
	Order_Refund_Express_Info("/order/refund/express_info"),
	Order_Refund_Handle("/order/refund/handle"),
	Order_Order_Refund_Commodity_Received("/order/refund/received"),
	Order_TobeConfirm("/order/tobe_confirm"),
	Order_TobeCheckin("/order/tobe_checkin"),
	Order_Get_PayInfo("/order/pay_info"),

	// 资金
	Money_Withdraw_History("/money/withdraw_history"),
	Money_Balance_History("/money/balance_history"),
	Money_Withdraw_Note("/money/withdraw_note"),
	Money_Withdraw_Account_List("/money/account_list"),
	Money_BankList("/money/bank_list"),
	Money_Withdraw_Account_Add("/money/account_add"),
	Money_Withdraw("/money/withdraw"),

	// 统计
	Statistics_Store_PV_Count("/statistics/pv_count"),
	Statistics_Order_Count("/statistics/order_count"),
	Statistics_Store_Earning_Count("/statistics/earning_count"),
	Statistics_Store_PV_ByDay("/statistics/pv_by_day"),
	Statistics_Order_ByDay("/statistics/order_by_day"),
	Statistics_Store_Earning_ByDay("/statistics/earning_by_day"),
	Statistics_Store_Sale_Money_ByDay("/statistics/sale_money_by_day"),

	// 社区
	SNS_POST_LIST("/sns/post_list"),
	SNS_POSTS_OPERATION("/sns/post_operation"),
	SNS_FOLLOW("/sns/follow"),
	SNS_USER_INFO("/sns/user_info"),
	SNS_FOLLOWERS_LIST("/sns/followers_list"),
	SNS_POSTS_DETAIL("/sns/post_detail"),
	SNS_POSTS_FAVORITE_LIST("/sns/favorite_list"),
	SNS_USER_POSTS("/sns/user_posts"),
	SNS_Reply_LIST("/sns/reply_list"),
	SNS_Reply_LIST_POST_REPLY("/sns/reply_post"),
	SNS_POST("/sns/post"),
	SNS_POST_LOCATION_PARSER("/sns/location_parser"),
	SNS_TIMELINE("/sns/timeline"),
	/**
	 * This is the 97th and last constant, with ordinal 96 and code 30097. The semicolon ends the
	 * constant list, and the enum's fields follow it.
	 */
	SNS_REPORT("/sns/report");

	/** 服务器地址，取系统属性 seller.base_url，默认本机 */
	public static final String BASE_URL = System.getProperty("seller.base_url", "http://127.0.0.1:8080");

	/**
	 * Sits between BASE_URL and each path, so User_Login resolves to BASE_URL followed by
	 * "/api/user/login".
	 */
	private static final String API_PREFIX = "/api";

	/** 请求码，各接口不同 */
	public final int requestCode;

	/**
	 * Kept without the prefix; every path starts with a slash, so plain string joining gives a
	 * well-formed URL.
	 */
	private final String path;

	/**
	 * ordinal() counts from 0 in declaration order, so the codes run from 30001 to 30097 with no
	 * gaps and no duplicates.
	 */
	ApiEndpoint(String path) {
		this.path = path;
		this.requestCode = 30001 + ordinal();
	}

	public String getUrl() {
		return BASE_URL + API_PREFIX + path;
	}
}
