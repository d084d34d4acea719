package com.selberix.seller.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selberix.seller.R;
import com.selberix.seller.ApiEndpoint;
import com.selberix.seller.adapter.BaseListAdapter2;
import com.selberix.seller.adapter.ViewUtils;
import com.selberix.seller.ui.BaseFragmentActivity;
import com.selberix.seller.util.ApiClient;
import com.selberix.seller.util.ResponseCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderDetailRefundProcessActivity extends BaseFragmentActivity implements ResponseCallback {

	private OrderDetailRefundProcessAdapter processAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail_refund_process);
		getHeaderView().setCenterText("订单流程").addBackIcon();

		ListView listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(processAdapter = new OrderDetailRefundProcessAdapter(context));

		requestProcess();
	}

	@Override
	public void onErrorResponse(VolleyError error, int requestCode) {

	}

	@Override
	public void onResponse(String response, int requestCode) {
		JSONObject json = JSON.parseObject(response);
		if (json.getIntValue("error") == 0) {
			JSONObject data = json.getJSONObject("data");
			List<Process> list = new ArrayList<Process>();
			JSONArray lists = data.getJSONArray("lists");
			for (int i = 0; i < lists.size(); i++) {
				JSONObject dataJson = lists.getJSONObject(i);
				String action_time = dataJson.getString("action_time");
				String status_desc = dataJson.getString("status_desc");
				list.add(new Process(action_time, status_desc));
			}
			processAdapter.setList(list);
			processAdapter.notifyDataSetChanged();

		} else {
			toast(json.getString("msg"));
		}
	}

	private void requestProcess() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("order_id", getIntent().getStringExtra("orderId"));
		params.put("item_id", getIntent().getStringExtra("itemId"));
		ApiClient.getWithQuery(ApiEndpoint.Order_Refund_Process_All.getUrl(), params, ApiEndpoint.Order_Refund_Process_All.requestCode, this);
	}

	class OrderDetailRefundProcessAdapter extends BaseListAdapter2 {

		Context context;

		public OrderDetailRefundProcessAdapter(Context context) {
			super(context);
			this.context = context;
		}

		@Override
		protected void getView(int position, View convertView) {
			TextView tvDate = (TextView) ViewUtils.findCachedView(convertView, R.id.tvDate);
			TextView tvData = (TextView) ViewUtils.findCachedView(convertView, R.id.tvData);
			tvDate.setTextColor(context.getResources().getColor(R.color.c_layoutinput_text_color));
			tvData.setTextColor(context.getResources().getColor(R.color.c_text_color_orange));
			Process item = (Process) getItem(position);
			tvDate.setText(item.time);
			tvData.setText(item.descr);
		}

		@Override
		protected void setLayoutResId() {
			layoutResId = R.layout.activity_linechart_list_item;
		}

	}

	public static class Process {
		public String time;
		public String descr;

		public Process(String time, String descr) {
			this.time = time;
			this.descr = descr;
		}
	}
}
