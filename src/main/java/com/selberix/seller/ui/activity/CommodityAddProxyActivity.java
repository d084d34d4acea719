/*
 * Loads one commodity that is not yet proxied and fills the form for either a single price or
 * per-attribute entries. It finishes with RESULT_OK once the proxy post succeeds. onResponse tells
 * replies apart by request code: the detail reply calls bindCommodity, which for multi-attribute
 * items sends a second request whose reply fills the attribute list. The OK button is enabled only
 * after the chosen branch has bound its data.
 */
package com.selberix.seller.ui.activity;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selberix.seller.ApiEndpoint;
import com.selberix.seller.R;
import com.selberix.seller.model.CommodityAttr;
import com.selberix.seller.util.ApiClient;
import com.selberix.seller.util.PriceCalculator;
import com.selberix.seller.util.StringUtils;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CommodityAddProxyActivity extends CommodityAddProxyBaseActivity
{
	private void bindCommodity(JSONObject data)
	{
		super.bindBaseCommodityInfo(data);
		// itemId is set before the attribute request because that request sends it as item_id. A
		// hasAttrMul value other than 0 or 1 binds nothing here and never reaches enableBtnOK.
		itemId = data.getString("id");
		if (hasAttrMul == 0)
		{
			// 无多属性
			bindNoAttr(data);
			enableBtnOK();
		}
		else if (1 == hasAttrMul)
		{
			// 存在多属性
			Map<String, String> params = new HashMap<String, String>();
			params.put("item_id", itemId);
			ApiClient.post(ApiEndpoint.Commodity_ATTR.getUrl(), params, ApiEndpoint.Commodity_ATTR.requestCode, this);
		}
	}

	protected void bindNoAttr(JSONObject data)
	{
		layoutNoAttr.setVisibility(View.VISIBLE);

		// 总原价
		String priceTotal = data.getString("item_price");
		// 商品库存
		String inventory = data.getString("item_num");
		// 推荐价格下界
		final String priceLow = data.getString("item_price_min");
		// 推荐价格上界
		final String priceHigh = data.getString("item_price_max");
		// 商品中间价格
		String priceMid = data.getString("item_price_mid");
		// 可供优惠的差价
		String profit = data.getString("item_price_fee");

		// The watcher is attached before the price field is filled at the end of this method, so
		// that setText also runs it once with the middle price.
		etPriceNoAttr.addTextChangedListener(new TextWatcher()
			{

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
					if (1 == proxyRule)
					{
						// 按比例
						String priceLabelStr = s.toString();
						if (StringUtils.isNumber(priceLabelStr))
						{
							// Profit is the rule value times the typed price, divided by 10000 and
							// rounded to two places. For example, a rule value of 500 and a price
							// of 20 gives 1.00. Text that is not a number leaves the profit label
							// unchanged.
							double profit = PriceCalculator.divide(
									PriceCalculator.multiply(proxyRuleValue, Double.parseDouble(priceLabelStr)), 10000,
									2);
							DecimalFormat format = new DecimalFormat("0.00");
							// The typed price is compared with the low and high bounds after they
							// are converted by formatFenToYuan. Input out of range shows zero
							// profit and a toast.
							boolean calc = calcPriceIsAllow(priceLabelStr, PriceCalculator.formatFenToYuan(priceLow),
									PriceCalculator.formatFenToYuan(priceHigh));
							if (calc)
							{
								tvProfitNoAttr.setText(getString(R.string.currency_sign_format, format
										.format(profit)));
							}
							else
							{
								tvProfitNoAttr.setText(getString(R.string.currency_sign_format, format.format(0)));
								toast(getString(R.string.commodity_price_recommend_edit_error));
							}

						}
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{
				}

				@Override
				public void afterTextChanged(Editable s)
				{
				}
			});

		if (2 == proxyRule)
		{
			// 按固定价格
			etPriceNoAttr.setEnabled(false);
			etPriceLabelNoAttr.setEnabled(false);
		}
		else
		{
			etPriceLabelNoAttr.setEnabled(true);
		}

		tvPriceRecommendNoAttr.setText(getString(R.string.commodity_price_recommend_format, PriceCalculator
				.formatFenToYuan(priceLow), PriceCalculator.formatFenToYuan(priceHigh)));
		tvInventoryNoAttr.setText(inventory + "件");
		etPriceNoAttr.setText(PriceCalculator.formatFenToYuan(priceMid));
		// This runs after the price is set, so the fee sent by the server replaces any profit the
		// watcher just computed from the middle price.
		tvProfitNoAttr.setText(getString(R.string.currency_sign_format, PriceCalculator.formatFenToYuan(profit)));
	}

	@Override
	public void onResponse(String response, int requestCode)
	{
		if (ApiEndpoint.Commodity_Post_Proxy.requestCode == requestCode)
		{
			JSONObject jsonObj = JSON.parseObject(response);
			if (jsonObj.getIntValue("error") == 0)
			{
				toast("上架成功");

				// The intent that started this activity is returned as the result data.
				setResult(Activity.RESULT_OK, getIntent());
				finish();
			}
			else
			{
				toast(jsonObj.getString("msg"));
			}
		}
		else if (ApiEndpoint.Commodity_Detail_Unproxy.requestCode == requestCode)
		{
			JSONObject jsonObj = JSON.parseObject(response);
			if (jsonObj.getIntValue("error") == 0)
			{
				JSONObject commodity = jsonObj.getJSONObject("data");
				bindCommodity(commodity);
			}
			else
			{
				toast(jsonObj.getString("msg"));
			}
		}
		else if (ApiEndpoint.Commodity_ATTR.requestCode == requestCode)
		{
			// 多属性
			JSONObject jsonObj = JSON.parseObject(response);
			if (jsonObj.getIntValue("error") == 0)
			{
				JSONArray attrJSONArray = jsonObj.getJSONArray("data");
				List<CommodityAttr> attrList = new LinkedList<CommodityAttr>();
				// Each element becomes a CommodityAttr holding its id, value and count. An empty
				// array gives an empty list that is still bound and still enables the button.
				for (int i = 0; i < attrJSONArray.size(); i++)
				{
					JSONObject json = attrJSONArray.getJSONObject(i);
					CommodityAttr attr = new CommodityAttr();
					attr.attrId = json.getIntValue("attr_id");
					attr.attrValue = json.getString("attr_value");
					attr.attrNum = json.getIntValue("attr_num");
					attrList.add(attr);
				}
				super.bindMulAttr(attrList);
				enableBtnOK();
			}
			else
			{
				toast(jsonObj.getString("msg"));
			}
		}
	}

	@Override
	protected void requestInfo()
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("item_id", getIntent().getStringExtra("itemId"));
		ApiClient.postWithCallback(ApiEndpoint.Commodity_Detail_Unproxy.getUrl(), params, ApiEndpoint.Commodity_Detail_Unproxy.requestCode, this,
				getLoadingListener());
	}
}
