/*
 * Shows one of three paged money lists, chosen by the int intent extra under BILLTYPE_KEY:
 * unconfirmed order income, orders awaiting credit, or past withdrawals. onCreate reads the type,
 * sets the title and calls requestDispatch, which picks the endpoint. onResponse turns each page
 * into BillDetailModel rows for BillDetailAdapter, and a pull-down or pull-up on the list goes
 * back through requestDispatch. The page field is shared state: it advances only after a non-empty
 * page arrives, and pull-down resets it to 1 and clears the list. Tapping an order row opens
 * OrderDetailActivity; withdrawal rows carry no id, so tapping them does nothing.
 */
package com.selberix.seller.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selberix.seller.R;
import com.selberix.seller.ApiEndpoint;
import com.selberix.seller.adapter.BaseListAdapter2;
import com.selberix.seller.util.ApiClient;
import com.selberix.seller.util.DateUtils;
import com.selberix.seller.util.PriceCalculator;
import com.selberix.seller.util.ResponseCallback;
import com.selberix.seller.ui.BaseFragmentActivity;
import com.selberix.seller.ui.TabHostActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 收入明细详情
 *
 */
public class BillDetailActivity extends BaseFragmentActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView>, ResponseCallback {
	/**未确认收入*/
	public static final int BILLTYPE_UNCONFIRM = 1;

	/**已提现*/
	public static final int BILLTYPE_WITHDRAWCASHED = 2;
	
	/**待入账*/
	public static final int BILLTYPE_UNCHECKINMONEY = 4;
	
	/**
	 * Intent extra key; callers put one of the BILLTYPE_ values under it.
	 */
	public static final String BILLTYPE_KEY = "billtype";
	
	/**当前是哪种类型的明细*/
	private int billType;
	
	/**没有数据的布局*/
	private LinearLayout layoutNoData;
	
	/**有数据的布局*/
	private LinearLayout layoutDataList;

	
	/**
	 * Next page to fetch, starting at 1; each request method sends it as the "page" query value.
	 */
	protected int page = 1;
	
	private PullToRefreshListView listView;

	private BillDetailAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bill_detail);
		
		getHeaderView()
				.addBackIcon();
		
		layoutNoData 	= (LinearLayout) findView(R.id.layoutNoData);
		layoutDataList 	= (LinearLayout) findView(R.id.layoutDataList);
		
		listView = (PullToRefreshListView) findView(R.id.listView);
		// BOTH enables pull-down, which reloads from page 1, and pull-up, which loads the next
		// page.
		listView.setMode(PullToRefreshBase.Mode.BOTH);

		listView.setOnRefreshListener(this);

		listView.setAdapter(adapter = new BillDetailAdapter(context));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row's model supplies the order id. Only rows parsed straight into
				// BillDetailModel carry an id field from the response; a row without one
				// (a withdrawal) opens nothing.
				BillDetailModel model = (BillDetailModel) parent.getAdapter()
						.getItem(position);
				if (model.id == null) {
					return;
				}
				
				Intent intent 	= new Intent(context, OrderDetailActivity.class);
				intent.putExtra("orderId", model.id);
				startActivity(intent);
				
			}

		});
		
		setOnClickListener(R.id.btnToDiscover);
		
		// A missing extra yields 0, which matches no case below, so the title stays unset,
		// requestDispatch sends nothing and the list stays empty.
		billType = getIntent().getIntExtra(BILLTYPE_KEY, 0);
		switch(billType) {
		case BILLTYPE_UNCONFIRM:		// 点击未确认收入
			getHeaderView().setCenterText(R.string.bill_type_unconfirm);
			break;
		case BILLTYPE_WITHDRAWCASHED:	//已提现
			getHeaderView().setCenterText(R.string.bill_type_withdrawcashed);
			break;
		case BILLTYPE_UNCHECKINMONEY:	//待入账
			getHeaderView().setCenterText("待入账");
			break;
		}
		
		requestDispatch();
	}
	
	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch(view.getId()) {
		case R.id.btnToDiscover:
			Intent intent=new Intent();  
		    intent.setClass(this, TabHostActivity.class);  
		    intent.putExtra("CURRENT_TAB", R.id.ivDiscover);
		    // CLEAR_TOP brings an existing TabHostActivity in this task to the front and closes
		    // the activities above it; the extra selects the discover tab, and this screen then
		    // finishes itself.
		    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    startActivity(intent);
		    finish();
			break;
		}
	}
	
	/**
	 * Sends the fetch for billType with the current page. onCreate and both pull gestures call it,
	 * so every load goes through this one switch.
	 */
	private void requestDispatch() {
		switch(billType) {
		case BILLTYPE_UNCONFIRM:		// 点击未确认收入
			requestUnconfirm();
			break;
		case BILLTYPE_WITHDRAWCASHED:	//已提现
			requestWithdrawCashed();
			break;
		case BILLTYPE_UNCHECKINMONEY:
			requestUncheckinMoney();
			break;
		}
	}
	
	/**未入账*/
	private void requestUncheckinMoney() {
		Map<String, String> params 	= new HashMap<String, String>();
		params.put("page", "" + page);
		params.put("limit", "20");
		ApiClient.getWithQuery(ApiEndpoint.Order_TobeCheckin.getUrl(), params,
				ApiEndpoint.Order_TobeCheckin.requestCode, this);
	}
	
	/**未确认收入*/
	private void requestUnconfirm() {
		
		Map<String, String> params 	= new HashMap<String, String>();
		params.put("page", "" + page);
		params.put("limit", "20");
		ApiClient.getWithQuery(ApiEndpoint.Order_TobeConfirm.getUrl(), params,
				ApiEndpoint.Order_TobeConfirm.requestCode, this);
	}
	
	/**已提现*/
	private void requestWithdrawCashed() {
		Map<String, String> params 	= new HashMap<String, String>();
		params.put("page", "" + page);
		params.put("limit", "20");
		// The withdrawal history is filtered here by status "0", while the earning-count screen
		// asks the same endpoint with "1".
		params.put("status", "0");
		ApiClient.getWithQuery(ApiEndpoint.Money_Withdraw_History.getUrl(), params,
				ApiEndpoint.Money_Withdraw_History.requestCode, this);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Resets to page 1 and empties the list at once, before the reload arrives.
		page			= 1;
		adapter.getList().clear();
		adapter.notifyDataSetChanged();
		
		requestDispatch();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Reuses the current page, which already points one past the last page received.
		requestDispatch();
	}

	@Override
	public void onErrorResponse(VolleyError error, int requestCode) {
		// Ends the refresh indicator so the list can be pulled again; the page and the rows stay
		// as they were.
		listViewOnComplete();
	}

	@Override
	public void onResponse(String response, int requestCode) {
		// Both order endpoints return the same response shape, so one branch handles both.
		if (ApiEndpoint.Order_TobeCheckin.requestCode == requestCode || ApiEndpoint.Order_TobeConfirm.requestCode == requestCode) {
			JSONObject obj = JSON.parseObject(response);
			JSONObject data;
			JSONArray jsonArray;
			if (obj.getIntValue("error") == 0) {
				data = obj.getJSONObject("data");
				jsonArray = data.getJSONArray("list");
				// An empty list on page 1 means there are no records, so the no-data layout is
				// shown; on a later page it only means the end was reached, and the rows already
				// shown stay.
				if (jsonArray.size() == 0) {
					if (page == 1) {
						setLayoutDataVisibility(View.VISIBLE, View.GONE);
					} else {
						toast(getString(R.string.no_more_data));
					}
				} else {
					setLayoutDataVisibility(View.GONE, View.VISIBLE);
					
					// Advances only after rows arrive: after a first page of 20 rows, page becomes
					// 2 and the next pull-up asks for page 2.
					page++;
					
					// Re-reads "list" as text and lets fastjson bind each object to
					// BillDetailModel by field name, so id, out_no, creat_time and fee come
					// straight from the response.
					List<BillDetailModel> list = JSON.parseArray(data.getString("list"), BillDetailModel.class);
					
					adapter.getList().addAll(list);
					adapter.notifyDataSetChanged();
				}
			} else {
				// A non-zero error hides the list layout even when earlier pages are loaded, and
				// shows the server's msg.
				setLayoutDataVisibility(View.VISIBLE, View.GONE);
				toast(obj.getString("msg"));
			}

			// Runs on every outcome of this branch to end the refresh gesture.
			listViewOnComplete();
		}
		else if(ApiEndpoint.Money_Withdraw_History.requestCode == requestCode) {
			JSONObject obj 			= JSON.parseObject(response);
			JSONObject data;
			JSONArray jsonArray;
			if (obj.getIntValue("error") == 0) {
				data = obj.getJSONObject("data");
				jsonArray = data.getJSONArray("list");
				if (jsonArray.size() == 0) {
					if (page == 1) {
						setLayoutDataVisibility(View.VISIBLE, View.GONE);
					} else {
						toast(getString(R.string.no_more_data));
					}
				} else {
					setLayoutDataVisibility(View.GONE, View.VISIBLE);
					
					page++;
					
					// Withdrawal entries use different keys, so each one is mapped by hand:
					// withdraw_no to out_no, money to fee, apply_time to creat_time. id stays
					// null, and the click handler uses that to ignore these rows.
					List<BillDetailModel> list = new ArrayList<BillDetailModel>();
					JSONObject model;  BillDetailModel cmodel;
					for(int i = 0; i < jsonArray.size(); i++) {
						model 				= jsonArray.getJSONObject(i);
						cmodel 				= new BillDetailModel();
						cmodel.out_no 		= model.getString("withdraw_no");
						cmodel.fee 			= model.getString("money");
						cmodel.creat_time 	= model.getString("apply_time");
						
						list.add(cmodel);
					}
					
					adapter.getList().addAll(list);
					adapter.notifyDataSetChanged();
				}
			} else {
				setLayoutDataVisibility(View.VISIBLE, View.GONE);
				toast(obj.getString("msg"));
			}

			listViewOnComplete();
		}
	}
	
	private void listViewOnComplete() {
		if(listView != null){
			listView.onRefreshComplete();
		}
	}
	
	/**
	 * Callers always pass VISIBLE and GONE in opposite roles, so exactly one of the two layouts
	 * shows.
	 */
	private void setLayoutDataVisibility(int noDataVisibility, int dataVisibility) {
		layoutNoData.setVisibility(noDataVisibility);
		layoutDataList.setVisibility(dataVisibility);
	}

	/**
	 * Binds each BillDetailModel to an activity_bill_detail_item row. The list returned by getList
	 * is what onResponse appends to and what pull-down clears.
	 */
	class BillDetailAdapter extends BaseListAdapter2 {
		
		public BillDetailAdapter(Context context) {
			super(context);
		}

		@Override
		protected void getView(int position, View convertView) {
			TextView tvDateYear	= (TextView) findView(convertView, R.id.tvDateYear);
			TextView tvDateHour	= (TextView) findView(convertView, R.id.tvDateHour);
			TextView tvOrderNo	= (TextView) findView(convertView, R.id.tvOrderNo);
			TextView tvOrderMoney	= (TextView) findView(convertView, R.id.tvOrderMoney);
			
			BillDetailModel model = (BillDetailModel) getItem(position);
			
			// The same creat_time string feeds both the date cell and the time cell.
			tvDateYear.setText(DateUtils.normalizeDate(model.creat_time));
			tvDateHour.setText(DateUtils.normalizeTime(model.creat_time));
			tvOrderNo.setText(model.out_no);
			
			// fee is in fen, per the model, and is shown converted to yuan.
			tvOrderMoney.setText(PriceCalculator.formatFenToYuan(model.fee));
		}

		@Override
		protected void setLayoutResId() {
			layoutResId = R.layout.activity_bill_detail_item;
		}
	}

	/**
	 * Row data for both the order lists and the withdrawal list; every field is kept as the string
	 * received.
	 */
	public static class BillDetailModel {
		/**
		 * Order id passed to OrderDetailActivity; null for withdrawal rows.
		 */
		public String id;
		
		/**支出交易号*/
		public String out_no;
		
		/**创建时间*/
		public String creat_time;
		
		/**金额。单位分*/
		public String fee;
	}
}
