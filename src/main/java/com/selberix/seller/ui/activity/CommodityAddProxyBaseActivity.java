/*
 * Base screen for setting the sale price of a proxied product. onCreate binds the views, keeps OK
 * disabled and calls requestInfo. bindBaseCommodityInfo, bindNoAttr and bindMulAttr take the
 * fetched data, and enableBtnOK is the only place OK is turned on. Pressing OK checks every
 * entered price, converts yuan to fen through PriceCalculator and posts to Commodity_Post_Proxy.
 * On success the screen returns RESULT_OK with its starting intent.
 */
package com.selberix.seller.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.selberix.seller.ApiEndpoint;
import com.selberix.seller.R;
import com.selberix.seller.model.CommodityAttr;
import com.selberix.seller.ui.BaseFragmentActivity;
import com.selberix.seller.util.ApiClient;
import com.selberix.seller.util.ImageLoaderConfig;
import com.selberix.seller.util.PriceCalculator;
import com.selberix.seller.util.ResponseCallback;
import com.selberix.seller.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 代理商品设置售价的基类：显示商品信息、无属性或多属性的价格，确定后上架（Commodity_Post_Proxy）
 */
public abstract class CommodityAddProxyBaseActivity extends BaseFragmentActivity implements ResponseCallback {

	/**
	 * Sent as item_id; this class never assigns it, so a subclass must set it before OK is
	 * pressed.
	 */
	protected String itemId;
	/** 0 无多属性，1 有多属性 */
	protected int hasAttrMul;
	/** 1 按比例，2 按固定价格 */
	protected int proxyRule;
	/**
	 * Read from proxy_rule_value; this class only stores it, and its meaning depends on proxyRule.
	 */
	protected double proxyRuleValue;

	protected View layoutNoAttr;
	protected EditText etPriceNoAttr, etPriceLabelNoAttr;
	protected TextView tvPriceRecommendNoAttr, tvInventoryNoAttr, tvProfitNoAttr;

	private ImageView ivCommodityPic;
	private TextView tvCommodityName;
	private LinearLayout layoutMulAttr;
	private View btnOK;

	/**
	 * Kept index-aligned with attrPriceViews: entry i in each list is the same row, and postProxy
	 * relies on that.
	 */
	private List<CommodityAttr> attrList = new ArrayList<CommodityAttr>();
	private List<EditText> attrPriceViews = new ArrayList<EditText>();

	/** 请求商品信息 */
	protected abstract void requestInfo();

	/** 显示无属性商品的价格 */
	protected abstract void bindNoAttr(JSONObject data);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commodity_add_proxy);
		getHeaderView().addBackIcon().setCenterText("设置售价");

		ivCommodityPic = findView(R.id.ivCommodityPic);
		tvCommodityName = findView(R.id.tvCommodityName);
		layoutNoAttr = findView(R.id.layoutNoAttr);
		etPriceNoAttr = findView(R.id.etPriceNoAttr);
		etPriceLabelNoAttr = findView(R.id.etPriceLabelNoAttr);
		tvPriceRecommendNoAttr = findView(R.id.tvPriceRecommendNoAttr);
		tvInventoryNoAttr = findView(R.id.tvInventoryNoAttr);
		tvProfitNoAttr = findView(R.id.tvProfitNoAttr);
		layoutMulAttr = findView(R.id.layoutMulAttr);
		btnOK = findView(R.id.btnOK);
		// Stays disabled until enableBtnOK is called, so nothing can be posted before then.
		btnOK.setEnabled(false);
		setOnClickListener(R.id.btnOK);

		// Called last, after every view is bound, so the response handling can fill them in.
		requestInfo();
	}

	/**
	 * 商品名称、图片和代理规则
	 */
	protected void bindBaseCommodityInfo(JSONObject data) {
		// getIntValue gives 0 when have_attr is absent, which sends postProxy down the
		// no-attribute path.
		hasAttrMul = data.getIntValue("have_attr");
		proxyRule = data.getIntValue("proxy_rule");
		proxyRuleValue = data.getDoubleValue("proxy_rule_value");
		tvCommodityName.setText(data.getString("item_name"));
		ImageLoaderConfig.getImageLoader().displayImage(data.getString("item_pic"), ivCommodityPic);
	}

	/**
	 * 每个属性一行：属性值、库存和售价
	 */
	protected void bindMulAttr(List<CommodityAttr> list) {
		// Replaces the old rows and price fields together, so calling this again keeps the two
		// lists aligned.
		attrList = list;
		attrPriceViews.clear();
		layoutMulAttr.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(context);
		for (CommodityAttr attr : list) {
			View item = inflater.inflate(R.layout.activity_commodity_add_proxy_attr_item, layoutMulAttr, false);
			((TextView) item.findViewById(R.id.tvAttrValue)).setText(attr.attrValue);
			((TextView) item.findViewById(R.id.tvAttrInventory)).setText(attr.attrNum + "件");
			EditText etAttrPrice = (EditText) item.findViewById(R.id.etAttrPrice);
			// 按固定价格时不能改价
			etAttrPrice.setEnabled(2 != proxyRule);
			attrPriceViews.add(etAttrPrice);
			layoutMulAttr.addView(item);
		}
		layoutMulAttr.setVisibility(View.VISIBLE);
	}

	/**
	 * 售价是否在推荐价格之间，都以元为单位
	 */
	protected boolean calcPriceIsAllow(String price, String min, String max) {
		// Throws NumberFormatException if any argument is not a number. For example, price 12.5
		// with min 10 and max 15 gives true, while 15.01 gives false.
		double p = Double.parseDouble(price);
		return p >= Double.parseDouble(min) && p <= Double.parseDouble(max);
	}

	protected void enableBtnOK() {
		btnOK.setEnabled(true);
	}

	/**
	 * 上架：售价由元转为分
	 */
	private void postProxy() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("item_id", itemId);
		// A missing or empty topic_id extra is sent as "0".
		String topicId = getIntent().getStringExtra("topic_id");
		params.put("from_topic_id", StringUtils.isEmpty(topicId) ? "0" : topicId);
		if (1 == hasAttrMul) {
			// Every row needs a numeric price; the first bad row stops the post with a toast, and
			// nothing is sent.
			for (int i = 0; i < attrList.size(); i++) {
				String price = attrPriceViews.get(i).getText().toString();
				if (!StringUtils.isNumber(price)) {
					toast("请输入售价");
					return;
				}
				// Indexed keys such as attr_id[0], attr_price[0] and attr_id[1] let the server
				// pair each id with its price.
				params.put("attr_id[" + i + "]", String.valueOf(attrList.get(i).attrId));
				params.put("attr_price[" + i + "]", PriceCalculator.formatYuanToFen(price));
			}
		} else {
			String price = etPriceNoAttr.getText().toString();
			if (!StringUtils.isNumber(price)) {
				toast("请输入售价");
				return;
			}
			params.put("price", PriceCalculator.formatYuanToFen(price));
			String priceLabel = etPriceLabelNoAttr.getText().toString();
			// The label price is optional; a blank or non-numeric value is left out.
			if (StringUtils.isNumber(priceLabel)) {
				params.put("price_label", PriceCalculator.formatYuanToFen(priceLabel));
			}
		}
		// The reply comes back to onResponse with Commodity_Post_Proxy's request code.
		ApiClient.post(ApiEndpoint.Commodity_Post_Proxy.getUrl(), params, ApiEndpoint.Commodity_Post_Proxy.requestCode, this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btnOK:
			postProxy();
			break;
		}
	}

	@Override
	public void onResponse(String response, int requestCode) {
		if (ApiEndpoint.Commodity_Post_Proxy.requestCode == requestCode) {
			JSONObject jsonObj = JSON.parseObject(response);
			if (jsonObj.getIntValue("error") == 0) {
				toast("保存成功");
				// Returns the starting intent as result data, so its extras, such as topic_id, go
				// back to the caller.
				setResult(Activity.RESULT_OK, getIntent());
				finish();
			} else {
				// A server-side failure shows the server's msg and leaves the screen open for
				// another try.
				toast(jsonObj.getString("msg"));
			}
		}
	}

	/**
	 * Network errors show nothing, and OK stays enabled so the user can press it again.
	 */
	@Override
	public void onErrorResponse(VolleyError error, int requestCode) {
	}
}
