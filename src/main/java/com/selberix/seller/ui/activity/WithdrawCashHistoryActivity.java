/*
 * Shows the seller's withdrawal history as a paged pull-to-refresh list.
 * requestWithdrawCashHistory asks for ten records from the current page. onResponse turns each
 * returned item into a BillDetailModel, appends it to the adapter and advances page, or switches
 * to the no-data layout. Pulling down restarts from page 1 with an empty list, and pulling up
 * fetches the page held in page. Each history response and each failure ends the refresh animation
 * through listViewOnComplete.
 */
package com.selberix.seller.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selberix.seller.ApiEndpoint;
import com.selberix.seller.R;
import com.selberix.seller.adapter.BaseListAdapter2;
import com.selberix.seller.util.ApiClient;
import com.selberix.seller.util.ResponseCallback;
import com.selberix.seller.ui.BaseFragmentActivity;
import com.selberix.seller.util.DateUtils;
import com.selberix.seller.util.PriceCalculator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 提现明细
 */
public class WithdrawCashHistoryActivity extends BaseFragmentActivity implements PullToRefreshBase.OnRefreshListener2, ResponseCallback {

    private WithdrawCashHistoryAdapter adapter;
    private PullToRefreshListView listView;
    /**
     * Next page to request, starting at 1; it advances only after a non-empty page. For example,
     * 10 items on page 1 make it 2, 3 items on page 2 make it 3, and an empty page 3 leaves it at
     * 3 and shows the no-more-data toast.
     */
    protected int page = 1;
    private LinearLayout layoutNoData;
    private LinearLayout layoutDataList;

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        listViewOnComplete();
    }

    /**
     * Stops the pull-to-refresh indicator; the null check covers a call made before onCreate has
     * set listView.
     */
    private void listViewOnComplete() {
        if (listView != null) {
            listView.onRefreshComplete();
        }
    }

    private void requestWithdrawCashHistory() {
        Map<String, String> params = new HashMap<String, String>();
        // page is read at send time, so the value left by the previous response decides which page
        // a pull-up loads.
        params.put("page", page + "");
        params.put("limit", 10 + "");
        params.put("status", "0");
        ApiClient.getWithQuery(ApiEndpoint.Money_Withdraw_History.getUrl(), params, ApiEndpoint.Money_Withdraw_History.requestCode, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_cash_history);

        getHeaderView().setCenterText(R.string.withdrawcashs_history).addBackIcon();

        layoutNoData = (LinearLayout) findView(R.id.layoutNoData);
        layoutDataList = (LinearLayout) findView(R.id.layoutDataList);
        listView = (PullToRefreshListView) findView(R.id.listView);
        // Mode BOTH enables pulling down and pulling up, which are routed to the two
        // OnRefreshListener2 methods below.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(this);
        adapter = new WithdrawCashHistoryAdapter(this, context);
        listView.setAdapter(adapter);

        requestWithdrawCashHistory();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Resetting page and clearing the rows before the request keeps a refresh from appending
        // page 1 after the old rows.
        page = 1;
        adapter.getList().clear();
        adapter.notifyDataSetChanged();
        requestWithdrawCashHistory();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Reuses page as left by the last non-empty response; it is not incremented here.
        requestWithdrawCashHistory();
    }

    private void setLayoutDataVisibility(int nodata, int datalist) {
        layoutNoData.setVisibility(nodata);
        layoutDataList.setVisibility(datalist);
    }

    @Override
    public void onResponse(String response, int requestCode) {
        if (ApiEndpoint.Money_Withdraw_History.requestCode == requestCode) {
            JSONObject json = JSON.parseObject(response);
            int errorCode = json.getIntValue("error");
            if (errorCode == 0) {
                JSONObject data = json.getJSONObject("data");
                JSONArray array = data.getJSONArray("list");
                int size = array.size();
                // An empty list on page 1 means there are no records at all; on a later page it
                // means the end of the data.
                if (size == 0) {
                    if (page == 1) {
                        setLayoutDataVisibility(View.VISIBLE, View.GONE);
                    } else {
                        toast(getString(R.string.no_more_data));
                    }
                } else {
                    // A non-empty page shows the list layout again, for example after an earlier
                    // empty result.
                    setLayoutDataVisibility(View.GONE,View.VISIBLE);
                    page++;
                    List<BillDetailModel> list = new ArrayList<BillDetailModel>();
                    for (int i = 0; i < size; i++) {
                        JSONObject item = array.getJSONObject(i);
                        BillDetailModel model = new BillDetailModel();
                        // Server fields are renamed for the model: withdraw_no becomes out_no and
                        // apply_time becomes creat_time. money stays as the server's string and is
                        // formatted only when a row is drawn.
                        model.out_no = item.getString("withdraw_no");
                        model.money = item.getString("money");
                        model.creat_time = item.getString("apply_time");
                        model.status_desc = item.getString("status_desc");
                        list.add(model);
                    }
                    adapter.getList().addAll(list);
                    adapter.notifyDataSetChanged();
                }
            } else {
                // A server error also shows the no-data layout, together with the server msg.
                setLayoutDataVisibility(View.VISIBLE, View.GONE);
                toast(json.getString("msg"));
            }
            // Called for both outcomes so the indicator stops even after an error reply.
            listViewOnComplete();
        }
    }

    /**
     * 账单详情
     */
    public static class BillDetailModel {

        public String id;
        /**
         * 账单号
         */
        public String out_no;
        /**
         * 金额
         */
        public String money;
        /**
         * 状态描述
         */
        public String status_desc;
        /**
         * 创建时间
         */
        public String creat_time;

    }

    /**
     * Row adapter for the list; the activity fills and clears its backing list through getList.
     */
    static class WithdrawCashHistoryAdapter extends BaseListAdapter2 {

        final WithdrawCashHistoryActivity activity;

        public WithdrawCashHistoryAdapter(WithdrawCashHistoryActivity activity, Context context) {
            super(context);
            this.activity = activity;
        }

        @Override
        protected void setLayoutResId() {
            // Supplies the row layout through the inherited layoutResId field.
            layoutResId = R.layout.activity_withdraw_cash_history_item;
        }

        @Override
        protected void getView(int position, View conView) {
            TextView tvDateYear = (TextView) findView(conView, R.id.tvDateYear);
            TextView tvDateHour = (TextView) findView(conView, R.id.tvDateHour);
            TextView tvStatusDescribe = (TextView) findView(conView, R.id.tvStatusDescribe);
            TextView tvMoney = (TextView) findView(conView, R.id.tvMoney);
            BillDetailModel data = (BillDetailModel) getItem(position);
            // The single apply_time string feeds both the date label and the time label through
            // DateUtils.
            tvDateYear.setText(DateUtils.normalizeDate(data.creat_time));
            tvDateHour.setText(DateUtils.normalizeTime(data.creat_time));
            tvStatusDescribe.setText(data.status_desc);
            // The amount is converted with formatFenToYuan only here, at display time.
            tvMoney.setText(PriceCalculator.formatFenToYuan(data.money));
        }
    }
}
