/*
 * Shows the seller's balance history as a paged list of ten records per request, reusing the bill
 * detail layout with its second column header set to 类型 (type). onCreate binds the list and sends
 * the first request. Pull-down resets page to 1 and clears the rows, and pull-up asks for the
 * current page. onResponse maps each record by hand into BillMoneyDetailModel and appends it to
 * the adapter. page grows only when a non-empty page arrives, and each row shows a sign taken from
 * its action code in front of the formatted amount.
 */
package com.selberix.seller.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
 * 入账金额详情
 *
 */
public class BillMoneyDetailActivity extends BaseFragmentActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView>, ResponseCallback {
	/**没有数据的布局*/
	private LinearLayout layoutNoData;
	
	/**有数据的布局*/
	private LinearLayout layoutDataList;

	
	/**
	 * Next page to request, starting at 1.
	 */
	protected int page = 1;
	
	private PullToRefreshListView listView;

	private BillMoneyDetailAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bill_detail);
		
		getHeaderView()
				.addBackIcon();
		
		layoutNoData 	= (LinearLayout) findView(R.id.layoutNoData);
		layoutDataList 	= (LinearLayout) findView(R.id.layoutDataList);
		
		listView = (PullToRefreshListView) findView(R.id.listView);
		listView.setMode(PullToRefreshBase.Mode.BOTH);

		listView.setOnRefreshListener(this);

		listView.setAdapter(adapter = new BillMoneyDetailAdapter(context));
		
		((TextView)findView(R.id.tvTitleColumn2)).setText("类型");
		setOnClickListener(R.id.btnToDiscover);
		
		getHeaderView().setCenterText(getString(R.string.money_detail));
		
		requestMoneyDetail();
	}
	
	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch(view.getId()) {
		case R.id.btnToDiscover:
			Intent intent=new Intent();  
		    intent.setClass(this, TabHostActivity.class);  
		    intent.putExtra("CURRENT_TAB", R.id.ivDiscover);
		    // CLEAR_TOP closes the activities above an existing TabHostActivity in this task; the
		    // extra picks the discover tab.
		    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    startActivity(intent);
		    finish();
			break;
		}
	}
	
	/**
	 * Sends the balance-history request for the current page; the first load and both pull
	 * gestures all go through here.
	 */
	private void requestMoneyDetail() {
		Map<String, String> params 	= new HashMap<String, String>();
		params.put("page", "" + page);
		params.put("limit", "10");
		ApiClient.getWithQuery(ApiEndpoint.Money_Balance_History.getUrl(), params,
				ApiEndpoint.Money_Balance_History.requestCode, this);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The reload starts from page 1 with an empty list, so old rows never mix with the new
		// first page.
		page			= 1;
		adapter.getList().clear();
		adapter.notifyDataSetChanged();
		
		requestMoneyDetail();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// page already points one past the last page received, so this fetches the next ten
		// records.
		requestMoneyDetail();
	}

	@Override
	public void onErrorResponse(VolleyError error, int requestCode) {
		// On failure, only the refresh gesture ends; the rows and page stay as they were.
		listViewOnComplete();
	}

	@Override
	public void onResponse(String response, int requestCode) {
		if (ApiEndpoint.Money_Balance_History.requestCode == requestCode) {
			JSONObject obj = JSON.parseObject(response);
			JSONObject data;
			JSONArray jsonArray;
			if (obj.getIntValue("error") == 0) {
				data = obj.getJSONObject("data");
				jsonArray = data.getJSONArray("list");
				// An empty list on page 1 shows the no-data layout; on a later page it only shows
				// a toast and keeps the loaded rows.
				if (jsonArray.size() == 0) {
					if (page == 1) {
						setLayoutDataVisibility(View.VISIBLE, View.GONE);
					} else {
						toast(getString(R.string.no_more_data));
					}
				} else {
					setLayoutDataVisibility(View.GONE, View.VISIBLE);
					
					// After a first page of 10 rows, page becomes 2.
					page++;
					
					List<BillMoneyDetailModel> list = new ArrayList<BillMoneyDetailModel>();
					JSONObject model;
					BillMoneyDetailModel mmodel;
					for(int i = 0; i < jsonArray.size(); i++) {
						model 					= jsonArray.getJSONObject(i);
						mmodel 					= new BillMoneyDetailModel();
						// getIntValue gives 0 for an absent key, so a record without action gets 0
						// and, in actionToChar, a blank sign.
						mmodel.id 				= model.getIntValue("id");
						mmodel.type_name 		= model.getString("type_name");
						mmodel.fee 				= model.getString("money");
						mmodel.action_time 		= model.getString("action_time");
						mmodel.action 			= model.getIntValue("action");
						
						list.add(mmodel);
					}
					
					adapter.getList().addAll(list);
					adapter.notifyDataSetChanged();
				}
			} else {
				// A non-zero error hides the list even when earlier pages are loaded.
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
	
	private void setLayoutDataVisibility(int noDataVisibility, int dataVisibility) {
		layoutNoData.setVisibility(noDataVisibility);
		layoutDataList.setVisibility(dataVisibility);
	}

	/**
	 * Fills activity_bill_money_detail_item rows: date and time both come from action_time, and
	 * type_name goes in the column titled type.
	 */
	class BillMoneyDetailAdapter extends BaseListAdapter2 {
		
		public BillMoneyDetailAdapter(Context context) {
			super(context);
		}

		@Override
		protected void getView(int position, View convertView) {
			TextView tvDateYear		= (TextView) findView(convertView, R.id.tvDateYear);
			TextView tvDateHour		= (TextView) findView(convertView, R.id.tvDateHour);
			TextView tvOrderNo		= (TextView) findView(convertView, R.id.tvOrderNo);
			TextView tvOrderMoney	= (TextView) findView(convertView, R.id.tvOrderMoney);
			
			BillMoneyDetailModel model = (BillMoneyDetailModel) getItem(position);
			
			tvDateYear.setText(DateUtils.normalizeDate(model.action_time));
			tvDateHour.setText(DateUtils.normalizeTime(model.action_time));
			// For example, action 2 with fee "1500" shows '-' before the yuan form of 1500 fen;
			// action 1 gives '+'.
			tvOrderMoney.setText(model.actionToChar() + PriceCalculator.formatFenToYuan(model.fee));
			tvOrderNo.setText(model.type_name);
		}

		@Override
		protected void setLayoutResId() {
			layoutResId = R.layout.activity_bill_money_detail_item;
		}
	}

	/**
	 * One balance-history record built from the response, with the response's money stored as fee.
	 */
	public static class BillMoneyDetailModel {
		/**ID*/
		public int id;
		
		/**名称*/
		public String type_name;
		
		/**创建时间*/
		public String action_time;
		
		/**金额。单位分*/
		public String fee;
		
		/**行为(1:收入;2:支出)*/
		public int action;
		
		/**行为（1:+;2:-）*/
		public char actionToChar() {
			// Any action other than 1 or 2, including the 0 from a missing key, yields a space, so
			// the amount shows with a leading space and no sign.
			char c = ' ';
			if(action == 1) {
				c = '+';
			} else if(action == 2) {
				c = '-';
			}
			return c;
		}
	}
}
