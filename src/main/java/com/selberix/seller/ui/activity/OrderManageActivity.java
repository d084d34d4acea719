/*
 * Lists the seller's orders a page at a time, filtered by the "type" intent extra and by a status
 * chosen from five tabs. onCreate builds the views, sizes the sliding indicator, then picks the
 * tab whose status matches the "status" extra. switchTab resets page, status and the adapter
 * before calling requestOrderList, so the list loads only once a tab has been chosen. Pull-down
 * reloads from page 1 and pull-up asks for the page held in page. onResponse turns each returned
 * order into an Order with its Commodity rows, appends them and advances page, and all these paths
 * share page, status, type and adapter.items.
 */
package com.selberix.seller.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selberix.seller.R;
import com.selberix.seller.ApiEndpoint;
import com.selberix.seller.adapter.OrderListAdapter;
import com.selberix.seller.util.ApiClient;
import com.selberix.seller.util.AppEnvironment;
import com.selberix.seller.util.ResponseCallback;
import com.selberix.seller.model.Commodity;
import com.selberix.seller.model.EventMessage;
import com.selberix.seller.model.Order;
import com.selberix.seller.ui.BaseFragmentActivity;
import com.selberix.seller.ui.TabHostActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//订单管理
public class OrderManageActivity extends BaseFragmentActivity implements OnRefreshListener2<ListView>, ResponseCallback {

    /**
     * Server status values sent as the "status" parameter; only the five held in tabIndexToStatus
     * can be reached from a tab or from the "status" extra.
     */
    public static final String STATUS_SUCCESS = "success";//交易完成
    public static final String STATUS_REFUNDING = "refunding";//退款中
    public static final String STATUS_REFUND_AND_CLOSE = "refund_and_close";//交易关闭
    public static final String STATUS_ALL = "all";//全部
    public static final String STATUS_TOBE_PAY = "tobe_pay";//待付款
    public static final String STATUS_TOBE_SHIP = "tobe_ship";//待发货
    public static final String STATUS_SHIPPED = "shipped";//待收货
    public static final String STATUS_COMMENT = "comment";//待评价

    /**
     * Request code checked in onActivityResult; results under any other code are ignored here.
     */
    public static final int REQUEST_CODE_ORDER_DETAIL = 1451;

    private PullToRefreshListView listView;
    /**
     * Next page to ask the server for, starting at 1; each non-empty successful response advances
     * it and each reload resets it to 1.
     */
    protected int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_manage);
        getHeaderView().addBackIcon();
        // initView must run before initIndicator, which reads vIndicator, and both must run before
        // switchTab, which needs tabWidth, the adapter and the tab views.
        initView();
        initIndicator();
        initListener();
        // Read before the tab loop because requestOrderList sends it; only "self" and "union"
        // change the header title, and other values keep the default header.
        type = getIntent().getStringExtra("type");
        if ("self".equals(type)) {
            getHeaderView().setCenterText(R.string.order_self);
        } else {
            if ("union".equals(type)) {
                getHeaderView().setCenterText(R.string.order_proxy);
            }
        }
        // Matched against tabIndexToStatus; a missing or unmatched status selects no tab, so
        // lastTabIndex stays -1 and no list request is sent from onCreate.
        String status = getIntent().getStringExtra("status");
        for (int i = 0; i < tabIndexToStatus.length; i++) {
            if (tabIndexToStatus[i].equals(status)) {
                switchTab(i);
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_ORDER_DETAIL) {
            if (resultCode == RESULT_OK) {
                // Back from the detail screen with RESULT_OK, the current status is fetched again
                // from page 1, and that first-page response replaces the adapter items instead of
                // appending to them.
                page = 1;
                requestOrderList();
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Tab views map to indexes of tabIndexToStatus: tvUndelivery 1 (tobe_ship), tvDelivering 2
        // (shipped), tvDelivered 3 (success), tvAfterSaleService 4 (refund_and_close).
        switch (v.getId()) {
            case R.id.tvAll:
                switchTab(0);
                break;
            case R.id.tvUndelivery:
                switchTab(1);
                break;
            case R.id.tvDelivering:
                switchTab(2);
                break;
            case R.id.tvDelivered:
                switchTab(3);
                break;
            case R.id.tvAfterSaleService:
                switchTab(4);
                break;
            case R.id.btnToDiscover:
                onBtnToDiscoverClick();
                break;
        }
    }

    /**
     * 点击了前往抓货的按钮
     */
    private void onBtnToDiscoverClick() {
        // The activity finishes first in every case. For "self" the add-commodity screen opens;
        // for "union" a sticky event addressed to TabHostActivity is posted, so it still reaches a
        // subscriber that registers after the post; for any other type the screen just closes.
        finish();
        if ("self".equals(type)) {
            startActivity(CommodityAddSelfActivity.class);
        } else if ("union".equals(type)) {
            EventMessage eventMessage = new EventMessage(TabHostActivity.EVENT_TYPE_TO_DISCOVER);
            eventMessage.what = TabHostActivity.EVENT_TYPE_TO_DISCOVER;
            eventMessage.sourceClass = getClass();
            eventMessage.targetClasses = new Class[]{TabHostActivity.class};
            EventBus.getDefault().postSticky(eventMessage);
        }
    }

    private View vIndicator;
    private TextView tvAll, tvUndelivery, tvDelivered, tvDelivering, tvAfterSaleService;

    /**
     * Width of one of the five tabs in pixels, set by initIndicator; switchTab multiplies it by
     * the tab index to get the indicator's x offset.
     */
    private int tabWidth = 0;
    /**
     * x offset where the last indicator animation ended, used as the start point of the next one.
     */
    private int lastOffset = 0;

    private void initIndicator() {
        int[] screenSize = AppEnvironment.getScreenSize(context);
        LayoutParams lp = vIndicator.getLayoutParams();
        // Screen width split evenly across five tabs with integer division; for example a width of
        // 1080 gives 216 per tab, so tab 3 sits at offset 648.
        tabWidth = screenSize[0] / 5;
        lp.width = tabWidth;
        lastOffset = 0;
    }

    private void initView() {
        vIndicator = findViewById(R.id.vIndicator);
        tvAll = (TextView) findViewById(R.id.tvAll);
        tvUndelivery = (TextView) findViewById(R.id.tvUndelivery);
        tvDelivered = (TextView) findViewById(R.id.tvDelivered);
        tvDelivering = (TextView) findViewById(R.id.tvDelivering);
        tvAfterSaleService = (TextView) findViewById(R.id.tvAfterSaleService);
        listView = (PullToRefreshListView) findViewById(R.id.listView);
        // Mode.BOTH enables both callbacks: pull-down reloads page 1 and pull-up loads the next
        // page.
        listView.setMode(Mode.BOTH);
        listView.setOnRefreshListener(this);
        adapter = new OrderListAdapter(context);
        listView.setAdapter(adapter);
        layoutNoData = findViewById(R.id.layoutNoData);
    }

    private void initListener() {
        // Clicks on these ids reach onClick; vIndicator has no case there.
        setOnClickListener(new int[]{
                R.id.vIndicator,
                R.id.tvAll,
                R.id.tvUndelivery,
                R.id.tvDelivered,
                R.id.tvDelivering,
                R.id.tvAfterSaleService,
                R.id.btnToDiscover});
    }

    /**
     * Marks only the tab at index as selected and sets status from tabIndexToStatus; an index
     * outside 0 to 4 changes nothing.
     */
    private void switchSelectedTab(int index) {
        switch (index) {
            case 0:
                tvAll.setSelected(true);
                tvUndelivery.setSelected(false);
                tvDelivered.setSelected(false);
                tvDelivering.setSelected(false);
                tvAfterSaleService.setSelected(false);
                status = tabIndexToStatus[0];
                break;
            case 1:
                tvAll.setSelected(false);
                tvUndelivery.setSelected(true);
                tvDelivered.setSelected(false);
                tvDelivering.setSelected(false);
                tvAfterSaleService.setSelected(false);
                status = tabIndexToStatus[1];
                break;
            case 2:
                tvAll.setSelected(false);
                tvUndelivery.setSelected(false);
                tvDelivering.setSelected(true);
                tvDelivered.setSelected(false);
                tvAfterSaleService.setSelected(false);
                status = tabIndexToStatus[2];
                break;
            case 3:
                tvAll.setSelected(false);
                tvUndelivery.setSelected(false);
                tvDelivering.setSelected(false);
                tvDelivered.setSelected(true);
                tvAfterSaleService.setSelected(false);
                status = tabIndexToStatus[3];
                break;
            case 4:
                tvAll.setSelected(false);
                tvUndelivery.setSelected(false);
                tvDelivered.setSelected(false);
                tvDelivering.setSelected(false);
                tvAfterSaleService.setSelected(true);
                status = tabIndexToStatus[4];
                break;
        }
    }

    private View layoutNoData;
    /**
     * -1 matches no tab, so the first switchTab call always proceeds.
     */
    private int lastTabIndex = -1;

    private void switchTab(int index) {
        // Tapping the tab that is already current neither animates nor reloads.
        if (lastTabIndex == index) return;
        int offset = tabWidth * index;
        // Starts from where the previous animation ended; setFillAfter keeps the indicator drawn
        // at the end position, because the animation does not move the view's layout.
        TranslateAnimation translateAnimation = new TranslateAnimation(lastOffset, offset, 0, 0);
        translateAnimation.setFillAfter(true);
        translateAnimation.setDuration(300);
        vIndicator.startAnimation(translateAnimation);
        lastTabIndex = index;
        lastOffset = offset;

        // Paging is reset and the old tab's rows are removed before the new status is set, so they
        // do not stay visible while the new page loads.
        page = 1;
        if (adapter.items.size() > 0) {
            adapter.items.clear();
            adapter.notifyDataSetChanged();
        }
        switchSelectedTab(index);
        requestOrderList();

        // Undoes the no-data state a previous tab may have left.
        listView.setVisibility(View.VISIBLE);
        layoutNoData.setVisibility(View.GONE);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        page = 1;
        requestOrderList();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // page already points to the page after the last one loaded, so pull-up just requests it.
        requestOrderList();
    }

    private void listViewOnComplete() {
        // Stops the pull animation; it is called on both success and failure of the list request.
        if (listView != null) listView.onRefreshComplete();
    }

    private OrderListAdapter adapter;
    private String type;
    /**
     * Stays "all" until a tab sets it.
     */
    private String status = STATUS_ALL;
    /**
     * Maps tab index to status; its order must match the view-to-index mapping in onClick and the
     * cases in switchSelectedTab.
     */
    private String[] tabIndexToStatus = new String[]{STATUS_ALL, STATUS_TOBE_SHIP, STATUS_SHIPPED, STATUS_SUCCESS, STATUS_REFUND_AND_CLOSE};

    private void requestOrderList() {
        Map<String, String> param = new HashMap<String, String>();
        param.put("type", type);
        param.put("status", status);

        param.put("page", "" + page);
        // Ten orders per page.
        param.put("limit", "10");

        // A page still pending for the last tab or pull would be taken for this one, so it is dropped.
        ApiClient.getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                // Matches every order-list request that carries a query string, whatever its page
                // or status.
                return request.getUrl().startsWith(ApiEndpoint.Order_List.getUrl() + "?");
            }
        });
        ApiClient.getWithQuery(ApiEndpoint.Order_List.getUrl(),
                param,
                ApiEndpoint.Order_List.requestCode,
                this);
    }

    /**
     * Buffer reused for one response's orders; it is cleared before each batch so only that batch
     * is appended to the adapter.
     */
    protected List listResponseTemp = new ArrayList();

    private void changeNoDataHint() {
        // The empty-list button text depends on type; other types keep the layout's own text.
        if ("self".equals(type)) {
            ((Button) findViewById(R.id.btnToDiscover)).setText(
                    getString(R.string.layout_nodata_hint_to_self));
        } else if ("union".equals(type)) {
            ((Button) findViewById(R.id.btnToDiscover)).setText(
                    getString(R.string.layout_nodata_hint_to_discover));
        }
    }

    @Override
    public void onResponse(String response, int requestCode) {
        // Responses for other request codes are ignored here.
        if (ApiEndpoint.Order_List.requestCode == requestCode) {
            listViewOnComplete();
            JSONObject root = JSON.parseObject(response);
            int error = root.getIntValue("error");
            if (error == 0) {
                // On page 1 the adapter is emptied so a reload replaces the list; an error
                // response leaves the list untouched.
                if (page == 1) {
                    adapter.items.clear();
                }
                JSONObject data = root.getJSONObject("data");
                JSONArray list = data.getJSONArray("list");
                int size = list.size();
                // An empty page 1 means there are no orders, so the no-data layout with its hint
                // replaces the list; an empty later page only shows a toast.
                if (size == 0) {
                    if (page == 1) {
                        layoutNoData.setVisibility(View.VISIBLE);
                        changeNoDataHint();
                        listView.setVisibility(View.GONE);
                    } else {
                        toast(getString(R.string.no_more_data));
                    }
                } else {
                    // page advances only when rows arrive: for example, page 1 returning 10 orders
                    // sets page to 2 for the next pull-up, while an empty page leaves page where
                    // it is.
                    page++;
                    listResponseTemp.clear();
                    for (int i = 0; i < list.size(); i++) {
                        JSONObject jsonOrder = list.getJSONObject(i);
                        Order order = new Order();
                        order.orderId = jsonOrder.getString("id");
                        order.buyerId = jsonOrder.getIntValue("buid");

                        order.orderNumber = jsonOrder.getString("out_no");//订单号
                        order.totalFee = jsonOrder.getString("order_total_fee");
                        order.buyNums = jsonOrder.getIntValue("buy_nums");
                        order.status = jsonOrder.getString("order_status_desc");
                        order.orderStatus = jsonOrder.getIntValue("order_status");
                        order.storeLogo = jsonOrder.getString("store_logo");
                        order.saleType = jsonOrder.getIntValue("self_order");
                        order.reward = jsonOrder.getString("order_price_reward");
                        if (order.saleType == 0) {//流量代理，获取流量转佣的价格
                            order.price = jsonOrder.getString("order_un_fee");
                        } else {//自营，获取利润的价格
                            order.price = jsonOrder.getString("order_total_fee");
                        }
                        // The order's store name is copied into the supplier of every commodity in
                        // that order.
                        String storeName = jsonOrder.getString("b_store_name");

                        List<Commodity> commodities = new ArrayList();
                        JSONArray order_items = jsonOrder.getJSONArray("order_items");
                        for (int j = 0; j < order_items.size(); j++) {
                            JSONObject item = (JSONObject) order_items.get(j);
                            String item_name = item.getString("item_name");
                            String item_pic = item.getString("item_pic");
                            int item_nums = item.getIntValue("item_nums");
                            String item_price = item.getString("item_price");
                            String attr_value = item.getString("attr_value");
                            int is_haitao = item.getIntValue("is_haitao");
                            String refund_status_desc = item.getString("refund_status_desc");
                            String item_price_reward = item.getString("item_price_reward");
                            Commodity commodity = new Commodity();
                            commodity.name = item_name;
                            commodity.imageUrl = item_pic;
                            commodity.count = item_nums;
                            commodity.price = item_price;

                            commodity.supplier = storeName;

                            commodity.specification = attr_value;
                            commodity.haitao = is_haitao;
                            commodity.statusDesc = refund_status_desc;
                            commodity.itemPriceReward = item_price_reward;
                            // Place id and overseas icon are read from the order object, not the
                            // item, so all commodities of one order share them.
                            commodity.itemPlaceId = jsonOrder.getIntValue("item_place_id");
                            commodity.overseasIcon = jsonOrder.getString("item_place_full_ico");
                            commodities.add(commodity);
                        }
                        order.commodities = commodities;
                        listResponseTemp.add(order);
                    }
                    adapter.items.addAll(listResponseTemp);
                    adapter.notifyDataSetChanged();
                }
            } else {
                // A non-zero error shows the server's msg and leaves page and the list unchanged.
                toast(root.getString("msg"));
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        if (ApiEndpoint.Order_List.requestCode == requestCode) {
            // A network failure only stops the pull animation; page is unchanged, so the next pull
            // retries the same page.
            listViewOnComplete();
        }
    }
}
