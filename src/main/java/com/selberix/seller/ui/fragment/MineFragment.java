/*
 * Shows the seller's personal page: which login layout is visible, a profile header with a blurred
 * avatar background, order-count badges, SNS counters and links to other screens. On init and each
 * time the fragment is shown again, checkLoginState reads the shop info from BaseApplication to
 * pick the logged-in or logged-out layout. When logged in, it also sends four requests through
 * ApiClient with this fragment as the callback. onResponse routes each reply by request code to
 * fill badges and counters. Pull-to-refresh and EventBus events rerun the same show-and-request
 * path, and onClick turns taps into activities or web pages.
 */
package com.selberix.seller.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selberix.blur.BlurHelper;
import com.selberix.seller.BaseApplication;
import com.selberix.seller.R;
import com.selberix.seller.ApiEndpoint;
import com.selberix.seller.util.ApiClient;
import com.selberix.seller.util.ResponseCallback;
import com.selberix.seller.util.ImageLoaderConfig;
import com.selberix.seller.util.StringUtils;
import com.selberix.seller.util.DialogUtils;
import com.selberix.seller.model.EventMessage;
import com.selberix.seller.model.ShopInfo;
import com.selberix.seller.model.StoreInfo;
import com.selberix.seller.ui.BaseFragment;
import com.selberix.seller.ui.SimpleWebViewActivity;
import com.selberix.seller.ui.activity.BillActivity;
import com.selberix.seller.ui.activity.CommodityAddSelfActivity;
import com.selberix.seller.ui.activity.CommodityManageActivity;
import com.selberix.seller.ui.activity.LoginGuideActivity;
import com.selberix.seller.ui.activity.OrderManageActivity;
import com.selberix.seller.ui.activity.SNSFollowingActivity;
import com.selberix.seller.ui.activity.SNSPostsFavoriteActivity;
import com.selberix.seller.ui.activity.SNSPostsListActivity;
import com.selberix.seller.ui.activity.StatisticsActivity;
import com.selberix.seller.ui.activity.StoreManageActivity;
import com.selberix.seller.ui.activity.UserInfoActivity;
import com.selberix.seller.ui.activity.UserMessageActivity;
import com.selberix.seller.ui.widget.BadgeView;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的fragment
 *
 */
public class MineFragment extends BaseFragment implements ResponseCallback {
	
	/**
	 * Loaded from the shop info in bindUserData; its loaded bitmap also feeds the blurred header
	 * background.
	 */
	private CircleImageView ivUserAvatar;
	
	private TextView tvUserName, tvAccount;
	
	/**
	 * Exactly one of these two is VISIBLE at a time: showLayoutLogined and showLayoutNotLogin
	 * always set them as an opposite pair.
	 */
	private View layoutUserLogined, layoutUserUnlogin;
	
	/**
	 * Each badge is driven by showBadgeView, so a count of zero hides it; hideBadgeView hides all
	 * eleven at once on logout.
	 */
	private BadgeView bvOrderStateNonpayment, // 购买 - 待支付 徽章
	bvSelf2, bvSelf3, bvSelf4, bvSelf5, bvHeaderLeftIcon,
	bvStoreSelf1, bvStoreSelf2, bvStoreSelf3, bvStoreSelf4, bvStoreSelf5; // 自营订单徽章

	/**
	 * Assigned only in initSwipeRefreshLayoutConfig; swipeRefreshFinished dereferences it, so it
	 * must be set before any response or error callback runs.
	 */
	private SwipeRefreshLayout swipeRefreshLayout;
	
	/**
	 * SNS counters, filled from the SNS_USER_INFO reply as two-line labels, and also click targets
	 * for the SNS screens.
	 */
	TextView tvDiary, tvFollowing, tvFollower, tvFavorite;
	
	/**
	 * Its first child must be a TextView, because checkStoreIsOpenSelf casts getChildAt(0) to set
	 * the label.
	 */
	RelativeLayout layoutAddCommodity;
	
	public MineFragment() {
		super(R.layout.fragment_mine);
	}

	/**
	 * 根据用户登录信息显示用户信息布局。
	 * 如果用户未登录，则显示‘登录与注册’布局，否则显示个人用户信息布局；
	 */
	private void checkLoginState() {
		// The non-null shop info is the sole login test here, unlike onClick, which tests the
		// token.
		ShopInfo user = BaseApplication.getInstance().getShopInfo(false);
		if (user != null) {
			showLayoutLogined();
			
			checkStoreIsOpenSelf();
			
			// requestData runs only in this branch, because requestUserSNSInfo reads the shop info
			// without a null check.
			requestData();
		} else {
			showLayoutNotLogin();
		}
	}
	
	/**
	 * 根据是否开通自营来显示是添加商品还是申请开通自营
	 */
	private void checkStoreIsOpenSelf(){
		// When no store info is cached, neither the label nor the self-operated order area
		// changes, so both keep their previous state.
		StoreInfo storeMeta = BaseApplication.getInstance().getStoreInfo(false);
		if(storeMeta != null){
			if(storeMeta.openSelf){
				/** 显示自营订单区域 */
				findViewById(R.id.layoutStoreSelf).setVisibility(View.VISIBLE);

				((TextView) layoutAddCommodity.getChildAt(0)).setText(getString(R.string.mine_add_commodity));
				
			}else{
				((TextView) layoutAddCommodity.getChildAt(0)).setText(getString(R.string.mine_request_open_self));
			}
		}
	}
	
	/**
	 * Opens the web order list with the status appended as a query, e.g. type "tobe_pay" gives
	 * order_url + "?type=tobe_pay"; this assumes order_url has no query of its own.
	 */
	private void forwardOrderManage(String type) {
		String url = BaseApplication.getInstance().getConfig().order_url + "?type=" + type;
		Intent intent = new Intent(context, SimpleWebViewActivity.class);
		intent.putExtra("URL", url);
		startActivity(intent);
	}
	
	/**
	 * 查看日志
	 */
	private void forwardSNSPostsList() {
		ShopInfo userMeta = BaseApplication.getInstance().getShopInfo(false);
		if (userMeta != null) {
			Intent intent = new Intent(context, SNSPostsListActivity.class);
			// The shop's status field is sent as the "_uid" extra, the same value
			// requestUserSNSInfo sends as "uid".
			intent.putExtra("_uid", String.valueOf(userMeta.status));
			startActivity(intent);
		}
		
	}
	
	/**
	 * The uniqid is placed in the "type" extra; the callers here pass "self" for self-operated
	 * orders and "union" for the full earnings list.
	 */
	private void forwardStoreOrderManage(String uniqid, String status) {
		Intent intent = new Intent(context, OrderManageActivity.class);
		intent.putExtra("type", uniqid);
		intent.putExtra("status", status);
		startActivity(intent);
	}
	
	private void hideBadgeView() {
		bvOrderStateNonpayment.hide();
		bvSelf2.hide();
		bvSelf3.hide();
		bvSelf4.hide();
		bvSelf5.hide();
		bvHeaderLeftIcon.hide();
		

		bvStoreSelf1.hide();
		bvStoreSelf2.hide();
		bvStoreSelf3.hide();
		bvStoreSelf4.hide();
		bvStoreSelf5.hide();
	}
	
	/**
	 * Called from the image loader's completion callback with an already blurred bitmap; a null
	 * bitmap leaves the header background as it was.
	 */
	final void initBlur(Bitmap bitmap) {
		if (bitmap != null) {
			ImageView ivBackgroundBlur = (ImageView) findViewById(R.id.ivHeaderBackgroundBlur);
			ivBackgroundBlur.setVisibility(View.VISIBLE);
			ivBackgroundBlur.setImageBitmap(bitmap);
		}
	}
	
	/**
	 * The ids are registered in several groups, but the grouping has no effect: every id ends up
	 * dispatched by the single onClick switch below.
	 */
	private void initListener() {
		setOnClickListener(
			R.id.tvLoginOrRegister,
			R.id.layoutUserLogined,
			R.id.layoutOrderStateRefundSelf,
			R.id.layoutOrderStateCommentSelf,
			R.id.layoutOrderStateNonpayment,
			R.id.layoutOrderStateDeliveringSelf,
			R.id.layoutOrderStateUndeliverySelf,
			R.id.layoutOrderTitle);		
		
		setOnClickListener(
			R.id.layoutCoupon,
			R.id.layoutAddress,
			R.id.layoutHelp);
		
		setOnClickListener(
			R.id.ivHeaderLeft,
			R.id.ivHeaderRight);
		
		setOnClickListener(R.id.tvQingGuan, R.id.layoutStorePreview, R.id.tvStoreSetting);
		setOnClickListener(R.id.tvCommodityManagement, R.id.tvStatistics, R.id.tvEarning);
		
		setOnClickListener(R.id.tvEarningOrders, R.id.layoutStoreOrderSelfAll);
		
		setOnClickListener(R.id.layoutStoreOrderSelfClosed, R.id.layoutStoreOrderSelfFinished, R.id.layoutStoreOrderSelfDelivering, R.id.layoutStoreOrderSelfUndelivery);
	}
	
	/**
	 * Must run before initListener and checkLoginState, since those use the fields assigned here.
	 */
	private void initView() {
		findViewById(R.id.tvLoginOrRegister);
		layoutUserLogined = findViewById(R.id.layoutUserLogined);
		layoutUserUnlogin = findViewById(R.id.layoutUserUnlogin);
		tvUserName = (TextView) findViewById(R.id.tvUserName);
		tvAccount = (TextView) findViewById(R.id.tvAccount);
		
		ivUserAvatar = (CircleImageView) findViewById(R.id.ivUserAvatar);
		
		bvOrderStateNonpayment = (BadgeView) findViewById(R.id.bvOrderStateNonpayment);
		bvSelf2 = (BadgeView) findViewById(R.id.bvSelf2);
		bvSelf3 = (BadgeView) findViewById(R.id.bvSelf3);
		bvSelf4 = (BadgeView) findViewById(R.id.bvSelf4);
		bvSelf5 = (BadgeView) findViewById(R.id.bvSelf5);
		
		bvHeaderLeftIcon = (BadgeView) findViewById(R.id.bvHeaderLeftIcon);
		bvStoreSelf1 = (BadgeView) findViewById(R.id.bvStoreSelf1);
		bvStoreSelf2 = (BadgeView) findViewById(R.id.bvStoreSelf2);
		bvStoreSelf3 = (BadgeView) findViewById(R.id.bvStoreSelf3);
		bvStoreSelf4 = (BadgeView) findViewById(R.id.bvStoreSelf4);
		bvStoreSelf5 = (BadgeView) findViewById(R.id.bvStoreSelf5);
		
		TextView tvHeaderCenter = (TextView) findViewById(R.id.tvHeaderCenter);
		tvHeaderCenter.setText(getString(R.string.footer_user));
		
		// The unread-message badge sits on the header icon, so it gets a white background with
		// orange text instead of the default badge colours.
		bvHeaderLeftIcon.setBadgeBackgroundColor(getResources().getColor(R.color.white));
		bvHeaderLeftIcon.setTextColor(getResources().getColor(R.color.c_text_color_orange));
		
		setOnClickListener(R.id.tvDiary, R.id.tvFollowing, R.id.tvFollower, R.id.tvFavorite);
		
		tvDiary = (TextView) findViewById(R.id.tvDiary);
		tvFollowing = (TextView) findViewById(R.id.tvFollowing);
		tvFollower = (TextView) findViewById(R.id.tvFollower);
		tvFavorite = (TextView) findViewById(R.id.tvFavorite);
		
		layoutAddCommodity = (RelativeLayout) findViewById(R.id.layoutAddCommodity);
		tvDiary.setOnClickListener(this);
		tvFollowing.setOnClickListener(this);
		tvFollower.setOnClickListener(this);
		tvFavorite.setOnClickListener(this);
		layoutAddCommodity.setOnClickListener(this);
		
		
	}
	
	private void onEarningOrdersClick(){
		//进入订单全部列表
		forwardStoreOrderManage("union", "all");
	}
	
	private void onFollowersClick() {
		Intent intent = new Intent(context, SNSFollowingActivity.class);
		intent.putExtra(SNSFollowingActivity.KEY_OPTION, SNSFollowingActivity.OPTION_FOLLOWERS);
		startActivity(intent);
	}
	
	private void onFollowingClick() {
		Intent intent = new Intent(context, SNSFollowingActivity.class);
		intent.putExtra(SNSFollowingActivity.KEY_OPTION, SNSFollowingActivity.OPTION_FOLLOWING);
		startActivity(intent);
	}
	
	/**
	 * Mirrors checkStoreIsOpenSelf: with self-operation open the label reads "add commodity" and
	 * this opens the add screen; otherwise the open_self_url page is shown. A missing store info
	 * makes the click do nothing.
	 */
	private void onLayoutAddCommodityClick(){
		StoreInfo storeMeta = BaseApplication.getInstance().getStoreInfo(false);
		if(storeMeta != null){
			if(storeMeta.openSelf){
				startActivity(CommodityAddSelfActivity.class);
			}else{
				Intent intent = new Intent(context, SimpleWebViewActivity.class);
				intent.putExtra("URL", BaseApplication.getInstance().getConfig().open_self_url);
				startActivity(intent);
			}
		}
	}
	
	private void onQingGuanClick(){
		Intent intent = new Intent(context, SimpleWebViewActivity.class);
		intent.putExtra("URL", BaseApplication.getInstance().getConfig().haitao_id_url);
		startActivity(intent);
	}
	
	private void onStorePreviewClick(){
		// With no store info this click does nothing, as with the other store uses.
		StoreInfo storeMeta = BaseApplication.getInstance().getStoreInfo(false);
		if(storeMeta == null){
			return;
		}
		Intent intent = new Intent(context, SimpleWebViewActivity.class);
		String previewUrl = storeMeta.previewUrl;
		// Adds the fromapp flag with the correct separator: a previewUrl without '?' gets
		// "?fromapp=android", and one that already has a query such as "?id=5" gets
		// "&fromapp=android".
		intent.putExtra("URL", previewUrl + (previewUrl.contains("?") ? "&" : "?") + "fromapp=android");
		intent.putExtra("ACTION", SimpleWebViewActivity.ACTION_STORE_PREVIEW);
		startActivity(intent);
	}
	
	/**
	 * 统一请求接口数据
	 * 
	 */
	final void requestData() {
		// The four requests are sent at once and reply in any order; each reply is handled
		// independently in onResponse.
		requestOrderCountBuyer();
		requestMsgUnreadCount();
		requestUserSNSInfo();
		requestOrderCountSelf();
	}
	
	private void requestMsgUnreadCount() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", "0");
		// The unread-count reply is routed by its own request code and updates only the header
		// badge; it never ends the refresh indicator.
		ApiClient.getWithQuery(ApiEndpoint.User_Message_Unread_Count.getUrl(), params, ApiEndpoint.User_Message_Unread_Count.requestCode, this);
	}
	
	private void requestOrderCountBuyer() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", "buyer");
		// Buyer and self counts use the same endpoint and request code, so onResponse cannot tell
		// them apart by code and reads "type" from the reply data instead.
		ApiClient.getWithQuery(ApiEndpoint.Order_Status_Count.getUrl(), params, ApiEndpoint.Order_Status_Count.requestCode, this);
	}
	
	private void requestOrderCountSelf() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", "self");
		ApiClient.getWithQuery(ApiEndpoint.Order_Status_Count.getUrl(), params, ApiEndpoint.Order_Status_Count.requestCode, this);
	}
	
	private void requestUserSNSInfo() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", String.valueOf(BaseApplication.getInstance().getShopInfo(false).status));
		ApiClient.post(ApiEndpoint.SNS_USER_INFO.getUrl(), params, ApiEndpoint.SNS_USER_INFO.requestCode, this);
	}
	
	/**
	 * A count of zero clears the text and hides the badge; any other value, negative included, is
	 * shown as its decimal text, e.g. 3 shows "3".
	 */
	private void showBadgeView(BadgeView badge, int number) {
		if (number == 0) {
			badge.setText("");
			badge.hide();
		} else {
			badge.setText(String.valueOf(number));
			badge.show();
		}
	}
	
	/**
	 * 显示已登录，个人信息界面
	 */
	final void showLayoutLogined() {
		layoutUserLogined.setVisibility(View.VISIBLE);
		layoutUserUnlogin.setVisibility(View.GONE);
		
		// Reads the shop info again here and not from the caller, so a null result simply leaves
		// the header unbound.
		bindUserData(BaseApplication.getInstance().getShopInfo(false));
	}
	
	private void bindUserData(ShopInfo info) {
		if (info != null) {
			// The name label shows the info's logo field, the account line shows its name through
			// the account_format string, and the avatar is loaded from its address field.
			tvUserName.setText(info.logo);
			tvAccount.setText(getString(R.string.account_format, info.name));
			ImageLoaderConfig.getImageLoader().displayImage(info.address, ivUserAvatar, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
					if (bitmap != null) {
						// 头像模糊后作为头部背景
						Bitmap newBitmap = BlurHelper.blur(bitmap);
						initBlur(newBitmap);
					}
				}
				
			});
			
		}
	}
	
	/**
	 * 显示未登录页面
	 * 
	 */
	final void showLayoutNotLogin() {
		layoutUserLogined.setVisibility(View.GONE);
		layoutUserUnlogin.setVisibility(View.VISIBLE);
		
		// The header background, SNS row and badges are hidden so that nothing from a previous
		// login stays on screen.
		findViewById(R.id.ivHeaderBackgroundBlur).setVisibility(View.GONE);
		// The SNS row becomes visible again only after a successful SNS_USER_INFO reply.
		findViewById(R.id.layoutSNSUserInfo).setVisibility(View.GONE);
		hideBadgeView();
	}
	
	/**
	 * Use to do something when API get data finished. eg: dismiss Progress/Pull up
	 * SwipeRefreshLayout/..
	 */
	final void swipeRefreshFinished() {
		// Safe to call when no progress dialog is showing; it is called on every order-count reply
		// and on every error, so the first of these ends the refresh.
		DialogUtils.dismissProgress();
		
		swipeRefreshLayout.setRefreshing(false);
	}
	
	/**
	 * Shared by the coupon, address and help links, which differ only in the config URL passed.
	 */
	void forwardWebView(String url) {
		Intent intent = new Intent(context, SimpleWebViewActivity.class);
		intent.putExtra("URL", url);
		startActivity(intent);
	}
	
	/**
	 * 初始化SwipeRefreshLayoutConfig配置
	 */
	protected void initSwipeRefreshLayoutConfig() {
		
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// The progress dialog shown here is dismissed by swipeRefreshFinished, either
				// right away when logged out or on the first order-count reply or error.
				DialogUtils.showProgress(context, "正在刷新...");
				
				ShopInfo user = BaseApplication.getInstance().getShopInfo(false);
				if (user != null) {
					showLayoutLogined();
					
					requestData();
				} else {
					showLayoutNotLogin();
					swipeRefreshFinished();
				}
				
			}
		});
		
		swipeRefreshLayout.setColorSchemeResources(
			android.R.color.holo_red_light,
			android.R.color.holo_orange_light,
			android.R.color.holo_green_light,
			android.R.color.holo_blue_bright);
		// Raises the pull distance needed to trigger a refresh to 300.
		swipeRefreshLayout.setDistanceToTriggerSync(300);
	}
	
	@Override
	public void onClick(View v) {
		// A click is treated as logged out when the token is empty, even if getShopInfo would return
		// a shop. Only login, leftView and help work without it; every other click shows the login
		// prompt.
		if(StringUtils.isEmpty(BaseApplication.getInstance().getToken())){
			if(v.getId() != R.id.tvLoginOrRegister && v.getId() != R.id.leftView && v.getId() != R.id.layoutHelp){
				toast(getString(R.string.login_please));
				return;
			}
		}
		
		// Each order state maps to a status string for the web order list, and the store rows map
		// to the native list with type "self"; ids not listed here fall to default and do nothing.
		switch (v.getId()) {
			case R.id.tvLoginOrRegister:
				startActivity(LoginGuideActivity.class);
				break;
			case R.id.layoutUserLogined:
			case R.id.ivHeaderRight:
				startActivity(UserInfoActivity.class);
				break;
				
			case R.id.ivHeaderLeft:
				startActivity(UserMessageActivity.class);
				break;
			// SNS
			case R.id.tvDiary:
				forwardSNSPostsList();
				break;
			case R.id.tvFollowing:
				onFollowingClick();
				break;
			case R.id.tvFollower:
				onFollowersClick();
				break;
			case R.id.tvFavorite:
				startActivity(SNSPostsFavoriteActivity.class);
	        	break;
			case R.id.layoutAddCommodity:
				onLayoutAddCommodityClick();
				break;
			// 订单相关按钮
			case R.id.layoutOrderTitle:
				forwardOrderManage("all");
				break;
			case R.id.layoutOrderStateNonpayment:
				forwardOrderManage("tobe_pay");
				break;
			case R.id.layoutOrderStateUndeliverySelf:
				forwardOrderManage("tobe_ship");
				break;
			case R.id.layoutOrderStateDeliveringSelf:
				forwardOrderManage("shipped");
				break;
			case R.id.layoutOrderStateCommentSelf:
				forwardOrderManage("comment");
				break;
			case R.id.layoutOrderStateRefundSelf:
				forwardOrderManage("refunding");
				break;
			case R.id.layoutCoupon:
				forwardWebView(BaseApplication.getInstance().getConfig().coupon_url);
				break;
			case R.id.layoutAddress:
				forwardWebView(BaseApplication.getInstance().getConfig().address_url);
				break;
			case R.id.tvQingGuan:
				onQingGuanClick();
				break;
			case R.id.layoutHelp:
				forwardWebView(BaseApplication.getInstance().getConfig().help_url);
				break;
			
			/** store manage */
				
			case R.id.layoutStorePreview: //店铺预览
				onStorePreviewClick();
				break;
			case R.id.tvEarning:
				startActivity(BillActivity.class);
				break;
			case R.id.tvCommodityManagement:
				startActivity(CommodityManageActivity.class);
				break;
			case R.id.tvStatistics:
				startActivity(StatisticsActivity.class);
				break;
			case R.id.tvEarningOrders:
				onEarningOrdersClick();
				break;
			case R.id.tvStoreSetting:
				startActivity(StoreManageActivity.class);
				break;
			case R.id.layoutStoreOrderSelfAll:
				forwardStoreOrderManage("self", "all");
				break;
			case R.id.layoutStoreOrderSelfUndelivery:
				forwardStoreOrderManage("self", "tobe_ship");
				break;
			case R.id.layoutStoreOrderSelfDelivering:
				forwardStoreOrderManage("self", "shipped");
				break;
			case R.id.layoutStoreOrderSelfFinished:
				forwardStoreOrderManage("self", "success");
				break;
			case R.id.layoutStoreOrderSelfClosed:
				forwardStoreOrderManage("self", "refund_and_close");
				break;
				
			default:
				break;
		}
	}
	
	@Override
	public void onErrorResponse(VolleyError error, int requestCode) {
		// Any failed request ends the refresh, including the unread-count and SNS requests, whose
		// successful replies do not.
		swipeRefreshFinished();
	}
	
	/**
	 * Delivered only between onStart and onStop, while registered. Both event codes run the same
	 * refresh of layout, data and store state; any other code is ignored.
	 */
	public void onEvent(EventMessage event) {
		if(11643 == event.what){
			
			showLayoutLogined();
			
			requestData();
		   
			checkStoreIsOpenSelf();
		   
		}else if(11755 == event.what){
			showLayoutLogined();
			
			requestData();
			
			checkStoreIsOpenSelf();
		}
	  
	}
	 
	@Override
	protected void onFragmentInit(Bundle savedInstanceState) {
		
		// status bar placeholder, only Android 4.4 or higher
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Shows a placeholder view whose height is set to the value from getStatusBarHeight,
			// so content sits below the status bar on 4.4 and later.
			View vStatusBarHolder = findViewById(R.id.vStatusBarHolder);
			vStatusBarHolder.setVisibility(View.VISIBLE);
			vStatusBarHolder.getLayoutParams().height = getStatusBarHeight();
		}
		
		initView();
		initListener();
		
		// Fires the first data requests before the refresh layout is configured; the replies
		// arrive later, through the ApiClient callbacks.
		checkLoginState();
		
		initSwipeRefreshLayoutConfig();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Runs again each time the fragment is shown, so a login or logout made on another tab is
		// reflected; BaseApplication.refresh is also triggered then.
		if (!hidden) {
			checkLoginState();
			BaseApplication.getInstance().refresh();
		}
	}
	
	@Override
	public void onResponse(String response, int requestCode) {
		if (ApiEndpoint.Order_Status_Count.requestCode == requestCode) {
			// fastjson's getIntValue yields 0 for a missing key, so any absent status count hides
			// its badge instead of failing.
			JSONObject json = JSON.parseObject(response);
			int errcode = json.getIntValue("error");
			if (errcode == 0) {
				JSONObject data = json.getJSONObject("data");
				String type = data.getString("type");
				int tobePay = data.getIntValue("1");
				int tobeShip = data.getIntValue("2");
				int shipped = data.getIntValue("3");
				int success = data.getIntValue("4");
				int comment = data.getIntValue("5");
				int refunding = data.getIntValue("6");
				int refundClose = data.getIntValue("7");
				int total = data.getIntValue("all");//订单总数
				
				// Self badges: 1 is the total, 2 shipped, 3 success, 4 refunding, and 5 the sum of
				// comment and tobe-ship, e.g. 2 and 3 show "5". A type other than "self" or
				// "buyer" updates nothing.
				if ("self".equals(type)) {
					
					showBadgeView(bvStoreSelf1, total);
					
					showBadgeView(bvStoreSelf2, shipped);
					showBadgeView(bvStoreSelf3, success);
					showBadgeView(bvStoreSelf4, refunding);
					showBadgeView(bvStoreSelf5, comment + tobeShip);
					
				} else if ("buyer".equals(type)) {
					showBadgeView(bvOrderStateNonpayment, tobePay);
					
					showBadgeView(bvSelf2, shipped);
					showBadgeView(bvSelf3, success);
					showBadgeView(bvSelf4, comment);
					showBadgeView(bvSelf5, refundClose);
				}
			} else {
				json.getString("msg");
			}
			
			// Ends the refresh whether or not errcode was 0, so a server error still stops the
			// spinner.
			swipeRefreshFinished();
		} else if (ApiEndpoint.User_Message_Unread_Count.requestCode == requestCode) {
			JSONObject json = JSON.parseObject(response);
			int errcode = json.getIntValue("error");
			if (errcode == 0) {
				JSONObject data = json.getJSONObject("data");
				int num = data.getIntValue("num");
				showBadgeView(bvHeaderLeftIcon, num);
			} else {
				json.getString("msg");
			}
		} else if (ApiEndpoint.SNS_USER_INFO.requestCode == requestCode) {
			JSONObject json = JSON.parseObject(response);
			int errcode = json.getIntValue("error");
			if (errcode == 0) {
				JSONObject data = json.getJSONObject("data");
				
				// Each counter shows its number over its label on a second line, e.g. bbs 12 gives
				// "12\n日志".
				tvDiary.setText(data.getIntValue("bbs") + "\n日志");
				tvFollowing.setText(data.getIntValue("flow") + "\n关注");
				tvFollower.setText(data.getIntValue("fans") + "\n粉丝");
				tvFavorite.setText(data.getIntValue("fav") + "\n收藏");
				
				findViewById(R.id.layoutSNSUserInfo).setVisibility(View.VISIBLE);
			}
		}
	}
	
	 @Override
	  public void onStart() {
		 super.onStart();
		 // Sticky registration also delivers the last sticky EventMessage posted, so an event sent
		 // while the fragment was stopped is handled on start.
		 EventBus.getDefault().registerSticky(this);
	  }

	  @Override
	  public void onStop() {
		  super.onStop();
		  // Paired with registerSticky in onStart; events posted while stopped do not reach
		  // onEvent.
		  EventBus.getDefault().unregister(this);
	  }
}
