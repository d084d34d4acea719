/*
 * Drives the seller's store dashboard. onFragmentInit binds the views, wires clicks, checks the
 * login state and sets up pull-to-refresh. requestStatisticsData fires six GET requests with this
 * fragment as the callback, and onResponse routes each reply by its requestCode into the text
 * views and order badges. A refresh comes from a pull gesture, from certain sticky EventBus events
 * received between onStart and onStop, or from the fragment being shown again after at least five
 * minutes. Clicks open other screens, but only once a shop is loaded.
 */
package com.selberix.seller.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selberix.seller.ApiEndpoint;
import com.selberix.seller.BaseApplication;
import com.selberix.seller.R;
import com.selberix.seller.model.EventMessage;
import com.selberix.seller.ui.BaseFragment;
import com.selberix.seller.ui.SimpleWebViewActivity;
import com.selberix.seller.ui.activity.BillActivity;
import com.selberix.seller.ui.activity.CommodityManageActivity;
import com.selberix.seller.ui.activity.LoginGuideActivity;
import com.selberix.seller.ui.activity.OrderManageActivity;
import com.selberix.seller.ui.activity.StatisticsActivity;
import com.selberix.seller.ui.activity.StatisticsLineChartActivity;
import com.selberix.seller.ui.activity.StoreManageActivity;
import com.selberix.seller.ui.activity.StoreQRCodeActivity;
import com.selberix.seller.ui.dialog.ShareDialog;
import com.selberix.seller.ui.widget.BadgeView;
import com.selberix.seller.ui.widget.HeaderView;
import com.selberix.seller.util.ApiClient;
import com.selberix.seller.util.DateUtils;
import com.selberix.seller.util.DatePattern;
import com.selberix.seller.util.DialogUtils;
import com.selberix.seller.util.PriceCalculator;
import com.selberix.seller.util.ResponseCallback;
import com.selberix.seller.util.StringUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements ResponseCallback so that this one instance receives the success and error callbacks
 * for every request it issues.
 */
public class StoreFragment extends BaseFragment implements ResponseCallback {
    /**
     * Set when the fragment is created and reset only by onHiddenChanged, so pull refreshes and
     * event refreshes do not restart the five-minute window.
     */
    long lastRefreshTimeMillis = System.currentTimeMillis();
    /**
     * Each badge pair serves both order groups: Self badges show "self" counts and Proxy badges
     * show "union" counts. Badge 1 shows shipped, badge 2 shows success, and badge 4 shows
     * to-be-shipped plus refund-and-close.
     */
    private BadgeView bvSelf1;
    private BadgeView bvSelf2;
    private BadgeView bvSelf4;
    private BadgeView bvProxy1;
    private BadgeView bvProxy2;
    private BadgeView bvProxy4;
    /** 进店人数 */
    private TextView tvStorePVToday;
    /** 近7日订单笔数 */
    private TextView tvOrderSevenDay;
    /** 近1个月店铺收益 */
    private TextView tvEarningMonthCount;
    /**
     * Assigned in initSwipeRefreshLayoutConfig, the last step of onFragmentInit;
     * swipeRefreshFinished uses it to stop the spinner.
     */
    private SwipeRefreshLayout swipeRefreshLayout;

    public StoreFragment() {
        super(R.layout.fragment_store);
    }

    /** 进入界面初始化时检查登录状态，防止为空 */
    private void checkLoginState() {
        // When no user is loaded yet, this waits 2000 ms and, unless the fragment was detached
        // meanwhile, checks once more before sending the user to login. Every outcome dismisses
        // the progress dialog shown here.
        if (BaseApplication.getInstance().getShopInfo(false) == null) {// 用户为空...
            DialogUtils.showProgress(context, "请稍候");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) {// 已离开界面...
                        DialogUtils.dismissProgress();
                        return;
                    }
                    if (BaseApplication.getInstance().getShopInfo(false) == null) {// 用户为空...
                        toast(getString(R.string.session_expire));
                        startActivity(LoginGuideActivity.class);
                    } else {// 用户为不为空的状态...
                        requestStatisticsData();
                    }
                    DialogUtils.dismissProgress();
                }
            }, 2000);
        } else {// 用户状态为登录状态...
            requestStatisticsData();
        }
    }

    /**
     * The type is "self" or "union" and the status is one of all, success, shipped,
     * refund_and_close or tobe_ship, as chosen in onClick. Both go to OrderManageActivity as
     * string extras.
     */
    private void forwardOrderManage(String type, String status) {
        Intent intent = new Intent(context, OrderManageActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("status", status);
        startActivity(intent);
    }

    /**
     * Only hides the six badges and leaves their text as it was; the next order-count response
     * rewrites the text through showBadgeView.
     */
    private void hideBadgeView() {
        bvSelf1.hide();
        bvSelf2.hide();
        bvSelf4.hide();
        bvProxy1.hide();
        bvProxy2.hide();
        bvProxy4.hide();
    }

    /**
     * Routes these body views to onClick. The header's left and right views are wired separately
     * in initView.
     */
    private void initListener() {
        setOnClickListener(R.id.tvCommodityManagement, R.id.tvStatistics, R.id.layoutEarningCountMonth,
                R.id.layoutOrderWeek, R.id.layoutVisitorToday, R.id.layoutAddCommodity, R.id.tvStoreQRcode,
                R.id.tvStoreShare, R.id.layoutAccountBalance);
        setOnClickListener(R.id.layoutOrderSelf, R.id.layoutOrderStateClosedOrRefundSelf,
                R.id.layoutOrderStateFinishedSelf, R.id.layoutOrderStateDeliveringSelf,
                R.id.layoutOrderStateUndeliverySelf);
        setOnClickListener(R.id.layoutOrderProxy, R.id.layoutOrderStateClosedOrRefundProxy,
                R.id.layoutOrderStateFinishedProxy, R.id.layoutOrderStateDeliveringProxy,
                R.id.layoutOrderStateUndeliveryProxy);
    }

    private void initView() {
        // Makes this fragment the header's click listener, so the leftView and rightView cases in
        // onClick handle the settings and preview icons.
        getHeaderView().setCenterText(R.string.footer_store).setUnderlineVisible(View.GONE)
                .setDrawable(HeaderView.VIEW_LEFT, R.mipmap.ic_setting_orange)
                .setDrawable(HeaderView.VIEW_RIGHT, R.mipmap.ic_store_preview_orange).showStatusBarHolder()
                .setOnClickListener(this);
        tvEarningMonthCount = (TextView) findViewById(R.id.tvEarningMonthCount);
        tvOrderSevenDay = (TextView) findViewById(R.id.tvOrderSevenDay);
        tvStorePVToday = (TextView) findViewById(R.id.tvStorePVToday);
        bvSelf1 = (BadgeView) findViewById(R.id.bvSelf1);
        bvSelf2 = (BadgeView) findViewById(R.id.bvSelf2);
        bvSelf4 = (BadgeView) findViewById(R.id.bvSelf4);
        bvProxy1 = (BadgeView) findViewById(R.id.bvProxy1);
        bvProxy2 = (BadgeView) findViewById(R.id.bvProxy2);
        bvProxy4 = (BadgeView) findViewById(R.id.bvProxy4);
    }

    private void onRightViewClick() {
        Intent intent = new Intent(context, SimpleWebViewActivity.class);
        String storeUrl = BaseApplication.getInstance().getStoreInfo(false).storeUrl;
        // Adds "&" when the store URL already has a query string, and "?" otherwise. For example,
        // "…/s?id=3" becomes "…/s?id=3&fromapp=android&usersession=…". getStoreInfo(false) is
        // dereferenced without a check, so the store must be loaded before it gets here.
        intent.putExtra("URL", storeUrl + (storeUrl.contains("?") ? "&" : "?") + "fromapp=android&usersession="
                + BaseApplication.getInstance().getToken());
        // Tells SimpleWebViewActivity to open the page in store-preview mode.
        intent.putExtra("ACTION", SimpleWebViewActivity.ACTION_STORE_PREVIEW);
        startActivity(intent);
    }

    private void onStoreShareClick() {
        // Uses the fragment's class name as the dialog's fragment tag. The transaction string is
        // passed exactly as written.
        new ShareDialog().shareStore().setWxTransaction("EROTS").show(getFragmentManager(), getClass().getName());
    }

    private void requestMoneyInfo() {
        // Sends no query parameters. Its reply is the only success reply that ends the refresh
        // spinner and the progress dialog.
        ApiClient.getWithQuery(ApiEndpoint.User_Money_Info.getUrl(), null, ApiEndpoint.User_Money_Info.requestCode,
                this);
    }

    /**
     * Shares both the endpoint and the requestCode with requestOrderCountSelf. onResponse tells
     * the two replies apart only by the "type" field inside "data", so they can arrive in either
     * order.
     */
    private void requestOrderCountProxy() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "union");
        ApiClient.getWithQuery(ApiEndpoint.Order_Status_Count.getUrl(), params,
                ApiEndpoint.Order_Status_Count.requestCode, this);
    }

    private void requestOrderCountSelf() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "self");
        ApiClient.getWithQuery(ApiEndpoint.Order_Status_Count.getUrl(), params,
                ApiEndpoint.Order_Status_Count.requestCode, this);
    }

    /** 前7天昨天的订单笔数 */
    private void requestOrderLast7Day() {
        // Runs from yesterday back seven more days. For example, run on day 10, end_date is day 9
        // and start_date is day 2. end_date uses formatDate's default pattern, while start_date is
        // formatted as YYYY_MM_DD.
        Date yesterday = DateUtils.addDays(DateUtils.now(), -1);
        String end_date = DateUtils.formatDate(yesterday);
        String start_date = DateUtils.formatDateAs(DateUtils.addDays(yesterday, -7), DatePattern.YYYY_MM_DD);
        Map<String, String> params = new HashMap<String, String>();
        params.put("status", "all");
        params.put("start_date", start_date);
        params.put("end_date", end_date);
        ApiClient.getWithQuery(ApiEndpoint.Statistics_Order_Count.getUrl(), params,
                ApiEndpoint.Statistics_Order_Count.requestCode, this);
    }

    /**
     * Issues all six GETs back to back without waiting for any reply. It is called from
     * checkLoginState, the pull-to-refresh listener, onEvent and onHiddenChanged.
     */
    final void requestStatisticsData() {
        requestMoneyInfo();
        requestStorePVLastday();
        requestOrderLast7Day();
        requestStoreMoneyMonthCount();
        requestOrderCountSelf();
        requestOrderCountProxy();
    }

    /** 累计一个月的店铺的收益 */
    private void requestStoreMoneyMonthCount() {
        // The window is thirty days back from yesterday. For example, run on day 31, yesterday is
        // day 30 and start_date is day 0 of that month, that is, the last day of the previous
        // month. self_order is sent as the fixed string "-1".
        Date yesterday = DateUtils.addDays(DateUtils.now(), -1);
        String end_date = DateUtils.formatDate(yesterday);
        String start_date = DateUtils.formatDateAs(DateUtils.addDays(yesterday, -30), DatePattern.YYYY_MM_DD);
        Map<String, String> params = new HashMap<String, String>();
        params.put("start_date", start_date);
        params.put("end_date", end_date);
        params.put("self_order", "-1");
        ApiClient.getWithQuery(ApiEndpoint.Statistics_Store_Earning_Count.getUrl(), params,
                ApiEndpoint.Statistics_Store_Earning_Count.requestCode, this);
    }

    /** 昨日的访客数 */
    private void requestStorePVLastday() {
        // Start and end are both yesterday, so the server is asked for a single-day window.
        String yesterday = DateUtils.formatDate(DateUtils.addDays(DateUtils.now(), -1));
        Map<String, String> params = new HashMap<String, String>();
        params.put("start_date", yesterday);
        params.put("end_date", yesterday);
        ApiClient.getWithQuery(ApiEndpoint.Statistics_Store_PV_Count.getUrl(), params,
                ApiEndpoint.Statistics_Store_PV_Count.requestCode, this);
    }

    /** 设置BadgeView显示的数量 */
    private void showBadgeView(BadgeView badgeView, int number) {
        // Zero clears the text and hides the badge, and any other value, negative included, is
        // shown as-is. fastjson's getIntValue yields 0 for a missing key, so an absent count also
        // hides its badge.
        if (number == 0) {
            badgeView.setText("");
            badgeView.hide();
        } else {
            badgeView.setText(String.valueOf(number));
            badgeView.show();
        }
    }

    private void showLayoutLogined() {}

    private void swipeRefreshFinished() {
        // Clears the progress dialog shown either by a pull refresh or by checkLoginState, then
        // stops the spinner.
        DialogUtils.dismissProgress();
        swipeRefreshLayout.setRefreshing(false);
    }

    private void toLineChart(int type) {
        // onClick passes the visitor, order or thirty-day money constant, and
        // StatisticsLineChartActivity reads it from the "STATISTICS" extra.
        Intent intent = new Intent(context, StatisticsLineChartActivity.class);
        intent.putExtra("STATISTICS", type);
        startActivity(intent);
    }

    protected void initSwipeRefreshLayoutConfig() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull shows a modal progress dialog on top of the spinner. Both are cleared
                // together by swipeRefreshFinished.
                DialogUtils.showProgress(context, "正在刷新...");
                requestStatisticsData();
            }
        });
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light, android.R.color.holo_blue_bright);
        swipeRefreshLayout.setDistanceToTriggerSync(300);
    }

    @Override
    public void onClick(View v) {
        // Every click, header icons included, first needs a loaded shop. Without one, the view id
        // is ignored and the user is sent to the login guide.
        if (BaseApplication.getInstance().getShopInfo(false) == null) {
            toast(getString(R.string.login_please));
            startActivity(LoginGuideActivity.class);
        } else {
            switch (v.getId()) {
                case R.id.tvCommodityManagement:
                    startActivity(CommodityManageActivity.class);
                    break;
                case R.id.tvStatistics:
                    startActivity(StatisticsActivity.class);
                    break;
                case R.id.layoutAddCommodity:
                    // Only shows a fixed toast; no screen opens.
                    toast("v1.5.0中已经删除了该方法逻辑");
                    break;
                case R.id.layoutEarningCount:
                    startActivity(BillActivity.class);
                    break;
                case R.id.layoutAccountBalance:
                    startActivity(BillActivity.class);
                    break;
                case R.id.layoutVisitorToday:
                    toLineChart(StatisticsLineChartActivity.STATISTICS_VISITOR);
                    break;
                case R.id.layoutOrderWeek:
                    toLineChart(StatisticsLineChartActivity.STATISTICS_ORDER);
                    break;
                case R.id.layoutEarningCountMonth:
                    toLineChart(StatisticsLineChartActivity.STATISTICS_MONEY_THIRTY);
                    break;
                case R.id.tvStoreQRcode:
                    startActivity(StoreQRCodeActivity.class);
                    break;
                case R.id.tvStoreShare:
                    onStoreShareClick();
                    break;
                case R.id.layoutOrderSelf:
                    forwardOrderManage("self", "all");
                    break;
                case R.id.layoutOrderStateFinishedSelf:
                    forwardOrderManage("self", "success");
                    break;
                case R.id.layoutOrderStateDeliveringSelf:
                    forwardOrderManage("self", "shipped");
                    break;
                case R.id.layoutOrderStateClosedOrRefundSelf:
                    forwardOrderManage("self", "refund_and_close");
                    break;
                case R.id.layoutOrderStateUndeliverySelf:
                    forwardOrderManage("self", "tobe_ship");
                    break;
                case R.id.layoutOrderProxy:
                    forwardOrderManage("union", "all");
                    break;
                case R.id.layoutOrderStateUndeliveryProxy:
                    forwardOrderManage("union", "tobe_ship");
                    break;
                case R.id.layoutOrderStateDeliveringProxy:
                    forwardOrderManage("union", "shipped");
                    break;
                case R.id.layoutOrderStateFinishedProxy:
                    forwardOrderManage("union", "success");
                    break;
                case R.id.layoutOrderStateClosedOrRefundProxy:
                    forwardOrderManage("union", "refund_and_close");
                    break;
                case R.id.rightView:
                    onRightViewClick();
                    break;
                case R.id.leftView:
                    startActivity(StoreManageActivity.class);
                    break;
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int responseCode) {
        // A failure in any one of the six requests ends the refresh, even while other replies are
        // still pending.
        swipeRefreshFinished();
    }

    /**
     * greenrobot EventBus delivers posted events to this method because of its onEvent name. Two
     * codes trigger a full reload, one hides every badge, and one carries a share response in
     * args[0]. Other codes are ignored.
     */
    public void onEvent(EventMessage msg) {
        int what = msg.what;
        if (11703 == what) {
            showLayoutLogined();
            requestStatisticsData();
        } else if (11755 == what) {
            showLayoutLogined();
            requestStatisticsData();
        } else if (11702 == what) {
            hideBadgeView();
        } else if (17001 == what) {
            SendMessageToWX.Resp resp = (SendMessageToWX.Resp) msg.args[0];
            // errCode 0 shows the success toast. Otherwise the response's own error text is shown,
            // and nothing is shown when that text is empty.
            if (resp.errCode == 0) {
                toast(getString(R.string.share_result_succ));
            } else if (!StringUtils.isEmpty(resp.errStr)) {
                toast(resp.errStr);
            }
            // Without removal, the sticky share result would be delivered again on the next
            // registerSticky in onStart and toast a second time.
            de.greenrobot.event.EventBus.getDefault().removeStickyEvent(msg);
        }
    }

    @Override
    protected void onFragmentInit(Bundle savedInstanceState) {
        // The views must be bound before initListener attaches click handlers to them and before
        // responses write into them.
        initView();
        initListener();
        checkLoginState();
        initSwipeRefreshLayoutConfig();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Refreshes only when the fragment becomes visible and at least 5 * 60 * 1000 = 300000 ms
        // have passed since the last refresh done here. It also asks BaseApplication to refresh
        // its own data.
        if (hidden == false) {
            if ((System.currentTimeMillis() - lastRefreshTimeMillis >= 5 * 60 * 1000)) {
                requestStatisticsData();
                lastRefreshTimeMillis = System.currentTimeMillis();
                BaseApplication.getInstance().refresh();
            }
        }
    }

    /**
     * Every branch parses the body and treats an "error" of 0 as success. fastjson's getIntValue
     * gives 0 for a missing key, so a body without "error" also counts as success. On a non-zero
     * error the "msg" value is read but not shown. Only the money-info branch ends the refresh,
     * and it does so whether the call succeeded or not.
     */
    @Override
    public void onResponse(String response, int responseCode) {
        if (ApiEndpoint.User_Money_Info.requestCode == responseCode) {
            JSONObject jsonObject = JSON.parseObject(response);
            int _error = jsonObject.getIntValue("error");
            if (_error == 0) {
                JSONObject _data = jsonObject.getJSONObject("data");
                String _balance = _data.getString("balance");
                _balance = PriceCalculator.formatFenToYuan(_balance);
                ((TextView) findViewById(R.id.tvAccountBalance)).setText(_balance);
            } else {
                jsonObject.getString("msg");
            }
            swipeRefreshFinished();
        } else if (ApiEndpoint.Statistics_Store_PV_Count.requestCode == responseCode) {
            JSONObject jsonObject = JSON.parseObject(response);
            int _error = jsonObject.getIntValue("error");
            if (_error == 0) {
                JSONObject _data = jsonObject.getJSONObject("data");
                String visitor_count = _data.getString("visitor_count");
                // visitor_count is a String, so a missing value reaches String.valueOf(Object) and
                // is displayed as the text "null".
                tvStorePVToday.setText(String.valueOf(visitor_count));
            } else {
                jsonObject.getString("msg");
            }
        } else if (ApiEndpoint.Statistics_Order_Count.requestCode == responseCode) {
            JSONObject jsonObject = JSON.parseObject(response);
            int _error = jsonObject.getIntValue("error");
            if (_error == 0) {
                JSONObject _data = jsonObject.getJSONObject("data");
                String count = _data.getString("count");
                tvOrderSevenDay.setText(String.valueOf(count));
            } else {
                jsonObject.getString("msg");
            }
        } else if (ApiEndpoint.Statistics_Store_Earning_Count.requestCode == responseCode) {
            JSONObject jsonObject = JSON.parseObject(response);
            int _error = jsonObject.getIntValue("error");
            if (_error == 0) {
                JSONObject _data = jsonObject.getJSONObject("data");
                String _count = _data.getString("count");
                tvEarningMonthCount.setText(String.valueOf(PriceCalculator.formatFenToYuan(_count)));
            } else {
                jsonObject.getString("msg");
            }
        } else if (ApiEndpoint.Order_Status_Count.requestCode == responseCode) {
            JSONObject jsonObject = JSON.parseObject(response);
            int _error = jsonObject.getIntValue("error");
            if (_error == 0) {
                JSONObject jsonData = jsonObject.getJSONObject("data");
                String _type = jsonData.getString("type");
                // The counts are keyed by status number. Keys "2" to "5" feed the badges, while
                // "1", "6" and "all" are read but unused. For example, "2" = 2 and "5" = 1 make
                // badge 4 show 3.
                int tobe_payment = jsonData.getIntValue("1");
                int tobe_ship = jsonData.getIntValue("2");
                int shipped = jsonData.getIntValue("3");
                int success = jsonData.getIntValue("4");
                int refund_and_close_count = jsonData.getIntValue("5");
                int refunding_count = jsonData.getIntValue("6");
                int all = jsonData.getIntValue("all");
                // A "type" other than "self" or "union" leaves every badge unchanged.
                if ("self".equals(_type)) {
                    showBadgeView(bvSelf1, shipped);
                    showBadgeView(bvSelf2, success);
                    showBadgeView(bvSelf4, tobe_ship + refund_and_close_count);
                } else if ("union".equals(_type)) {
                    showBadgeView(bvProxy1, shipped);
                    showBadgeView(bvProxy2, success);
                    showBadgeView(bvProxy4, tobe_ship + refund_and_close_count);
                }
            } else {
                jsonObject.getString("msg");
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // registerSticky hands this fragment the most recent sticky event of each type right away,
        // so a share result posted while it was stopped still reaches onEvent.
        de.greenrobot.event.EventBus.getDefault().registerSticky(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // After unregistering, events posted while stopped are missed, except sticky ones, which
        // arrive on the next onStart.
        de.greenrobot.event.EventBus.getDefault().unregister(this);
    }
}
