/*
 * Lists the messages of one category, chosen by the "type_id" extra, in a pull-to-refresh list
 * that asks the server for ten items per page. Pulling down resets the page to 1 and fetches
 * again, and pulling up fetches the current page. onResponse stops the refresh indicator and
 * clears the rows on page 1. It then parses the page with fastjson and either shows the no-data
 * panel for an empty first page, or hands the rows to the adapter and advances page. Rows with a
 * non-empty action are clickable and open an item or order screen by splitting the action into a
 * verb and an id.
 */
package com.selberix.seller.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selberix.seller.ApiEndpoint;
import com.selberix.seller.R;
import com.selberix.seller.adapter.BaseListAdapter2;
import com.selberix.seller.ui.BaseFragmentActivity;
import com.selberix.seller.ui.TabHostActivity;
import com.selberix.seller.util.ApiClient;
import com.selberix.seller.util.ResponseCallback;
import com.selberix.seller.util.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户消息详情列表
 * 
 */
public class UserMessageDetailActivity extends BaseFragmentActivity implements
		ResponseCallback, PullToRefreshBase.OnRefreshListener2<ListView> {

	private PullToRefreshListView listView;
	private UserMessageAdapter adapter;

	/**
	 * fastjson fills these fields by matching JSON keys to field names. status uses the same
	 * unread code, 2, as the category list.
	 */
	public static class UserMessageDetail {

		public String tuid;
		public String id;
		public int status;
		public String msg;
		public String send_time;

		public int type;
		public int deleted;

		public String action;

	}

	class UserMessageAdapter extends BaseListAdapter2 {

		final UserMessageDetailActivity activity;

		public UserMessageAdapter(UserMessageDetailActivity activity,
				Context context) {
			super(context);
			this.activity = activity;
		}

		@Override
		protected void setLayoutResId() {
			layoutResId = R.layout.activity_user_message_detail_item;
		}

		@Override
		protected void getView(int position, View convertView) {
			TextView tvContent = findView(convertView, R.id.tvContent);
			final UserMessageDetail item = (UserMessageDetail) getItem(position);

			tvContent.setText(item.msg);
			// Reuses the category screen's STATUS_UNREAD so unread rows are orange on both
			// screens.
			if (item.status == UserMessageActivity.UserMessageTypeLast.STATUS_UNREAD) {
				tvContent.setTextColor(activity.getResources().getColor(
						R.color.c_text_color_orange));
			} else {
				tvContent.setTextColor(activity.getResources().getColor(
						R.color.c_layoutinput_text_color));
			}

			// Only rows with an action get the "view more" label and a click handler.
			if (!StringUtils.isEmpty(item.action)) {
				TextView tvViewMore = findView(convertView, R.id.tvViewMore);
				tvViewMore.setVisibility(View.VISIBLE);

				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// For example "go_item:57" splits into ["go_item", "57"] and opens
						// CommodityAddSelfActivity with itemId "57"; a verb matching none of the
						// four branches does nothing.
						String[] split = item.action.split(":");
						String action = split[0];
						if ("go_item".equals(action)) {// 跳转已上架商品详情页
							Intent intent = new Intent(context,
									CommodityAddSelfActivity.class);
							intent.putExtra("itemId", split[1]);
							startActivity(intent);
						} else if ("go_un_item".equals(action)) { // 跳转未上架商品详情页
							Intent intent = new Intent(context,
									CommodityDetail2Activity.class);
							intent.putExtra("itemId", split[1]);
							startActivity(intent);
						} else if ("go_order".equals(action)) { // 跳转已下单详情
							Intent intent = new Intent(context,
									OrderDetailActivity.class);
							intent.putExtra("orderId", split[1]);
							// Both order verbs open the same screen and differ only in
							// orderSaleType: 1 for go_order, 0 for go_un_order.
							intent.putExtra("orderSaleType", 1);
							startActivity(intent);
						} else if ("go_un_order".equals(action)) {
							Intent intent = new Intent(context,
									OrderDetailActivity.class);
							intent.putExtra("orderId", split[1]);
							intent.putExtra("orderSaleType", 0);
							startActivity(intent);
						}

					}
				});
			} else {
				// A reused row view that earlier held an action row would otherwise keep opening
				// that row's target.
				convertView.setOnClickListener(null);
			}

		}

	}

	/**
	 * Ends the pull-to-refresh animation. Success and error both call it, so the indicator also
	 * stops after a failed request.
	 */
	private void listViewOnComplete() {
		if (listView != null) {
			listView.onRefreshComplete();
		}
	}

	/**
	 * Page number sent with the next request, starting at 1. onResponse advances it after every
	 * successful response except an empty first page.
	 */
	protected int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_user_message_detail);

		getHeaderView().setCenterText(
				getString(R.string.activity_user_message_detail)).addBackIcon();

		listView = findView(R.id.listView);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(this);

		adapter = new UserMessageAdapter(this, context);
		listView.setAdapter(adapter);

		requestMessageList();
	}

	private void requestMessageList() {

		Map<String, String> requestParams = new HashMap<String, String>();
		// status "0" and limit "10" are fixed; type comes from the extra set by the category
		// screen.
		requestParams.put("status", "0");
		requestParams.put("type", getIntent().getStringExtra("type_id"));
		requestParams.put("page", String.valueOf(page));
		requestParams.put("limit", "10");

		ApiClient.getWithQuery(ApiEndpoint.User_Message_List.getUrl(),
				requestParams, ApiEndpoint.User_Message_List.requestCode, this);
	}

	@Override
	public void onErrorResponse(VolleyError error, int requestIdentifier) {
		if (ApiEndpoint.User_Message_List.requestCode == requestIdentifier) {
			listViewOnComplete();
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Resetting to 1 makes onResponse clear the old rows before showing the new ones.
		page = 1;
		requestMessageList();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Requests whatever page the last successful response left in page.
		requestMessageList();
	}

	@Override
	public void onResponse(String response, int requestIdentifier) {

		if (ApiEndpoint.User_Message_List.requestCode == requestIdentifier) {
			// Called before parsing so the indicator stops even when the server returns an error
			// code.
			listViewOnComplete();
			JSONObject json = JSONObject.parseObject(response);
			if (json.getIntValue("error") == 0) {
				json = json.getJSONObject("data");
				// A page-1 response empties the adapter first, whether it came from the first load
				// or from pulling down.
				if (page == 1) {
					adapter.getList().clear();
					adapter.notifyDataSetChanged();
				}

				List<UserMessageDetail> list = JSON.parseArray(
						json.getString("list"), UserMessageDetail.class);

				// An empty first page shows layoutNoData. Its button goes back to TabHostActivity
				// with the discover tab selected, and FLAG_ACTIVITY_CLEAR_TOP brings back an
				// existing TabHostActivity instead of stacking a new one.
				if (list.size() == 0 && page == 1) {
					findViewById(R.id.layoutNoData).setVisibility(View.VISIBLE);
					findViewById(R.id.btnToDiscover).setOnClickListener(
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									intent.setClass(context,
											TabHostActivity.class);
									intent.putExtra("CURRENT_TAB",
											R.id.ivDiscover);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
								}
							});
				} else {
					// For example, a first page of 10 rows moves page to 2, so the next pull-up
					// asks for page 2.
					page++;

					findViewById(R.id.layoutNoData).setVisibility(View.GONE);

					// The parsed page becomes the adapter's list, then the view is redrawn.
					adapter.setList(list);
					adapter.notifyDataSetChanged();
				}
			} else {
				toast(json.getString("msg"));
			}
		}
	}
}
