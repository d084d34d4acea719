/*
 * Bottom sheet that adds an item to the cart or buys it at once, driven by the "json", "isBuy" and
 * "source" arguments. onCreateDialog looks up the views, reads isBuy and calls bindData, which
 * fills the item fields; for items with attributes it also requests the attribute list, and the
 * reply builds a row of selectable spec tags. The quantity buttons step tvBuyNum but never below
 * buy_min, and tvOk sends the item, chosen attribute, quantity and buy-now flag to the cart
 * endpoint. Both requests answer through onResponse and onErrorResponse, told apart by request
 * code, and a progress dialog spans the cart request.
 */
package com.selberix.seller.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selberix.seller.ApiEndpoint;
import com.selberix.seller.R;
import com.selberix.seller.model.CouponInfo;
import com.selberix.seller.ui.SimpleWebViewActivity;
import com.selberix.seller.util.ApiClient;
import com.selberix.seller.util.DialogUtils;
import com.selberix.seller.util.ImageLoaderConfig;
import com.selberix.seller.util.PriceCalculator;
import com.selberix.seller.util.ResponseCallback;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apmem.tools.layouts.FlowLayout;

/**
 * 立即购买，立即支付对话框
 */
public class CommodityDetailBuyDialog extends DialogFragment implements View.OnClickListener, ResponseCallback {
    /** 商品规格 */
    private int _lastSpecIdSelected = 0;
    /**
     * Tag view clicked last, kept so that clicking another tag deselects it. Together with
     * _lastSpecIdSelected it keeps at most one tag selected.
     */
    private TextView _lastSpecViewSelected = null;
    /** 立即支付 */
    private boolean isBuyNow;

    /**
     * Parsed item and its id, both set in bindData; requestBuy sends itemId with every cart
     * request.
     */
    JSONObject jsonObject;
    String itemId;

    private TextView tvBuyNum, tvBuyNumSub;
    /**
     * Lowest allowed quantity, read from buy_min; it is also the starting value of tvBuyNum.
     */
    private int buyNumMin;
    private TextView tvTaxRuleNote, tvTax;
    private TextView tvInventory;

    /**
     * Runs from onCreateDialog after the field views are found, because it writes tvInventory and,
     * for taxed items, tvTaxRuleNote and tvTax through calcTax.
     */
    private void bindData(Dialog dialog) {
        TextView tvCommodityName = (TextView) dialog.findViewById(R.id.tvCommodityName);
        TextView tvCommodityPrice = (TextView) dialog.findViewById(R.id.tvCommodityPrice);
        tvBuyNum = (TextView) dialog.findViewById(R.id.tvBuyNum);

        ImageView ivCommodityPic = (ImageView) dialog.findViewById(R.id.ivCommodityPic);
        jsonObject = JSON.parseObject(getArguments().getString("json"));
        itemId = jsonObject.getString("id");
        tvCommodityName.setText(jsonObject.getString("item_name"));

        // fastjson's getIntValue yields 0 for an absent buy_min, so the quantity then starts at 0.
        buyNumMin = jsonObject.getIntValue("buy_min");
        tvBuyNum.setText(String.valueOf(buyNumMin));

        tvCommodityPrice.setText(getString(R.string.currency_sign_format,
                PriceCalculator.formatFenToYuan(jsonObject.getString("item_price"))));
        ImageLoaderConfig.getImageLoader().displayImage(jsonObject.getString("item_pic"), ivCommodityPic);

        tvInventory.setText(getString(R.string.commodity_inventory_value_format, jsonObject.getString("item_num")));

        if (jsonObject.getIntValue("have_attr") == 1) {
            // For items with attributes, the whole window stays hidden until the attribute list
            // arrives. onResponse and onErrorResponse show it again on any reply.
            dialog.getWindow().getDecorView().setVisibility(View.GONE);
            dialog.findViewById(R.id.tvSpecLabel).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.flowLayout).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.tvSpecDivider).setVisibility(View.VISIBLE);
            Map<String, String> params = new HashMap<String, String>();
            params.put("item_id", itemId);
            // The reply comes back to onResponse under Commodity_ATTR.requestCode, which then
            // builds the spec tags.
            ApiClient.getWithQuery(ApiEndpoint.Commodity_ATTR.getUrl(), params, ApiEndpoint.Commodity_ATTR.requestCode, this);
        }

        if (jsonObject.getIntValue("is_haitao") == 1) {
            // 计算税收
            String tariff = jsonObject.getString("haitao_tariff");

            // Only a tariff other than the string "0" shows the tax row and computes the tax.
            if (!"0".equals(tariff)) {
                dialog.findViewById(R.id.layoutTax).setVisibility(View.VISIBLE);
                calcTax(jsonObject.getString("item_price"), tariff);
            }
        }
    }

    /**
     * Called from onResponse once the attribute reply arrives, so getDialog() is already set. Each
     * CouponInfo is stored as its TextView's tag, and onSpecClick reads its kind back from there.
     */
    private void bindSpec(List list) {
        FlowLayout flowLayout = (FlowLayout) getDialog().findViewById(R.id.flowLayout);

        for (int i = 0; i < list.size(); i++) {
            TextView view = (TextView) inflateTagView(flowLayout);
            CouponInfo couponInfo = (CouponInfo) list.get(i);
            view.setText(couponInfo.label);
            view.setTag(couponInfo);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSpecClick((TextView) v);
                }
            });

            flowLayout.addView(view);
        }

        flowLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 增加购买数量
     */
    private void buyNumAdd() {
        int num = Integer.parseInt(tvBuyNum.getText().toString());

        // Leaving the minimum gives the minus button its enabled icon back before the value rises.
        if (num == this.buyNumMin) {
            tvBuyNumSub.setBackgroundDrawable(getResources().getDrawable(R.mipmap.ic_num_sub));
        }

        tvBuyNum.setText(String.valueOf(++num));
    }

    /**
     * 减少购买数量
     */
    private void buyNumSub() {
        int num = Integer.parseInt(tvBuyNum.getText().toString());

        // Decrements while the result stays at or above buy_min, and switches the minus icon to
        // disabled when the value lands on the minimum. With buy_min 2: 4 gives 3, 3 gives 2 with
        // the disabled icon, and 2 stays 2.
        if (num - 1 > this.buyNumMin) {
            tvBuyNum.setText(String.valueOf(--num));
        } else if (num - 1 == this.buyNumMin) {
            tvBuyNum.setText(String.valueOf(--num));
            tvBuyNumSub.setBackgroundDrawable(getResources().getDrawable(R.mipmap.ic_num_sub_disable));
        }
    }

    /**
     * Both figures come from the tariff string through the PriceCalculator helpers with scale 2.
     * The note shows tariff / 100, and the tax is tariff × price / 1000000. For tariff "1190" and
     * price "25000", the note shows 11.90 and the tax is 1190 × 25000 / 1000000 = 29.75.
     */
    private void calcTax(String itemPrice, String tariff) {
        String rate =
                PriceCalculator.formatTwoDecimals(PriceCalculator.divide(Double.parseDouble(tariff), 100.0, 2));
        tvTaxRuleNote.setText(getString(R.string.commodity_tax_rule_format, rate));

        double price = Double.parseDouble(itemPrice);
        String tax =
                PriceCalculator.formatTwoDecimals(PriceCalculator.divide(
                        PriceCalculator.multiply(Double.parseDouble(tariff), price), 1000000.0, 2));
        tvTax.setText(getString(R.string.currency_sign_format, tax));
    }

    private View inflateTagView(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View v = inflater.inflate(R.layout.item_tag2, parent, false);

        return v;
    }

    /**
     * 加入购物车或去购买
     */
    private void onOKClick() {
        requestBuy();
    }

    /**
     * Toggles the clicked tag and clears the previous one, so at most one tag is selected;
     * _lastSpecIdSelected holds its kind, or 0 when none is selected. Clicking tag A (kind 5)
     * gives id 5. Clicking tag B (kind 8) then selects B, deselects A and gives 8. Clicking B
     * again deselects it and gives 0.
     */
    final void onSpecClick(TextView tvSpec) {
        boolean wasSelected = tvSpec.isSelected();
        tvSpec.setSelected(!wasSelected);

        if (!wasSelected) {
            _lastSpecIdSelected = ((CouponInfo) tvSpec.getTag()).kind;
        } else {
            _lastSpecIdSelected = 0;
        }

        if (_lastSpecViewSelected != null && !_lastSpecViewSelected.equals(tvSpec)) {
            _lastSpecViewSelected.setSelected(false);
        }
        _lastSpecViewSelected = tvSpec;
    }

    /**
     * attr_id is "0" when the item has no attributes or no tag is selected. The progress dialog
     * opened after the request is closed by either response branch, by onErrorResponse or by
     * onDismiss.
     */
    private void requestBuy() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("item_id", itemId);
        params.put("attr_id", String.valueOf(_lastSpecIdSelected));
        params.put("buy_num", tvBuyNum.getText().toString());
        params.put("is_buy_now", isBuyNow ? "1" : "0");
        params.put("from", getArguments().getString("source"));

        String path = ApiEndpoint.Commodity_ShoppingCart_Add.getUrl();
        ApiClient.getWithQuery(path, params, ApiEndpoint.Commodity_ShoppingCart_Add.requestCode, this);
        DialogUtils.showProgress(getContext(), "请稍候");
    }

    private void setOnClickListener(Dialog dialog, int... viewIds) {
        for (int viewId : viewIds) {
            dialog.findViewById(viewId).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivClose:
                dismiss();
                break;
            case R.id.tvBuyNumSub:
                buyNumSub();
                break;
            case R.id.tvBuyNumAdd:
                buyNumAdd();
                break;
            case R.id.tvOk:
                onOKClick();
                break;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.DialogBottom);
        dialog.setContentView(R.layout.dialog_commodity_detail_buy);
        dialog.getWindow().setGravity(Gravity.BOTTOM);

        tvBuyNumSub = (TextView) dialog.findViewById(R.id.tvBuyNumSub);
        tvTaxRuleNote = (TextView) dialog.findViewById(R.id.tvTaxRuleNote);
        tvTax = (TextView) dialog.findViewById(R.id.tvTax);
        tvInventory = (TextView) dialog.findViewById(R.id.tvInventory);

        setOnClickListener(dialog, R.id.ivClose, R.id.tvBuyNumSub, R.id.tvBuyNumAdd, R.id.tvOk);
        // Decides in onResponse whether a successful cart request opens payment or the result
        // dialog; it also goes to the server as is_buy_now.
        isBuyNow = getArguments().getBoolean("isBuy");

        bindData(dialog);

        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Clears any progress dialog still showing when the sheet closes, for example while a cart
        // request is still pending.
        super.onDismiss(dialog);

        DialogUtils.dismissProgress();
        dismiss();
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        // A failed cart request only clears the progress; the sheet stays open for another try.
        DialogUtils.dismissProgress();
        // A failed attribute request shows the hidden window without specs, so it can be closed.
        if (ApiEndpoint.Commodity_ATTR.requestCode == requestCode && getDialog() != null) {
            getDialog().getWindow().getDecorView().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResponse(String response, int requestCode) {
        if (ApiEndpoint.Commodity_ATTR.requestCode == requestCode) {
            JSONObject jsonObject = JSON.parseObject(response);
            // Attribute rows map attr_id to kind, attr_value to label and attr_num to amount. A
            // non-zero error only toasts msg. The window is shown again in both cases, so the
            // sheet appears even without tags.
            if (jsonObject.getIntValue("error") == 0) {
                JSONArray array = jsonObject.getJSONArray("data");
                List<CouponInfo> list = new LinkedList<CouponInfo>();
                for (int i = 0; i < array.size(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    CouponInfo couponInfo = new CouponInfo();
                    couponInfo.kind = obj.getIntValue("attr_id");
                    couponInfo.label = obj.getString("attr_value");
                    couponInfo.amount = obj.getIntValue("attr_num");
                    list.add(couponInfo);
                }

                bindSpec(list);
            } else {
                Toast.makeText(getContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
            }
            // 显示布局
            getDialog().getWindow().getDecorView().setVisibility(View.VISIBLE);

            DialogUtils.dismissProgress();
        } else if (ApiEndpoint.Commodity_ShoppingCart_Add.requestCode == requestCode) {
            JSONObject jsonObject = JSON.parseObject(response);
            if (jsonObject.getIntValue("error") == 0) {
                // On success with isBuyNow, the reply's data.cart_id is appended to the /wap/buy
                // page under BASE_URL, which opens in SimpleWebViewActivity. Otherwise the reply's
                // msg goes to CommodityDetailBuyResultDialog. This sheet is dismissed after either
                // path.
                if (isBuyNow) {
                    // 转到支付页面
                    JSONObject data = jsonObject.getJSONObject("data");
                    int cartId = data.getIntValue("cart_id");
                    Intent intent = new Intent(getContext(), SimpleWebViewActivity.class);
                    intent.putExtra("URL", ApiEndpoint.BASE_URL + "/wap/buy?cart_id=" + cartId);
                    startActivity(intent);
                } else {
                    CommodityDetailBuyResultDialog resultDialog = new CommodityDetailBuyResultDialog();
                    Bundle bundle = new Bundle();
                    bundle.putString("result", jsonObject.getString("msg"));
                    resultDialog.setArguments(bundle);
                    resultDialog.show(getFragmentManager(), CommodityDetailBuyResultDialog.class.getName());
                }

                dismiss();
            } else {
                // A failed cart request toasts msg only while the fragment still has a context,
                // and the sheet stays open.
                if (getContext() != null) {
                    Toast.makeText(getContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                }
            }
            DialogUtils.dismissProgress();
        }
    }

}
