/*
 * Shows a store's summary figures and links each figure to a per-day chart. onCreate binds the
 * TextViews and starts the money-info request. When that succeeds, onResponse fills the earnings
 * views and only then requests store info, whose response fills the visitor, page-view and order
 * counts. Both responses come back through onResponse and are told apart by the request code
 * passed as the tag. Tapping a row opens StatisticsLineChartActivity with a matching statistics
 * code, except the unchecked-money row, which opens BillDetailActivity.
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
import com.selberix.seller.util.ApiClient;
import com.selberix.seller.util.PriceCalculator;
import com.selberix.seller.util.ResponseCallback;
import com.tencent.stat.StatService;

public class StatisticsActivity extends BaseFragmentActivity implements ResponseCallback{
    /**
     * Set from the salemoney field of a successful money-info response, kept as the raw string
     * before any fen-to-yuan formatting.
     */
    private String tempMoneySaleCount;

    private TextView tvVisitor;
    private TextView tvPVCount;
    private TextView tvPVCountAVG;
    private TextView tvStoreOrderCount;
    private TextView tvStoreEarningCount;
    private TextView tvEarningSelfCount;
    private TextView tvEarningProxyCount;
    private TextView tvOrderFinishedCount;
    private TextView tvVisitorByQRCode;
    private TextView tvUncheckinMoney;

    private void onUncheckinMoneyClick() {
        // The bill type extra is what makes BillDetailActivity show the unchecked-money bill
        // rather than another kind.
        Intent intent = new Intent(context, BillDetailActivity.class);
        intent.putExtra(BillDetailActivity.BILLTYPE_KEY, BillDetailActivity.BILLTYPE_UNCHECKINMONEY);
        startActivity(intent);
    }

    /**
     * Only the money-info request starts here; onResponse requests store info after money info
     * succeeds, so the two requests run one after the other and never at the same time.
     */
    private void requestData() {
        requestMoneyInfo();
    }

    /**
     * 请求账单信息
     */
    private void requestMoneyInfo() {
        ApiClient.getWithQuery(ApiEndpoint.User_Money_Info.getUrl(), null, ApiEndpoint.User_Money_Info.requestCode, this);
    }

    /**
     * 请求店铺信息
     */
    private void requestStoreInfo() {
        ApiClient.getWithQuery(ApiEndpoint.User_Store_GetInfo.getUrl(), null, ApiEndpoint.User_Store_GetInfo.requestCode, this);
    }

    /**
     * The chart screen reads this code back under INTENT_KEY_STATISTICS and uses it to choose its
     * title, its request and how it formats values.
     */
    private void toLineChart(int statistics) {
        Intent intent = new Intent(context, StatisticsLineChartActivity.class);
        intent.putExtra(StatisticsLineChartActivity.INTENT_KEY_STATISTICS, statistics);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        // The base class handles the click first; the switch then maps each registered row to one
        // chart code, and leftView closes the screen.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.layoutVisitor:
                toLineChart(StatisticsLineChartActivity.STATISTICS_VISITOR);
                break;
            case R.id.layoutPVCount:
                toLineChart(StatisticsLineChartActivity.STATISTICS_PV);
                break;
            case R.id.layoutPVCountAVG:
                toLineChart(StatisticsLineChartActivity.STATISTICS_PV_AVG);
                break;
            case R.id.layoutVisitorByQRCode:
                toLineChart(StatisticsLineChartActivity.STATISTICS_VISITOR_BY_QRCODE);
                break;
            case R.id.layoutStoreOrderCount:
                toLineChart(StatisticsLineChartActivity.STATISTICS_ORDER);
                break;
            case R.id.layoutOrderFinishedCount:
                toLineChart(StatisticsLineChartActivity.STATISTICS_ORDER_FINISHED_COUNT);
                break;
            case R.id.layoutUncheckinMoney:
                onUncheckinMoneyClick();
                break;
            case R.id.layoutEarningSelfCount:
                toLineChart(StatisticsLineChartActivity.STATISTICS_MONEY_SELF);
                break;
            case R.id.layoutEarningProxyCount:
                toLineChart(StatisticsLineChartActivity.STATISTICS_MONEY_PROXY);
                break;
            case R.id.leftView:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics);
        getHeaderView().setCenterText(R.string.activity_statistics)
                        .addBackIcon();

        tvStoreEarningCount = (TextView) findViewById(R.id.tvStoreEarningCount);
        tvVisitor = (TextView) findViewById(R.id.tvVisitor);
        tvPVCount = (TextView) findViewById(R.id.tvPVCount);
        tvPVCountAVG = (TextView) findViewById(R.id.tvPVCountAVG);
        tvStoreOrderCount = (TextView) findViewById(R.id.tvStoreOrderCount);
        tvEarningSelfCount = (TextView) findViewById(R.id.tvEarningSelfCount);
        tvEarningProxyCount = (TextView) findView(R.id.tvEarningProxyCount);
        tvOrderFinishedCount = (TextView) findView(R.id.tvOrderFinishedCount);
        tvVisitorByQRCode = (TextView) findView(R.id.tvVisitorByQRCode);
        tvUncheckinMoney = (TextView) findView(R.id.tvUncheckinMoney);

        // Each row is registered by its layout id; that id must also have a case in onClick, or
        // the tap does nothing here.
        setOnClickListener(new int[]{R.id.layoutVisitor});
        setOnClickListener(new int[]{R.id.layoutPVCount});
        setOnClickListener(new int[]{R.id.layoutPVCountAVG});
        setOnClickListener(new int[]{R.id.layoutStoreOrderCount});
        setOnClickListener(new int[]{R.id.layoutUncheckinMoney});
        setOnClickListener(new int[]{R.id.layoutEarningSelfCount});
        setOnClickListener(new int[]{R.id.layoutEarningProxyCount});
        setOnClickListener(new int[]{R.id.layoutOrderFinishedCount});
        setOnClickListener(new int[]{R.id.layoutVisitorByQRCode});

        // Requests start only after every TextView has been found, because onResponse writes
        // straight into them.
        requestData();
        StatService.trackCustomEvent(context, "dataStatistics");
    }

    @Override
    public void onErrorResponse(VolleyError error, int tag) {

    }

    @Override
    public void onResponse(String response, int tag) {
        if (ApiEndpoint.User_Money_Info.requestCode == tag) {
            JSONObject jsonObject = JSON.parseObject(response);
            // An error value of 0 means success; any other value shows msg as a toast, and store
            // info is then never requested.
            int errorCode = jsonObject.getIntValue("error");
            if (errorCode == 0) {
                jsonObject = jsonObject.getJSONObject("data");
                String allMoney = PriceCalculator.formatFenToYuan(jsonObject.getString("allmoney"));
                // The headline amount shrinks as the formatted string grows: a string like
                // 12345.67 has 8 characters and gets size 80, 9 characters get 70, 10 get 60, and
                // any other length keeps the size set in the layout.
                if (allMoney.length() == 8){
                    tvStoreEarningCount.setTextSize(80);
                }else if (allMoney.length() == 9){
                    tvStoreEarningCount.setTextSize(70);
                }else if (allMoney.length() == 10){
                    tvStoreEarningCount.setTextSize(60);
                }
                tvStoreEarningCount.setText(allMoney);
                tvEarningSelfCount.setText(PriceCalculator.formatFenToYuan(jsonObject.getString("self_allmoney")));
                tvEarningProxyCount.setText(PriceCalculator.formatFenToYuan(jsonObject.getString("un_allmoney")));

                tempMoneySaleCount = jsonObject.getString("salemoney");

                String uncheckinMoney = jsonObject.getString("uncheckin_money");
                tvUncheckinMoney.setText(PriceCalculator.formatFenToYuan(uncheckinMoney));
                // Store info is chained here, so it is requested only after the money figures have
                // been shown.
                requestStoreInfo();
            }else{
                toast(jsonObject.getString("msg"));
            }
        } else if (ApiEndpoint.User_Store_GetInfo.requestCode == tag) {
            JSONObject jsonObject = JSON.parseObject(response);
            int errorCode = jsonObject.getIntValue("error");
            if (errorCode == 0) {
                jsonObject = jsonObject.getJSONObject("data");

                String visitorCount = jsonObject.getString("visitor_count");
                tvVisitor.setText(String.valueOf(visitorCount));

                String pvCount = jsonObject.getString("view_count");
                tvPVCount.setText(String.valueOf(pvCount));

                // Both fields must be numeric strings, because Double.parseDouble throws
                // otherwise. intValue drops whatever fraction divide returns.
                Double pvCountAvg = PriceCalculator.divide(Double.parseDouble(pvCount), Double.parseDouble(visitorCount), 0);
                tvPVCountAVG.setText(String.valueOf(pvCountAvg.intValue()));

                String storeOrderCount = jsonObject.getString("order_count");
                tvStoreOrderCount.setText(String.valueOf(storeOrderCount));

                // getIntValue gives 0 when the field is absent, so these two counts show 0 rather
                // than failing.
                int qrcodeCount = jsonObject.getIntValue("qrcode_count");
                tvVisitorByQRCode.setText(String.valueOf(qrcodeCount));

                int orderFinishedCount = jsonObject.getIntValue("confirm_order_count");
                tvOrderFinishedCount.setText(String.valueOf(orderFinishedCount));
            }else{
                toast(jsonObject.getString("msg"));
            }
        }
    }
}
