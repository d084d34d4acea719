/*
 * Checks the order lists reached from the Mine tab: self and proxy lists by status, paging, the
 * empty state, reused rows, the count badges, and the buyer's pages opened in a web view. A fresh
 * server, a login and a Mine screen are set up before each test and shared through the mine field.
 * Row contents are read through OrderScreens, which finds an order's row by the end of its order
 * number and binds it through the adapter, so rows need not be on screen. Order counts leave out
 * the pull-to-refresh header and footer rows.
 */
package com.selberix.seller.order;

import static com.selberix.seller.order.OrderScreens.item;
import static com.selberix.seller.order.OrderScreens.list;
import static com.selberix.seller.order.OrderScreens.orderCount;
import static com.selberix.seller.order.OrderScreens.row;
import static com.selberix.seller.order.OrderScreens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selberix.seller.AppTestSupport;
import com.selberix.seller.R;
import com.selberix.seller.ui.SimpleWebViewActivity;
import com.selberix.seller.ui.TabHostActivity;
import com.selberix.seller.ui.activity.OrderManageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 53, 54 and 65: the order lists, the count badges and the buyer's web pages, all from Mine. */
@RunWith(RobolectricTestRunner.class)
public class OrderListTest {

    /**
     * The Mine tab built in setUp with its badges loaded. Each test opens its lists from here.
     */
    TabHostActivity mine;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
        AppTestSupport.login();
        mine = OrderScreens.mine();
    }

    /** 53: self and proxy lists by status with their rows, the next page, and the empty state. */
    @Test
    public void listsOrdersByTypeAndStatus() throws Exception {
        // The all-orders panel opens the self list, titled as self orders, with the seed's nine
        // orders.
        mine.findViewById(R.id.layoutStoreOrderSelfAll).performClick();
        OrderManageActivity self = AppTestSupport.next(mine);
        ListView listView = list(self);
        assertEquals("自营订单", text(self, R.id.centerView));
        assertEquals(9, orderCount(listView));
        // Order 106 is to be shipped. As a self order it hides the reward, and its first item
        // shows the buyer's refund request as its status.
        View row = row(listView, "106");
        assertEquals("待发货", text(row, R.id.tvOrderStatus));
        assertEquals("¥36.00", text(row, R.id.tvProfit));
        assertEquals(View.GONE, row.findViewById(R.id.tvOrderPriceReward).getVisibility());
        View item = item(row, 0);
        assertEquals("手工橄榄皂", text(item, R.id.tvCommodityName));
        assertEquals("x1", text(item, R.id.tvCommodityCount));
        assertEquals("买家申请仅退款", text(item, R.id.tvCommodityStatusDesc));

        // page 2 is empty: a hint, and nothing added
        self.onPullUpToRefresh((PullToRefreshListView) self.findViewById(R.id.listView));
        // Waits for the no-more-data toast. The count stays at nine, so an empty page adds
        // nothing.
        AppTestSupport.waitFor(() -> self.getString(R.string.no_more_data).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(9, orderCount(listView));

        // Switching to the to-ship tab reloads the same ListView, which then holds two orders.
        self.findViewById(R.id.tvUndelivery).performClick();
        AppTestSupport.waitFor(() -> orderCount(listView) == 2);

        // The earnings entry opens the proxy list, whose rows show the supplier, the
        // specification, the profit and the reward.
        mine.findViewById(R.id.tvEarningOrders).performClick();
        OrderManageActivity proxy = AppTestSupport.next(mine);
        ListView proxyList = list(proxy);
        assertEquals("代销订单", text(proxy, R.id.centerView));
        assertEquals(5, orderCount(proxyList));
        row = row(proxyList, "111");
        assertEquals("¥13.08", text(row, R.id.tvProfit));
        assertEquals("¥2.00", text(row, R.id.tvOrderPriceReward));
        assertEquals("供应商：海外直采中心", text(item(row, 0), R.id.tvCommodityProvider));
        assertEquals("规格：M 白色", text(item(row(proxyList, "112"), 0), R.id.tvCommoditySpecification));

        // The after-sale tab has no orders here, so the no-data layout replaces the list and its
        // button shows the discover hint.
        proxy.findViewById(R.id.tvAfterSaleService).performClick();
        AppTestSupport.waitFor(() -> proxy.findViewById(R.id.layoutNoData).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, proxy.findViewById(R.id.listView).getVisibility());
        assertEquals(proxy.getString(R.string.layout_nodata_hint_to_discover), text(proxy, R.id.btnToDiscover));
    }

    /** 53: tabs tapped before the last one's page came back: the list shows the last tab's orders, once. */
    @Test
    public void listShowsTheLastTabTapped() throws Exception {
        mine.findViewById(R.id.layoutStoreOrderSelfAll).performClick();
        OrderManageActivity self = AppTestSupport.next(mine);
        ListView listView = list(self);
        // Both taps happen before any page comes back. After settling, the count must be the all
        // tab's nine: not the to-ship tab's two, and not both pages added together.
        self.findViewById(R.id.tvUndelivery).performClick();
        self.findViewById(R.id.tvAll).performClick();
        AppTestSupport.settle(1000);
        assertEquals(9, orderCount(listView));
    }

    /** 53: a row the list reuses shows the new order's reward and the new item's refund status. */
    @Test
    public void reusedRowsShowTheirOwnRewardAndStatus() throws Exception {
        mine.findViewById(R.id.tvEarningOrders).performClick();
        ListView proxyList = list(AppTestSupport.next(mine));
        // Binds order 112 into the view first bound for 111, as the list does when it recycles
        // rows. Order 112's reward label and value must become hidden rather than keep 111's.
        View row = row(proxyList, "112", row(proxyList, "111"));
        assertEquals(View.GONE, row.findViewById(R.id.tvOrderPriceRewardLabel).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.tvOrderPriceReward).getVisibility());

        mine.findViewById(R.id.layoutStoreOrderSelfAll).performClick();
        // In order 107's nested item list, binds item 0 into the view made for item 1. Item 0's
        // refund status must still be visible in the reused view.
        ListView items = (ListView) row(list(AppTestSupport.next(mine)), "107").findViewById(R.id.listView);
        View item = items.getAdapter().getView(0, items.getAdapter().getView(1, null, items), items);
        assertEquals(View.VISIBLE, item.findViewById(R.id.tvCommodityStatusDesc).getVisibility());
    }

    /** 54: the store's and the buyer's order counts on Mine. */
    @Test
    public void showsOrderCountBadges() throws Exception {
        // Waits for the buyer's unpaid badge to show, so the buyer counts have loaded before any
        // badge is read. The store badges hold the seed's count for each status, and bvSelf2 stays
        // hidden.
        AppTestSupport.waitFor(() -> mine.findViewById(R.id.bvOrderStateNonpayment).getVisibility() == View.VISIBLE);
        assertEquals("9", text(mine, R.id.bvStoreSelf1));
        assertEquals("3", text(mine, R.id.bvStoreSelf2));
        assertEquals("2", text(mine, R.id.bvStoreSelf3));
        assertEquals("3", text(mine, R.id.bvStoreSelf4));
        assertEquals("2", text(mine, R.id.bvOrderStateNonpayment));
        assertEquals(View.GONE, mine.findViewById(R.id.bvSelf2).getVisibility());
    }

    /** 54: the store's to-ship badge counts the orders of the list its panel opens. */
    @Test
    public void toShipBadgeCountsItsList() throws Exception {
        mine.findViewById(R.id.layoutStoreOrderSelfUndelivery).performClick();
        OrderManageActivity toShip = AppTestSupport.next(mine);
        // The badge must equal the opened list's order count, whatever the seed holds.
        assertEquals(String.valueOf(orderCount(list(toShip))), text(mine, R.id.bvStoreSelf5));
    }

    /** 65: the buyer's orders, coupons, addresses, help and customs pages open as web pages. */
    @Test
    public void opensBuyerWebPages() throws Exception {
        // Each buyer page URL is the seller.base_url system property plus /wap/ and a path. The
        // ids and urls arrays pair up by index.
        String base = System.getProperty("seller.base_url") + "/wap/";
        int[] ids = {R.id.layoutOrderTitle, R.id.layoutOrderStateNonpayment, R.id.layoutOrderStateRefundSelf,
                R.id.layoutCoupon, R.id.layoutAddress, R.id.layoutHelp, R.id.tvQingGuan};
        String[] urls = {"order?type=all", "order?type=tobe_pay", "order?type=refunding", "coupon", "address", "about/help", "haitao_id"};
        for (int i = 0; i < ids.length; i++) {
            mine.findViewById(ids[i]).performClick();
            // getNextStartedActivity takes each intent off the queue, so each loop step reads the
            // intent that its own click started.
            Intent intent = shadowOf(mine).getNextStartedActivity();
            assertEquals(SimpleWebViewActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(base + urls[i], intent.getStringExtra("URL"));
        }
        // Opens one page for real, to check that the web view loads the URL it was given.
        mine.findViewById(R.id.layoutOrderStateNonpayment).performClick();
        SimpleWebViewActivity web = AppTestSupport.next(mine);
        assertEquals(base + "order?type=tobe_pay", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
