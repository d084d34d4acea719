/*
 * Shows one seller order fetched by its id and, for orders whose self_order flag is 1, lets the
 * seller record the courier and tracking number. onCreate binds the fixed views and sends the
 * detail request. onResponse parses the JSON, inflates one of two stub layouts by sale type, fills
 * the shared header, fees and item list, then draws the progress track and the courier banner. The
 * courier choice arrives as an EventBus message and a scanned tracking number through
 * onActivityResult. A successful delivery submission re-requests the detail and marks the result
 * so the calling screen gets RESULT_OK on exit.
 */
package com.selberix.seller.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.client.android.CaptureActivity;
import com.selberix.seller.ApiEndpoint;
import com.selberix.seller.R;
import com.selberix.seller.adapter.OrderCommodityAdapter;
import com.selberix.seller.model.Commodity;
import com.selberix.seller.model.EventMessage;
import com.selberix.seller.ui.BaseFragmentActivity;
import com.selberix.seller.ui.dialog.OrderDetailChooseExpressDialog;
import com.selberix.seller.util.ApiClient;
import com.selberix.seller.util.DefaultResponseListener;
import com.selberix.seller.util.DialogUtils;
import com.selberix.seller.util.ImageLoaderConfig;
import com.selberix.seller.util.PriceCalculator;
import com.selberix.seller.util.ResponseCallback;
import com.selberix.seller.util.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own ResponseCallback for the detail request, so onResponse and onErrorResponse below
 * receive that reply and tell requests apart by requestCode.
 */
public class OrderDetailActivity extends BaseFragmentActivity implements ResponseCallback {

	/**
	 * orderId comes from the launching intent's "orderId" extra; express_type stays null until
	 * onEvent sets it, and the submit button refuses to send while it is empty.
	 */
	String orderId, express_type;
	/**订单销售方式*/
	int order_sale_type;

	TextView tvConsignee;
	TextView tvConsigneePhone;
	TextView tvAddress;
	TextView tvOrderNumber;
	TextView tvOrderStateUndelivery;
	TextView tvOrderStatusDescribe;

	View vStatusDivider1Right;
	View vStatusDivider2Left;
	View vStatusDivider2Right;
	View vStatusDivider3Left;

	ImageView ivOrderStateUndelivery;
	ImageView ivOrderStateDelivering;
	ImageView ivOrderStateDelivered;
	ImageView ivIndicator1;
	ImageView ivIndicator2;
	ImageView ivIndicator3;

	TextView tvOrderStateDelivering;
	TextView tvOrderStateDelivered;

	ListView listView;
	TextView tvOrderProfit;
	TextView tvOrderPriceReward;
	TextView tvOrderPriceRewardLabel;
	TextView tvActualPay;
	TextView tvOrderPriceAndFreight;

	/**自营订单视图*/
	TextView tvChooseExpressSelf;
	ImageView ivExpressIconSelf;
	View layoutChooseExpressSelf;
	TextView tvExpressNoSelf;
	TextView tvExpressSelf;
	EditText etExpressNoSelf;
	View layoutExpressNOSelf;
	ImageView ivBarcodeSelf;
	Button btnAddOrderNumberSelf;
	TextView tvOrderDateTimeSelf;

	/**代销订单视图*/
	TextView tvCommoditySupplierProxy;
	TextView tvCommoditySupplierContactProxy;
	TextView tvOrderStatusProxy;
	TextView tvOrderDateTimeProxy;
	TextView tvOrderExpressProxy;
	TextView tvOrderExpressNoProxy;
	ImageView ivExpressIconProxy;

	/**订单视图占位*/
	ViewStub viewStub;
	/**订单视图的根布局*/
	private View orderInfoView;

	/**
	 * Reports RESULT_OK only after a delivery submission succeeded; otherwise the caller sees the
	 * activity's default result.
	 */
	private void back(){
		if (isCommitExpressInfo) {
			setResult(Activity.RESULT_OK);
		}
		finish();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The hardware back key and the header back view both go through back(), so the result is
		// set the same way either way.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		// Only the leftView id is handled here; super.onClick has already run for every click.
		switch (view.getId()) {
			case R.id.leftView:
				back();
				break;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		getHeaderView().setCenterText(R.string.activity_order_detail).addBackIcon(this);
		// The id is read once here for the delivery and press requests; requestOrderDetail reads
		// the same extra again on each call.
		orderId = getIntent().getStringExtra("orderId");
		// initView must run before the request, because the response handler writes into these
		// views and relies on the row listener set up there.
		initView();
		requestOrderDetail();
	}

	/**
	 * Binds only the views present for both sale types; the views inside the stub are bound later
	 * in inflateOrderInfoLayout, once the sale type is known.
	 */
	private void initView() {
		viewStub = (ViewStub)findViewById(R.id.viewStub);

		tvConsignee = (TextView)findViewById(R.id.tvConsignee);
		tvConsigneePhone = (TextView)findViewById(R.id.tvConsigneePhone);
		tvAddress = (TextView)findViewById(R.id.tvAddress);
		tvOrderNumber = (TextView)findViewById(R.id.tvOrderNumber);
		tvOrderStateUndelivery = (TextView)findViewById(R.id.tvOrderStateUndelivery);
		tvOrderStatusDescribe = (TextView)findViewById(R.id.tvOrderStatusDescribe);

		vStatusDivider1Right = findViewById(R.id.vStatusDivider1Right);
		vStatusDivider2Left = findViewById(R.id.vStatusDivider2Left);
		vStatusDivider2Right = findViewById(R.id.vStatusDivider2Right);
		vStatusDivider3Left = findViewById(R.id.vStatusDivider3Left);

		ivOrderStateUndelivery = (ImageView)findViewById(R.id.ivOrderStateUndelivery);
		ivOrderStateDelivering = (ImageView)findViewById(R.id.ivOrderStateDelivering);
		ivOrderStateDelivered = (ImageView)findViewById(R.id.ivOrderStateDelivered);
		ivIndicator1 = (ImageView)findViewById(R.id.ivIndicator1);
		ivIndicator2 = (ImageView)findViewById(R.id.ivIndicator2);
		ivIndicator3 = (ImageView)findViewById(R.id.ivIndicator3);

		tvOrderStateDelivering = (TextView)findViewById(R.id.tvOrderStateDelivering);
		tvOrderStateDelivered = (TextView)findViewById(R.id.tvOrderStateDelivered);

		listView = (ListView)findViewById(R.id.listView);
		tvOrderProfit = (TextView) findViewById(R.id.tvOrderProfit);
		tvOrderPriceReward = (TextView) findViewById(R.id.tvOrderPriceReward);
		tvOrderPriceRewardLabel = (TextView) findViewById(R.id.tvOrderPriceRewardLabel);
		tvActualPay = (TextView) findViewById(R.id.tvActualPay);
		tvOrderPriceAndFreight = (TextView) findViewById(R.id.tvOrderPriceAndFreight);

		// The adapter is fetched on each click because onResponse attaches a new one on every
		// refresh.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				OrderCommodityAdapter orderCommodityAdapter = (OrderCommodityAdapter)listView.getAdapter();
				Commodity commodity = orderCommodityAdapter.getModelAt(position);
				//商品只要被申退过就被列为可查看进度
				if (!StringUtils.isEmpty(commodity.statusDesc) && order_sale_type == 1) {
					Intent intent = new Intent(context, OrderDetailRefundActivity.class);
					intent.putExtra("orderId", orderId);
					intent.putExtra("itemId", commodity.itemId);
					context.startActivity(intent);
				}
			}
		});
	}

	/**
	 * Sends order_id as a query parameter; the Order_Detail request code is what onResponse
	 * matches to route this reply.
	 */
	private void requestOrderDetail() {
		String orderId = getIntent().getStringExtra("orderId");
		Map<String, String> params = new HashMap<>();
		params.put("order_id", orderId);
		ApiClient.getWithQueryCallback(ApiEndpoint.Order_Detail.getUrl(), params, ApiEndpoint.Order_Detail.requestCode, this, getLoadingListener());
	}

	/**引起上页面刷新的动作*/
	boolean isCommitExpressInfo = false;

	/**
	 * Reloads the whole detail so the new courier data and statuses come from the server, and
	 * flags that back() should return RESULT_OK.
	 */
	final void requestRefresh(){
		requestOrderDetail();
		isCommitExpressInfo = true;
	}

	/**
	 * A ViewStub can be inflated only once, so the inflated root is kept in orderInfoView and
	 * reused on each refresh, while the child lookups and click listeners are redone each time.
	 * Type 1 hides the profit row and uses the self layout, type 0 shows it and uses the proxy
	 * layout, and any other value inflates nothing and leaves the stub fields null.
	 */
	private void inflateOrderInfoLayout(final int order_sale_type){
		//自营订单，代销订单
		if (1 == order_sale_type) {
			findViewById(R.id.layoutOrderProfit).setVisibility(View.GONE);

			if (orderInfoView == null) {
				viewStub.setLayoutResource(R.layout.activity_order_detail_self_viewstub);
				orderInfoView = viewStub.inflate();
			}
			tvChooseExpressSelf = (TextView)orderInfoView.findViewById(R.id.tvChooseExpressSelf);
			tvExpressNoSelf = (TextView)orderInfoView.findViewById(R.id.tvExpressNoSelf);
			tvExpressSelf = (TextView)orderInfoView.findViewById(R.id.tvExpressSelf);
			tvOrderDateTimeSelf = (TextView)orderInfoView.findViewById(R.id.tvOrderDateTimeSelf);
			ivBarcodeSelf = (ImageView)orderInfoView.findViewById(R.id.ivBarcodeSelf);
			ivExpressIconSelf = (ImageView)orderInfoView.findViewById(R.id.ivExpressIconSelf);
			etExpressNoSelf = (EditText)orderInfoView.findViewById(R.id.etExpressNoSelf);
			btnAddOrderNumberSelf = (Button)orderInfoView.findViewById(R.id.btnAddOrderNumberSelf);
			layoutChooseExpressSelf = orderInfoView.findViewById(R.id.layoutChooseExpressSelf);
			layoutExpressNOSelf = orderInfoView.findViewById(R.id.layoutExpressNOSelf);

			/**扫一扫，获取单号*/
			ivBarcodeSelf.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Started for a result under REQUEST_CODE_QRCODE; onActivityResult copies the
					// scanned text into the tracking-number field.
					Intent intent = new Intent(context, CaptureActivity.class);
					intent.putExtra("HT", "扫描快递单号");
					intent.putExtra("AC", 1828);
					startActivityForResult(intent, REQUEST_CODE_QRCODE);
				}
			});

			/**选择快递*/
			layoutChooseExpressSelf.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// No value is read back from the dialog here; the courier selection is applied
					// by onEvent when message 15001 arrives, which this activity receives while it
					// is started.
					OrderDetailChooseExpressDialog dlg= new OrderDetailChooseExpressDialog();
					dlg.show(getSupportFragmentManager(), getClass().getName());
				}
			});

			/**添加订单物流编号*/
			btnAddOrderNumberSelf.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Both a courier and a tracking number must be present before anything is
					// sent; express_type is filled only by onEvent.
					if (StringUtils.isEmpty(express_type)) {
						toast(getString(R.string.express_hint));
						return;
					}
					String expressNo = etExpressNoSelf.getText().toString();
					if (StringUtils.isEmpty(expressNo)) {
						toast(getString(R.string.express_number_hint));
						etExpressNoSelf.requestFocus();
						return;
					}

					// The request is sent and the progress dialog shown right after it. On success
					// the dialog stays up through the refreshed detail request, whose onResponse
					// dismisses it, while a network failure or a nonzero error dismisses it here.
					Map<String, String> params = new HashMap<>();
					params.put("order_id", orderId);
					params.put("express_type", express_type);
					params.put("express_no", expressNo);
					ApiClient.getWithQuery(ApiEndpoint.Order_Delivery.getUrl(), params, ApiEndpoint.Order_Delivery.requestCode, new ResponseCallback() {

						@Override
						public void onErrorResponse(VolleyError error, int requestCode) {
							DialogUtils.dismissProgress();
						}

						@Override
						public void onResponse(String res, int requestCode) {
							JSONObject jsonObj = JSON.parseObject(res);
							// Only an error value of 0 triggers the refresh; any other value shows
							// the server's msg text and leaves the form as typed.
							int error = jsonObj.getIntValue("error");
							if (error == 0) {
								requestRefresh();
							} else {
								toast(jsonObj.getString("msg"));
								DialogUtils.dismissProgress();
							}
						}
					});
					DialogUtils.showProgress(context, "请稍候");
				}
			});
		} else if (order_sale_type == 0) {
			// Proxy orders show the profit row that self orders hide, and get no courier-entry
			// controls.
			findViewById(R.id.layoutOrderProfit).setVisibility(View.VISIBLE);

			if (orderInfoView == null) {
				viewStub.setLayoutResource(R.layout.activity_order_detail_proxy_viewstub);
				orderInfoView = viewStub.inflate();
			}
			tvCommoditySupplierProxy = (TextView)orderInfoView.findViewById(R.id.tvCommoditySupplierProxy);
			tvCommoditySupplierContactProxy = (TextView)orderInfoView.findViewById(R.id.tvCommoditySupplierContactProxy);
			tvOrderStatusProxy = (TextView)orderInfoView.findViewById(R.id.tvOrderStatusProxy);
			tvOrderDateTimeProxy = (TextView)orderInfoView.findViewById(R.id.tvOrderDateTimeProxy);
			tvOrderExpressProxy = (TextView)orderInfoView.findViewById(R.id.tvOrderExpressProxy);
			tvOrderExpressNoProxy = (TextView)orderInfoView.findViewById(R.id.tvOrderExpressNoProxy);
			ivExpressIconProxy = (ImageView)orderInfoView.findViewById(R.id.ivExpressIconProxy);
		}
	}

	/**
	 * 进入页面时，绘制进度动态视图
	 * @param pay_status
	 * @param order_status
	 * @param delivery_status
	 */
	private void drawOrderProgress(int pay_status, int order_status,
								   int delivery_status) {

		// The branches are checked in priority order and each lights a prefix of the three stages:
		// order_status 6 lights all three, delivery_status 21 or 22 the first two, and pay_status
		// 11 only the first. For example pay_status 11, order_status 3, delivery_status 21 takes
		// the second branch and lights two stages. Nothing here resets a stage to its unfinished
		// look, so a refresh can only add lit stages.
		if (order_status == 6) {
			//undelivered
			ivIndicator1.setBackgroundResource(R.mipmap.ic_order_state_indiactor_finished);
			ivOrderStateUndelivery.setBackgroundResource(R.mipmap.ic_order_state_undelivery_finished);
			tvOrderStateUndelivery.setTextColor(getResources().getColor(R.color.c_text_color_orange));
			//shipped
			ivIndicator2.setBackgroundResource(R.mipmap.ic_order_state_indiactor_finished);
			ivOrderStateDelivering.setBackgroundResource(R.mipmap.ic_order_state_deliverying_finished);
			tvOrderStateDelivering.setTextColor(getResources().getColor(R.color.c_text_color_orange));
			//indicator
			vStatusDivider1Right.setBackgroundColor(getResources().getColor(R.color.c_text_color_orange));
			vStatusDivider2Left.setBackgroundColor(getResources().getColor(R.color.c_text_color_orange));
			//delivered
			ivIndicator3.setBackgroundResource(R.mipmap.ic_order_state_indiactor_finished);
			ivOrderStateDelivered.setBackgroundResource(R.mipmap.ic_order_state_delivered_finished);
			tvOrderStateDelivered.setTextColor(getResources().getColor(R.color.c_text_color_orange));
			//indicator
			vStatusDivider2Right.setBackgroundColor(getResources().getColor(R.color.c_text_color_orange));
			vStatusDivider3Left.setBackgroundColor(getResources().getColor(R.color.c_text_color_orange));
		} else if (delivery_status == 21 || delivery_status == 22) {
			//undelivered
			ivIndicator1.setBackgroundResource(R.mipmap.ic_order_state_indiactor_finished);
			ivOrderStateUndelivery.setBackgroundResource(R.mipmap.ic_order_state_undelivery_finished);
			tvOrderStateUndelivery.setTextColor(getResources().getColor(R.color.c_text_color_orange));
			//shipped
			ivIndicator2.setBackgroundResource(R.mipmap.ic_order_state_indiactor_finished);
			ivOrderStateDelivering.setBackgroundResource(R.mipmap.ic_order_state_deliverying_finished);
			tvOrderStateDelivering.setTextColor(getResources().getColor(R.color.c_text_color_orange));
			vStatusDivider1Right.setBackgroundColor(getResources().getColor(R.color.c_text_color_orange));
			vStatusDivider2Left.setBackgroundColor(getResources().getColor(R.color.c_text_color_orange));
		} else if (pay_status == 11) {
			//undelivered
			ivIndicator1.setBackgroundResource(R.mipmap.ic_order_state_indiactor_finished);
			ivOrderStateUndelivery.setBackgroundResource(R.mipmap.ic_order_state_undelivery_finished);
			tvOrderStateUndelivery.setTextColor(getResources().getColor(R.color.c_text_color_orange));
		}
	}

	/**
	 * 进入页面时，绘制快递动态视图
	 * @param order_sale_type
	 * @param order_status
	 * @param delivery_status
	 */
	private void drawExpressStatus(final int order_sale_type, int order_status, final int delivery_status) {

		// For self orders, a delivery_status of 21 or 22 shows the recorded courier and number
		// read-only and hides the input, scanner and submit button, while order_status 3 shows the
		// entry controls instead. Any other combination leaves the stub layout as inflated.
		if (1 == order_sale_type) {//自营

			if (delivery_status == 21 || delivery_status == 22) {
				layoutExpressNOSelf.setVisibility(View.VISIBLE);
				layoutChooseExpressSelf.setVisibility(View.VISIBLE);
				tvExpressSelf.setVisibility(View.VISIBLE);
				tvExpressNoSelf.setVisibility(View.VISIBLE);
				etExpressNoSelf.setVisibility(View.GONE);
				tvChooseExpressSelf.setVisibility(View.GONE);
				ivBarcodeSelf.setVisibility(View.GONE);
				// Turning off clicks keeps the choose-express dialog from opening once
				// delivery_status is 21 or 22.
				layoutChooseExpressSelf.setClickable(false);
				btnAddOrderNumberSelf.setVisibility(View.GONE);

			} else if (order_status == 3) {
				//对待处理订单，可录入物流编号和选择相关的物流公司
				tvChooseExpressSelf.setVisibility(View.VISIBLE);
				layoutExpressNOSelf.setVisibility(View.VISIBLE);
				layoutChooseExpressSelf.setVisibility(View.VISIBLE);
				btnAddOrderNumberSelf.setVisibility(View.VISIBLE);
			}

		} else if (order_sale_type == 0 ) {//代销

			// Proxy orders show the courier rows only when delivery_status is 21 or 22; with
			// order_status 3 a press button appears instead.
			if (delivery_status == 21 || delivery_status == 22) {
				
				findViewById(R.id.layoutExpressProxy).setVisibility(View.VISIBLE);
				findViewById(R.id.layoutExpressNoProxy).setVisibility(View.VISIBLE);

			} else if (order_status == 3) {

				// Looked up on the whole activity, so the button may sit in the main layout or the
				// inflated proxy stub; setOnClickListener replaces the listener on each refresh
				// rather than adding another.
				final Button btnPress = (Button)findViewById(R.id.btnPress);
				btnPress.setVisibility(View.VISIBLE);
				btnPress.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Map<String, String> params = new HashMap<>();
						params.put("order_id", orderId);
						// The press reply's msg is shown whatever its error value, and no progress
						// dialog is involved.
						ApiClient.getWithQuery(ApiEndpoint.Order_Press.getUrl(), params, ApiEndpoint.Order_Press.requestCode, new DefaultResponseListener() {

							@Override
							public void onResponse(String res, int requestCode) {
								JSONObject jsonObj = JSON.parseObject(res);
								toast(jsonObj.getString("msg"));
							}
						});
					}
				});
			}
		}
	}

	@Override
	public void onErrorResponse(VolleyError error, int requestCode) {
		// Only the progress dialog is closed; the screen keeps whatever it showed before the
		// failed request.
		DialogUtils.dismissProgress();
	}

	@Override
	public void onResponse(String res, int requestCode) {

		// Replies carrying any other request code are ignored here.
		if (ApiEndpoint.Order_Detail.requestCode == requestCode) {
			JSONObject jsonObj = JSON.parseObject(res);
			int error = jsonObj.getIntValue("error");
			if (error == 0) {
				JSONObject data = jsonObj.getJSONObject("data");
				String out_no = data.getString("out_no");			//订单编号
				String addr_consignee = data.getString("addr_consignee");
				String addr_phone = data.getString("addr_phone");
				String addr_prov = data.getString("addr_prov");
				String addr_city = data.getString("addr_city");
				String addr_dist = data.getString("addr_dist");
				String addr_addr = data.getString("addr_addr");
				int pay_status = data.getIntValue("pay_status");
				int order_status = data.getIntValue("order_status");	//订单状态
				int delivery_status = data.getIntValue("delivery_status");
				String order_status_desc = data.getString("order_status_desc");
				String order_item_fee = data.getString("order_item_fee");
				String order_express_fee = data.getString("order_express_fee");
				String order_total_fee = data.getString("order_total_fee");		//实付款
				String order_un_fee = data.getString("order_un_fee");			//利润
				int has_haitao = data.getIntValue("has_haitao");			//是否是海淘商品
				// self_order picks the layout: 1 for self, 0 for proxy. fastjson's getIntValue
				// yields 0 for a missing key, so a response without self_order is treated as
				// proxy.
				order_sale_type =  data.getIntValue("self_order");

				//两种视图共用的基本数据
				inflateOrderInfoLayout(order_sale_type);

				tvOrderNumber.setText(getString(R.string.order_number_format, out_no));
				// String.valueOf turns a missing consignee or phone into the text "null" instead
				// of handing null to setText.
				tvConsignee.setText(String.valueOf(addr_consignee));
				tvConsigneePhone.setText(String.valueOf(addr_phone));
				// The address is the plain concatenation of province, city, district and street,
				// with no separator.
				tvAddress.setText(addr_prov + addr_city + addr_dist + addr_addr);
				tvOrderStatusDescribe.setText(order_status_desc);
				// The fees arrive as strings and pass through PriceCalculator.formatFenToYuan
				// before display; profit is wrapped in the currency-sign format, while actual pay
				// is not.
				tvOrderPriceAndFreight.setText(getString(R.string.order_price_and_freight_format, 
						PriceCalculator.formatFenToYuan(order_item_fee),
						PriceCalculator.formatFenToYuan(order_express_fee)));
				tvActualPay.setText(PriceCalculator.formatFenToYuan(order_total_fee));
				tvOrderProfit.setText(getString(R.string.currency_sign_format, PriceCalculator.formatFenToYuan(order_un_fee)));


				// The tariff row is only ever made visible here, never hidden, so once shown it
				// stays for later refreshes.
				if (has_haitao == 1) {//如果是海淘商品订单，需要显示税费
					String haitao_tariff_pay = data.getString("haitao_tariff_pay");
					((TextView)findViewById(R.id.tvHaitaoTariffPay)).setText(PriceCalculator.formatFenToYuan(haitao_tariff_pay));
					findViewById(R.id.layoutHaitaoTariffPay).setVisibility(View.VISIBLE);
				}

				String order_remark = data.getString("order_remark");

				// The remark row appears only for a non-empty order_remark, formatted through
				// order_comment_format.
				if (!StringUtils.isEmpty(order_remark)) {
					TextView tvComment = (TextView)findView(R.id.tvComment);
					String content = context.getString(R.string.order_comment_format, order_remark);
					tvComment.setText(content);
					tvComment.setVisibility(View.VISIBLE);
				}

				//两种视图各自的动态数据
				bindDataByOrderSaleType(order_sale_type, data);
				//绘制进度动画
				drawOrderProgress(pay_status, order_status, delivery_status);
				//绘制快递信息横幅
				drawExpressStatus(order_sale_type, order_status, delivery_status);

				//绘制列表
				List<Commodity> list = new ArrayList<Commodity>();
				// Builds one Commodity per entry of order_items. item_place_id and
				// item_place_full_ico are read from the order-level data, so every row gets the
				// same origin values.
				JSONArray order_items = data.getJSONArray("order_items");
				for (int i = 0; i < order_items.size(); i++) {

					JSONObject obj = (JSONObject)order_items.get(i);
					String item_name = obj.getString("item_name");
					String item_pic = obj.getString("item_pic");
					String item_id = obj.getString("item_id");
					int item_nums = obj.getIntValue("item_nums");
					String item_price = obj.getString("item_price");
					String un_item_url = obj.getString("un_item_url");
					int is_haitao = obj.getIntValue("is_haitao");
					String refund_status_desc = obj.getString("refund_status_desc");
					String item_price_reward = obj.getString("item_price_reward");
					
					Commodity commodity = new Commodity();
					commodity.itemId = item_id;
					commodity.name = item_name;
					commodity.imageUrl = item_pic;
					commodity.count = item_nums;
					commodity.price = item_price;
					commodity.unItemUrl = un_item_url;
					commodity.haitao = is_haitao;
					commodity.statusDesc = refund_status_desc;
					commodity.itemPriceReward = item_price_reward;
					commodity.itemPlaceId = data.getIntValue("item_place_id");
					commodity.overseasIcon = data.getString("item_place_full_ico");
					list.add(commodity);
				}

				// refundStyle is set only for self orders, matching the row-click rule that opens
				// refund progress only when the sale type is 1.
				OrderCommodityAdapter adapter = new OrderCommodityAdapter(context, list);
				if (order_sale_type == 1) {//自营
					adapter.refundStyle = true;
				}

				// A new adapter replaces the old one on every refresh, which is why the row
				// listener reads it from the list each time.
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				OrderCommodityAdapter.fixListViewHeight(listView);
			} else {
				toast(jsonObj.getString("msg"));
			}
			// Runs whether or not the reply reports success, so it also closes the dialog shown by
			// a delivery submission.
			DialogUtils.dismissProgress();
		}
	}

	/**
	 * Fills views that exist only in the inflated stub, so it must follow inflateOrderInfoLayout
	 * with the same sale type, or the target fields are null. Both branches read creat_time and an
	 * optional express object. The proxy branch also shows the status text, the supplier from
	 * b_store_info and the reward.
	 */
	private void bindDataByOrderSaleType(int order_sale_type, JSONObject data) {
		//自营订单，代销订单
		if (1 == order_sale_type) {
			String order_date_time = data.getString("creat_time");
			tvOrderDateTimeSelf.setText(order_date_time);
			JSONObject express = data.getJSONObject("express");
			// When express is absent, the courier views keep whatever they showed before.
			if (express != null) {
				String express_no = express.getString("express_no");
				String express_name = express.getString("express_name");
				String express_ico = express.getString("express_ico");
				tvExpressNoSelf.setText(String.valueOf(express_no));
				tvExpressSelf.setText(String.valueOf(express_name));
				ImageLoaderConfig.getImageLoader().displayImage(express_ico, ivExpressIconSelf);
			}
		} else if (order_sale_type == 0) {

			String order_date_time = data.getString("creat_time");
			tvOrderDateTimeProxy.setText(order_date_time);
			JSONObject express = data.getJSONObject("express");
			if (express != null) {
				String express_no = express.getString("express_no");
				String express_name = express.getString("express_name");
				String express_ico = express.getString("express_ico");
				tvOrderExpressNoProxy.setText(String.valueOf(express_no));
				tvOrderExpressProxy.setText(String.valueOf(express_name));
				ImageLoaderConfig.getImageLoader().displayImage(express_ico, ivExpressIconProxy);
			}

			String order_status_desc = data.getString("order_status_desc");
			tvOrderStatusProxy.setText(order_status_desc);

			JSONObject b_store_info = data.getJSONObject("b_store_info");
			if (b_store_info != null) {
				String b_store_name = b_store_info.getString("b_store_name");
				String b_store_tel = b_store_info.getString("b_store_tel");
				tvCommoditySupplierProxy.setText(b_store_name);
				tvCommoditySupplierContactProxy.setText(String.valueOf(b_store_tel));
			}

			//如果有佣金
			String order_price_reward = data.getString("order_price_reward");
			// Only the exact string "0" keeps the reward hidden; a value such as "0.00", or a
			// missing key read as null, still shows the row. A value like "150" is passed to
			// formatFenToYuan and wrapped in currency_sign_format.
			if (!"0".equals(order_price_reward)) {
				tvOrderPriceReward.setVisibility(View.VISIBLE);
				tvOrderPriceReward.setText(getString(R.string.currency_sign_format, PriceCalculator.formatFenToYuan(order_price_reward)));
				tvOrderPriceRewardLabel.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onStart() {
		super .onStart();
		// Registering in onStart and unregistering in onStop means courier messages are handled
		// only while this screen is started, which includes the time the choose-express dialog is
		// shown over it.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onStop() {
		super .onStop();
		EventBus.getDefault().unregister(this);
	}

	public void onEvent(EventMessage msg) {

		// Message 15001 carries its args in fixed positions: [0] the courier type later sent as
		// express_type, [1] the display name, [2] the icon address given to the image loader. Each
		// cast throws if that arg is not a String.
		if (15001 == msg.what) {

			express_type = (String)msg.args[0];
			String expressName = (String)msg.args[1];
			String expressIcon = (String)msg.args[2];
			// tvChooseExpressSelf is bound only in the self branch of inflateOrderInfoLayout, so
			// this update relies on the self layout having been inflated.
			tvChooseExpressSelf.setText(expressName);
			ImageLoaderConfig.getImageLoader().displayImage(expressIcon, ivExpressIconSelf);
		}
	}

	/**
	 * Matched in onActivityResult to recognise the scanner's reply among other results.
	 */
	private final int REQUEST_CODE_QRCODE = 1558;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled scan, or any result other than RESULT_OK, leaves the typed number untouched;
		// otherwise the scanned text is read from the "data" extra.
		if (requestCode == REQUEST_CODE_QRCODE && resultCode == Activity.RESULT_OK) {
			String code = data.getStringExtra("data");
			etExpressNoSelf.setText(code);
		}
	}
}
