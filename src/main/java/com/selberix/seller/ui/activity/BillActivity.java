/*
 * Shows the seller's account money summary: the balance, total earnings, unconfirmed amount,
 * amount awaiting check-in and amount already withdrawn. onCreate wires the views and clicks, then
 * requests the money info with this activity as the callback. onResponse formats the fen strings
 * as yuan and fills the views. It also keeps balance, allmoney, withdrawing_money and
 * settled_money in fields, and the earnings row forwards them as extras. The other rows open
 * BillDetailActivity with a bill type, and the button opens the withdrawal screen.
 */
package com.selberix.seller.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selberix.seller.ApiEndpoint;
import com.selberix.seller.R;
import com.selberix.seller.ui.BaseFragmentActivity;
import com.selberix.seller.ui.widget.HeaderView;
import com.selberix.seller.util.ApiClient;
import com.selberix.seller.util.PriceCalculator;
import com.selberix.seller.util.ResponseCallback;
import com.tencent.stat.StatService;

public class BillActivity extends BaseFragmentActivity implements
        ResponseCallback {

    /**
     * These four raw strings from the server stay null until a successful response arrives. The
     * earnings row then forwards them as extras, unformatted.
     */
    private String balance; //余额
    private String allmoney; //赚取的余额
    private String withdrawing_money; //正在提现金额
    private String settled_money; //已结算金额

    private TextView tvAccountBalance;
    private TextView tvEarningCount;
    private TextView tvUnconfirm;
    private TextView tvUncheckinMoney;
    private TextView tvWithdrawCashed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill);
        getHeaderView().setCenterText(R.string.activity_bill)
                .addBackIcon().getView(HeaderView.VIEW_RIGHT)
                .setText(getString(R.string.money_detail));
        initView();
        // The header's right-hand view is not in this list; onClick handles it under rightView.
        setOnClickListener(new int[]{R.id.layoutEarningCount, R.id.btnWithdrawCash, R.id.layoutUnconfirm, R.id.layoutWithdrawCashed, R.id.layoutWithdrawCashing});

        requestMoneyInfo();
        StatService.trackCustomEvent(context , "detailIncome");

    }

    private void initView() {
        tvUncheckinMoney = (TextView) findViewById(R.id.tvUncheckinMoney);
        tvUnconfirm = (TextView) findViewById(R.id.tvUnconfirm);
        tvEarningCount = (TextView) findViewById(R.id.tvEarningCount);
        tvAccountBalance = (TextView) findViewById(R.id.tvAccountBalance);
        tvWithdrawCashed = (TextView) findViewById(R.id.tvWithdrawCashed);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.layoutEarningCount:
                onLayoutEarningCountClick();
                break;
            case R.id.btnWithdrawCash:
                startActivity(WithdrawCashActivity.class);
                break;
            case R.id.layoutUnconfirm:
                onDetailClick(BillDetailActivity.BILLTYPE_UNCONFIRM);
                break;
            case R.id.layoutWithdrawCashed:
                onDetailClick(BillDetailActivity.BILLTYPE_WITHDRAWCASHED);
                break;
            case R.id.layoutWithdrawCashing:
                // The withdrawing row opens the detail list with the UNCHECKINMONEY type, not a
                // withdrawing one.
                onDetailClick(BillDetailActivity.BILLTYPE_UNCHECKINMONEY);
                break;
            case R.id.rightView:
                startActivity(BillMoneyDetailActivity.class);
                break;
            default:
                break;
        }
    }

    private void onLayoutEarningCountClick() {
        Intent intent = new Intent(context, BillEarningCountActivity.class);
        intent.putExtra("allmoney", allmoney);
        intent.putExtra("balance", balance);
        intent.putExtra("withdrawing_money", withdrawing_money);
        intent.putExtra("settled_money", settled_money);
        startActivity(intent);
    }

    private void onDetailClick(int billType) {
        Intent intent = new Intent(context, BillDetailActivity.class);
        intent.putExtra(BillDetailActivity.BILLTYPE_KEY, billType);
        startActivity(intent);
    }

    private void requestMoneyInfo() {
        // Sends no query parameters. The reply comes back to onResponse, tagged with
        // User_Money_Info's request code.
        ApiClient.getWithQuery(ApiEndpoint.User_Money_Info.getUrl(),
                null, ApiEndpoint.User_Money_Info.requestCode, this);
    }

    /**
     * Failures are ignored, so the views keep their layout defaults and the fields stay null.
     */
    @Override
    public void onErrorResponse(VolleyError error,
                                int requestCode) {
    }

    @Override
    public void onResponse(String response, int requestCode) {
        // Only replies to the money-info request are handled here.
        if (ApiEndpoint.User_Money_Info.requestCode == requestCode) {
            JSONObject resultJO = JSON.parseObject(response);
            int error = resultJO.getIntValue("error");
            if (error == 0) {
                JSONObject dataJO = resultJO.getJSONObject("data");
                allmoney = dataJO.getString("allmoney");
                balance = dataJO.getString("balance");
                // These three amounts are only displayed. Unlike the field values, they are not
                // kept or forwarded.
                final String unconfirm_money = dataJO
                        .getString("unconfirm_money");
                withdrawing_money = dataJO
                        .getString("withdrawing_money");
                final String uncheckin_money = dataJO
                        .getString("uncheckin_money");
                final String withdrawed_money = dataJO
                        .getString("withdrawed_money");
                settled_money = dataJO.getString("settled_money");
                String formatBalance = PriceCalculator
                        .formatFenToYuan(balance);
                // Longer balances get a smaller text size so the text fits: 8 characters, such as
                // "12345.67", get 80, 9 get 70 and 10 get 60. Any other length keeps the size from
                // the layout.
                final int length = formatBalance.length();
                if (length == 8) {
                    tvAccountBalance.setTextSize(80);
                } else if (length == 9) {
                    tvAccountBalance.setTextSize(70);
                } else if (length == 10) {
                    tvAccountBalance.setTextSize(60);
                }
                tvAccountBalance.setText(formatBalance);
                tvEarningCount.setText(PriceCalculator.formatFenToYuan(allmoney));
                tvUnconfirm.setText(PriceCalculator.formatFenToYuan(unconfirm_money));
                tvUncheckinMoney.setText(PriceCalculator.formatFenToYuan(uncheckin_money));
                tvWithdrawCashed.setText(PriceCalculator.formatFenToYuan(withdrawed_money));
            } else {
                // A nonzero error shows the server's msg and leaves the views and fields
                // unchanged.
                String errorMsg = resultJO.getString("msg");
                this.toast(errorMsg);
            }
        }
    }
}
