package com.selberix.seller.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selberix.seller.R;
import com.selberix.seller.ApiEndpoint;
import com.selberix.seller.adapter.BaseListAdapter2;
import com.selberix.seller.model.EventMessage;
import com.selberix.seller.ui.BaseFragmentActivity;
import com.selberix.seller.ui.dialog.OrderDetailRefundAgreeAddressDialog;
import com.selberix.seller.ui.dialog.OrderDetailRefundRefuseDialog;
import com.selberix.seller.ui.dialog.PhotoViewDialog;
import com.selberix.seller.ui.widget.SimpleGridView;
import com.selberix.seller.util.ApiClient;
import com.selberix.seller.util.AppEnvironment;
import com.selberix.seller.util.ImageLoaderConfig;
import com.selberix.seller.util.PriceCalculator;
import com.selberix.seller.util.ResponseCallback;
import com.selberix.seller.util.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderDetailRefundActivity extends BaseFragmentActivity implements ResponseCallback {
	private TextView tvReason;
	private TextView tvActionTime;
	private TextView tvExplain;
	private TextView tvMoneyCount;
	private TextView tvCommodityMoney; // 商品金额
	private TextView tvCommodityFreight;
	private TextView tvRefundMoneyActual;

	private String mobile;
	private String consignee;
	private String address;

	private String orderId;
	private String itemId;

	private final int REFUND_TYPE_MONEY_ONLY = 31;
	private final int REFUND_TYPE_MONEY_AND_COMMODITY = 32;

	private int refundType;

	OrderDetailRefundPicAdapter adapter;

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btnAgree:
			onAgreeClick();
			break;
		case R.id.btnRefuse:
		case R.id.btnRejectReceive:
			onRefuseClick();
			break;
		case R.id.btnConfirmReceive:
			onConfirmReceivedClick();
			break;
		case R.id.btnMore:
			onMoreClick();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail_refund);
		getHeaderView().addBackIcon();
		orderId = getIntent().getStringExtra("orderId");
		itemId = getIntent().getStringExtra("itemId");
		initView();
		initListener();

		requestOrderDetail();
	}

	@Override
	public void onErrorResponse(VolleyError error, int requestCode) {

	}

	public void onEvent(EventMessage msg) {
		int what = msg.what;
		if (15111 == what) {
			requestRefuse((String) msg.args[0]);
		} else if (15121 == what) {
			consignee = (String) msg.args[0];
			mobile = (String) msg.args[1];
			address = (String) msg.args[2];
			requestAddressEdit();
		}
	}

	@Override
	public void onResponse(String response, int requestCode) {
		if (ApiEndpoint.Order_Refund_Detail.requestCode == requestCode) {
			JSONObject json = JSON.parseObject(response);
			if (json.getIntValue("error") == 0) {
				JSONObject data = json.getJSONObject("data");
				int refund_type = data.getIntValue("status");
				String action_time = data.getString("action_time");
				String order_express_fee = data.getString("order_express_fee");
				String order_total_fee = data.getString("order_total_fee");
				String order_item_fee = data.getString("order_item_fee");
				String refund_auto_time = data.getString("refund_auto_time");
				int refund_status = data.getIntValue("refund_status");

				tvActionTime.setText(action_time);
				refundType = refund_type;
				setCenterText();
				tvCommodityMoney
						.setText(getString(R.string.currency_sign_format, PriceCalculator.formatFenToYuan(order_item_fee)));
				tvCommodityFreight.setText(getString(R.string.currency_sign_format,
						PriceCalculator.formatFenToYuan(order_express_fee)));
				tvMoneyCount.setText(getString(R.string.currency_sign_format, PriceCalculator.formatFenToYuan(order_total_fee)));

				JSONObject dataJson = data.getJSONObject("data_json");
				dataJson.getIntValue("return_goods");
				String reason = dataJson.getString("reason");
				String explain = dataJson.getString("explain");
				String refund_fee = dataJson.getString("refund_fee");
				String pic = dataJson.getString("pic");
				List<String> picList = JSONArray.parseArray(pic, String.class);
				if (picList != null && picList.size() > 0) {
					adapter.getList().clear();
					adapter.setList(picList);
					adapter.notifyDataSetChanged();
				}

				tvReason.setText(reason);
				tvExplain.setText(explain);
				tvRefundMoneyActual.setText(getString(R.string.currency_sign_format, PriceCalculator.formatFenToYuan(refund_fee)));

				// 根据type进行UI变换
				findView(R.id.tvHint).setVisibility(View.GONE);
				findView(R.id.layoutButton).setVisibility(View.GONE); // 底部按钮布局
				findView(R.id.btnConfirmReceive).setVisibility(View.GONE); // 确认收货按钮
				findView(R.id.btnRejectReceive).setVisibility(View.GONE); // 拒绝收货按钮

				if (refund_status == 31 || refund_status == 32) {
					findView(R.id.layoutButton).setVisibility(View.VISIBLE); // 底部按钮布局
					if (!StringUtils.isEmpty(refund_auto_time)) {
						TextView tvHint = (TextView) findView(R.id.tvHint);
						tvHint.setVisibility(View.VISIBLE);
						tvHint.setText(getString(R.string.order_detail_refund_hint, refund_auto_time));
					}
				} else if (refund_status == 38) {
					findView(R.id.btnConfirmReceive).setVisibility(View.VISIBLE); // 确认收货按钮
					findView(R.id.btnRejectReceive).setVisibility(View.VISIBLE); // 拒绝收货按钮

					if (refund_type == REFUND_TYPE_MONEY_AND_COMMODITY) {
						requestExpressInfo();
					}
				}
			} else {
				toast(json.getString("msg"));
			}
		} else if (ApiEndpoint.Order_Refund_Handle.requestCode == requestCode) {
			JSONObject json = JSON.parseObject(response);
			if (json.getIntValue("error") == 0) {
				requestOrderDetail();
			} else {
				toast(json.getString("msg"));
			}
		} else if (ApiEndpoint.Order_Order_Refund_Commodity_Received.requestCode == requestCode) {
			JSONObject json = JSON.parseObject(response);
			if (json.getIntValue("error") == 0) {
				requestOrderDetail();
			} else {
				toast(json.getString("msg"));
			}
		} else if (ApiEndpoint.Order_Refund_Process_All.requestCode == requestCode) {
			JSONObject json = JSON.parseObject(response);
			if (json.getIntValue("error") == 0) {
				JSONObject data = json.getJSONObject("data");
				JSONArray have_process_status = data.getJSONArray("have_process_status");
				if (have_process_status.contains(33) || have_process_status.contains(34) || have_process_status.contains(35)
						|| have_process_status.contains(36)) {
					findView(R.id.layoutProcess).setVisibility(View.VISIBLE);
				} else {
					return;
				}

				JSONArray lists = data.getJSONArray("lists");
				for (int i = 0; i < lists.size(); i++) {
					JSONObject dataJson = lists.getJSONObject(i);
					String action_time = dataJson.getString("action_time");
					String status_desc = dataJson.getString("status_desc");

					if (i == 0) {
						TextView tvProcessTime1 = (TextView) findView(R.id.tvProcessTime1);
						TextView tvProcessDescr1 = (TextView) findView(R.id.tvProcessDescr1);
						tvProcessTime1.setText(action_time);
						tvProcessDescr1.setText(status_desc);
					} else {
						TextView tvProcessTime2 = (TextView) findView(R.id.tvProcessTime2);
						TextView tvProcessDescr2 = (TextView) findView(R.id.tvProcessDescr2);
						tvProcessTime2.setText(action_time);
						tvProcessDescr2.setText(status_desc);
						return;
					}
				}
			} else {
				toast(json.getString("msg"));
			}
		} else if (ApiEndpoint.Order_Refund_Commodity_Address.requestCode == requestCode) {
			JSONObject json = JSON.parseObject(response);
			if (json.getIntValue("error") == 0) {
				JSONObject data = json.getJSONObject("data");
				consignee = data.getString("contact_name");
				mobile = data.getString("contact_phone");
				address = data.getString("company_addr");
			} else {
				toast(json.getString("msg"));
			}
		} else if (ApiEndpoint.Order_Refund_Commodity_Address_Edit.requestCode == requestCode) {
			JSONObject json = JSON.parseObject(response);
			if (json.getIntValue("error") == 0) {
				requestAgree();
			} else {
				toast(json.getString("msg"));
			}
		} else if (ApiEndpoint.Order_Refund_Express_Info.requestCode == requestCode) {
			JSONObject json = JSON.parseObject(response);
			if (json.getIntValue("error") == 0) {
				JSONObject data = json.getJSONObject("data");
				String action_time = data.getString("action_time");
				data.getString("express_type");
				String express_no = data.getString("express_no");
				String express_name = data.getString("express_name");
				String express_ico = data.getString("express_ico");
				TextView tvPayTime = (TextView) findView(R.id.tvPayTime);
				TextView tvExpress = (TextView) findView(R.id.tvExpress);
				TextView tvExpressNo = (TextView) findView(R.id.tvExpressNo);
				ImageView ivExpressIcon = (ImageView) findView(R.id.ivExpressIcon);
				tvPayTime.setText(action_time);
				tvExpress.setText(express_name);
				tvExpressNo.setText(express_no);
				ImageLoaderConfig.getImageLoader().displayImage(express_ico, ivExpressIcon);
				findViewById(R.id.layoutExpressInfo).setVisibility(View.VISIBLE);
			} else {
				toast(json.getString("msg"));
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

	private void initListener() {
		setOnClickListener(R.id.btnAgree, R.id.btnRefuse, R.id.btnMore, R.id.btnConfirmReceive, R.id.btnRejectReceive);
	}

	private void initView() {
		tvReason = (TextView) findView(R.id.tvReason);
		tvActionTime = (TextView) findView(R.id.tvActionTime);
		tvExplain = (TextView) findView(R.id.tvExplain);
		tvMoneyCount = (TextView) findView(R.id.tvMoneyCount);
		tvCommodityMoney = (TextView) findView(R.id.tvCommodityMoney);
		tvCommodityFreight = (TextView) findView(R.id.tvCommodityFreight);
		tvRefundMoneyActual = (TextView) findView(R.id.tvRefundMoneyActual);
		SimpleGridView gvPic = (SimpleGridView) findView(R.id.gvPic);
		gvPic.setAdapter(adapter = new OrderDetailRefundPicAdapter(context));
		gvPic.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String photo = (String) adapter.getList().get(position);
				PhotoViewDialog dialog = new PhotoViewDialog(context, photo);
				dialog.show(getSupportFragmentManager(), this.getClass().getName());
			}
		});
	}

	private void onAgreeClick() {
		if (refundType == REFUND_TYPE_MONEY_ONLY) {
			requestAgree();
		} else if (refundType == REFUND_TYPE_MONEY_AND_COMMODITY) {
			OrderDetailRefundAgreeAddressDialog dialog = new OrderDetailRefundAgreeAddressDialog(consignee, mobile, address);
			dialog.show(getSupportFragmentManager(), this.getClass().getName());
		}
	}

	private void onConfirmReceivedClick() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("order_id", orderId);
		params.put("item_id", itemId);
		ApiClient.getWithQuery(ApiEndpoint.Order_Order_Refund_Commodity_Received.getUrl(), params,
				ApiEndpoint.Order_Order_Refund_Commodity_Received.requestCode, this);
	}

	private void onMoreClick() {
		startActivity(new Intent(context, OrderDetailRefundProcessActivity.class).putExtra("orderId", orderId).putExtra("itemId",
				itemId));
	}

	private void onRefuseClick() {
		OrderDetailRefundRefuseDialog dialog = new OrderDetailRefundRefuseDialog();
		dialog.show(getSupportFragmentManager(), this.getClass().getName());
	}

	private void requestAddressEdit() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("contact_name", consignee);
		params.put("contact_phone", mobile);
		params.put("company_addr", address);
		ApiClient.post(ApiEndpoint.Order_Refund_Commodity_Address_Edit.getUrl(),
				params, ApiEndpoint.Order_Refund_Commodity_Address_Edit.requestCode, this);
	}

	private void requestAddressInfo() {
		ApiClient.getWithQuery(ApiEndpoint.Order_Refund_Commodity_Address.getUrl(),
				null, ApiEndpoint.Order_Refund_Commodity_Address.requestCode, this);
	}

	private void requestAgree() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("order_id", orderId);
		params.put("is_agree", "1");
		params.put("item_id", itemId);
		ApiClient.post(ApiEndpoint.Order_Refund_Handle.getUrl(), params, ApiEndpoint.Order_Refund_Handle.requestCode, this);
	}

	private void requestExpressInfo() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("order_id", orderId);
		params.put("item_id", itemId);
		params.put("query_express", "0");
		ApiClient.getWithQuery(ApiEndpoint.Order_Refund_Express_Info.getUrl(), params, ApiEndpoint.Order_Refund_Express_Info.requestCode, this);
	}

	private void requestOrderDetail() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("order_id", orderId);
		params.put("item_id", itemId);
		ApiClient.getWithQuery(ApiEndpoint.Order_Refund_Detail.getUrl(), params, ApiEndpoint.Order_Refund_Detail.requestCode, this);
		requestProcessAll();
	}

	private void requestProcessAll() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("order_id", orderId);
		params.put("item_id", itemId);
		ApiClient.getWithQuery(ApiEndpoint.Order_Refund_Process_All.getUrl(), params, ApiEndpoint.Order_Refund_Process_All.requestCode, this);
	}

	private void requestRefuse(String reason) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("order_id", orderId);
		params.put("is_agree", "0");
		params.put("item_id", itemId);
		params.put("reason", StringUtils.toParam(reason));
		ApiClient.post(ApiEndpoint.Order_Refund_Handle.getUrl(), params, ApiEndpoint.Order_Refund_Handle.requestCode, this);
	}

	private void setCenterText() {
		if (refundType == REFUND_TYPE_MONEY_ONLY) {
			getHeaderView().setCenterText(getString(R.string.refund_money_only));
		} else if (refundType == REFUND_TYPE_MONEY_AND_COMMODITY) {
			getHeaderView().setCenterText(getString(R.string.refund_money_and_commodity));
			requestAddressInfo();
		}
	}

	class OrderDetailRefundPicAdapter extends BaseListAdapter2 {

		public OrderDetailRefundPicAdapter(Context context) {
			super(context);
		}

		@Override
		protected void getView(int position, View convertView) {

		}

		@Override
		protected void setLayoutResId() {
			layoutResId = R.layout.activity_commodity_add_self_pic_item;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView = new ImageView(context);
			imageView.setLayoutParams(new AbsListView.LayoutParams(AppEnvironment.dpToPx(context, 76), AppEnvironment.dpToPx(context, 76)));
			ImageLoaderConfig.getImageLoader().displayImage((String) getItem(position), imageView);
			return imageView;
		}

	}
}
