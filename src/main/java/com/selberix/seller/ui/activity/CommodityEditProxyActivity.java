/*
 * Edits the terms of an item that is already proxied, on top of CommodityAddProxyBaseActivity.
 * requestInfo looks the item up by the unItemId extra. onResponse passes every response to the
 * base class first, then hands the data of a detail response to bindCommodity. bindCommodity runs
 * the shared binding, binds either the single-price form or the attribute list according to
 * hasAttrMul, and enables the OK button at the end. In the single-price form, typing a price under
 * proxyRule 1 recomputes the profit.
 */
package com.selberix.seller.ui.activity;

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

public class CommodityEditProxyActivity extends CommodityAddProxyBaseActivity {
    private void bindCommodity(JSONObject data) {
        // Runs before hasAttrMul is read, and binds the shared item fields from the same data.
        super.bindBaseCommodityInfo(data);

        itemId = data.getString("item_id");

        // Only 0 and 1 are handled; any other hasAttrMul binds neither form but still enables OK.
        if (hasAttrMul == 0) {
            bindNoAttr(data);
        }
        // 存在分类
        else if (1 == hasAttrMul) {
            JSONArray attrArray = data.getJSONArray("item_attr");
            List<CommodityAttr> list = new LinkedList<>();
            // Each item_attr entry becomes a CommodityAttr with its id, value and stock count,
            // kept in response order.
            for (int i = 0; i < attrArray.size(); i++) {
                JSONObject attrJson = attrArray.getJSONObject(i);
                CommodityAttr attr = new CommodityAttr();
                attr.attrId = attrJson.getIntValue("attr_id");
                attr.attrValue = attrJson.getString("attr_value");
                attr.attrNum = attrJson.getIntValue("attr_num");
                list.add(attr);
            }
            super.bindMulAttr(list);
        }

        enableBtnOK();
    }

    protected void bindNoAttr(JSONObject data) {
        layoutNoAttr.setVisibility(View.VISIBLE);
        String inventory = data.getString("item_num");
        final String recommendPriceMin = data.getString("item_price_min");
        final String recommendPriceMax = data.getString("item_price_max");
        String price = data.getString("un_price");
        String profit = data.getString("un_fee");

        // The watcher is attached before the setText call below, so that setText fires it once
        // during binding.
        etPriceNoAttr.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (1 == proxyRule) {
                    String proxyPrice = s.toString();
                    // Profit is only recomputed when StringUtils.isNumber accepts the text. Otherwise the last
                    // profit shown stays.
                    if (StringUtils.isNumber(proxyPrice)) {
                        // Profit is proxyRuleValue times the price divided by 10000; for example,
                        // proxyRuleValue 500 and price 20 give 500 × 20 / 10000 = 1.00. When
                        // calcPriceIsAllow rejects the price against the min and max, 0.00 is
                        // shown and a toast appears.
                        double profitNoAttr = PriceCalculator.divide(PriceCalculator.multiply(proxyRuleValue, Double.parseDouble(proxyPrice)), 10000.0, 2);
                        DecimalFormat df = new DecimalFormat("0.00");
                        if (calcPriceIsAllow(proxyPrice, PriceCalculator.formatFenToYuan(recommendPriceMin), PriceCalculator.formatFenToYuan(recommendPriceMax))) {
                            tvProfitNoAttr.setText(getString(R.string.currency_sign_format, df.format(profitNoAttr)));
                        } else {
                            tvProfitNoAttr.setText(getString(R.string.currency_sign_format, df.format(0)));
                            toast(getString(R.string.commodity_price_recommend_edit_error));
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Under proxyRule 2 the price field and its label are disabled.
        if (2 == proxyRule) {
            etPriceNoAttr.setEnabled(false);
            etPriceLabelNoAttr.setEnabled(false);
        } else {
            etPriceLabelNoAttr.setEnabled(true);
        }
        tvPriceRecommendNoAttr.setText(getString(R.string.commodity_price_recommend_format, PriceCalculator.formatFenToYuan(recommendPriceMin), PriceCalculator.formatFenToYuan(recommendPriceMax)));
        tvInventoryNoAttr.setText(inventory + "件");
        etPriceNoAttr.setText(PriceCalculator.formatFenToYuan(price));
        // Runs after setText has fired the watcher, so the server's un_fee replaces whatever
        // profit the watcher computed, though any toast it raised has already shown.
        tvProfitNoAttr.setText(getString(R.string.currency_sign_format, PriceCalculator.formatFenToYuan(profit)));
    }

    @Override
    public void onResponse(String response, int requestCode) {
        // The base class sees each response first, and only the detail code is handled here.
        super.onResponse(response, requestCode);

        if (ApiEndpoint.Commodity_Detail_Proxy.requestCode == requestCode) {
            JSONObject jsonObject = JSON.parseObject(response);
            if (jsonObject.getIntValue("error") == 0) {
                JSONObject data = jsonObject.getJSONObject("data");
                bindCommodity(data);
            } else {
                toast(jsonObject.getString("msg"));
            }
        }
    }

    @Override
    protected void requestInfo() {
        Map<String, String> params = new HashMap<String, String>();
        // The item is looked up by un_item_id taken from the unItemId extra, and the result comes
        // back to onResponse.
        params.put("un_item_id", getIntent().getStringExtra("unItemId"));
        String apiUrl = ApiEndpoint.Commodity_Detail_Proxy.getUrl();
        ApiClient.getWithQueryCallback(apiUrl, params, ApiEndpoint.Commodity_Detail_Proxy.requestCode, this, getLoadingListener());
    }
}
