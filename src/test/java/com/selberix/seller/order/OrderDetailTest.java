/*
 * Drives the order detail screen against the test server after a login. It covers opening the
 * detail from a list row or directly by order id, checking the state tracker colours, shipping a
 * self order with a chosen courier and a typed or scanned tracking number, and pressing a proxy
 * order's supplier. Every test starts the server and logs in afresh in setUp, then builds screens
 * through OrderScreens helpers that wait for the server's data before returning. Shipping is
 * checked end to end: the detail's result is handed back to the list activity, which must reload
 * and drop the shipped order from its tab.
 */
package com.selberix.seller.order;

import static com.selberix.seller.order.OrderScreens.detail;
import static com.selberix.seller.order.OrderScreens.list;
import static com.selberix.seller.order.OrderScreens.orderCount;
import static com.selberix.seller.order.OrderScreens.row;
import static com.selberix.seller.order.OrderScreens.text;
import static com.selberix.seller.order.OrderScreens.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;
import com.selberix.seller.AppTestSupport;
import com.selberix.seller.R;
import com.selberix.seller.ui.TabHostActivity;
import com.selberix.seller.ui.activity.OrderDetailActivity;
import com.selberix.seller.ui.activity.OrderManageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Jobs 55–58: order detail, shipping a self order (typed or scanned number), pressing the supplier. */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailTest {

    /**
     * Runs before every test, so each one begins with a started server and a logged-in session
     * that the screens built later load from.
     */
    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
        AppTestSupport.login();
    }

    /**
     * Reads a TextView's current text colour. The tracker checks compare it with the orange
     * resource colour to tell which steps are lit.
     */
    static int color(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getCurrentTextColor();
    }

    /** 55: the detail opened from a list row, its tracker by state, and a proxy order's supplier and profit. */
    @Test
    public void showsOrderDetailWithTracker() throws Exception {
        // Starts from Mine, so the detail is opened the way a user opens it: through the
        // self-delivering panel and then a row of its list.
        TabHostActivity mine = OrderScreens.mine();
        mine.findViewById(R.id.layoutStoreOrderSelfDelivering).performClick();
        OrderManageActivity orders = AppTestSupport.next(mine);
        row(list(orders), "103").findViewById(R.id.layoutOrderItem).performClick();
        // Peeking leaves the started intent queued, so AppTestSupport.next below can still open
        // the detail from it. The intent must carry the tapped order's id.
        Intent intent = shadowOf(orders).peekNextStartedActivityForResult().intent;
        assertEquals("103", intent.getStringExtra("orderId"));
        OrderDetailActivity shipped = AppTestSupport.next(orders);
        // Waiting for the tracking number makes sure the detail's load has finished before the
        // other fields are read.
        waitText(shipped, R.id.tvExpressNoSelf, "SF1002003001");
        assertEquals("陈米", text(shipped, R.id.tvConsignee));
        assertEquals("上海市上海市浦东新区世纪大道1号", text(shipped, R.id.tvAddress));
        assertEquals("顺丰速运", text(shipped, R.id.tvExpressSelf));
        // Order 103 has been shipped, so the to-ship and shipping steps are orange and the
        // delivered step is not.
        int orange = shipped.getResources().getColor(R.color.c_text_color_orange);
        assertEquals(orange, color(shipped, R.id.tvOrderStateUndelivery));
        assertEquals(orange, color(shipped, R.id.tvOrderStateDelivering));
        assertNotEquals(orange, color(shipped, R.id.tvOrderStateDelivered));

        // Order 102 has only been paid, so only the first step is orange. Order 104 has reached
        // the delivered step.
        OrderDetailActivity paid = detail("102");
        assertEquals(orange, color(paid, R.id.tvOrderStateUndelivery));
        assertNotEquals(orange, color(paid, R.id.tvOrderStateDelivering));
        assertEquals(orange, color(detail("104"), R.id.tvOrderStateDelivered));

        // Order 111 is a proxy order: it shows its supplier and contact, the profit and the
        // reward, and the press button is visible.
        OrderDetailActivity proxy = detail("111");
        assertEquals("海外直采中心", text(proxy, R.id.tvCommoditySupplierProxy));
        assertEquals("021-66660002", text(proxy, R.id.tvCommoditySupplierContactProxy));
        assertEquals("¥13.08", text(proxy, R.id.tvOrderProfit));
        assertEquals("¥2.00", text(proxy, R.id.tvOrderPriceReward));
        assertEquals(View.VISIBLE, proxy.findViewById(R.id.btnPress).getVisibility());
    }

    /** Picks the courier at this position in the courier dialog. */
    static void chooseCourier(OrderDetailActivity detail, int position) throws Exception {
        // Tapping the courier row opens the courier dialog. Its list adapter is set only once the
        // couriers arrive, which is why the wait checks both the dialog and the adapter.
        detail.findViewById(R.id.layoutChooseExpressSelf).performClick();
        AppTestSupport.waitFor(() -> OrderScreens.dialog(detail) != null
                && ((ListView) OrderScreens.dialog(detail).findViewById(R.id.listView)).getAdapter() != null);
        // The dialog is fetched again after the wait. performItemClick gets a null view and the
        // position as both position and id.
        Dialog dialog = OrderScreens.dialog(detail);
        ((ListView) dialog.findViewById(R.id.listView)).performItemClick(null, position, position);
    }

    /** 56: ship from the to-be-shipped list; back in the list, the order has left that tab. */
    @Test
    public void shipsSelfOrder() throws Exception {
        // Opens the to-be-shipped list from Mine. The seed has two such orders, 102 among them.
        TabHostActivity mine = OrderScreens.mine();
        mine.findViewById(R.id.layoutStoreOrderSelfUndelivery).performClick();
        OrderManageActivity orders = AppTestSupport.next(mine);
        ListView listView = list(orders);
        assertEquals(2, orderCount(listView));
        row(listView, "102").findViewById(R.id.layoutOrderItem).performClick();
        // Keeps the started request so that its intent can be handed back to the list as the
        // result at the end.
        ShadowActivity.IntentForResult started = shadowOf(orders).peekNextStartedActivityForResult();
        OrderDetailActivity detail = AppTestSupport.next(orders);
        // The detail must show the to-be-shipped status before any action is taken.
        waitText(detail, R.id.tvOrderStatusDescribe, "待发货");

        // Position 1 picks the second courier in the dialog, and that courier's name then appears
        // in the courier field.
        chooseCourier(detail, 1);
        assertEquals("圆通速递", text(detail, R.id.tvChooseExpressSelf));
        ((TextView) detail.findViewById(R.id.etExpressNoSelf)).setText("YT9000001");
        // Submitting updates the detail: the status turns to shipped, the typed number is shown,
        // and the submit button is hidden.
        detail.findViewById(R.id.btnAddOrderNumberSelf).performClick();
        waitText(detail, R.id.tvOrderStatusDescribe, "已发货");
        assertEquals("YT9000001", text(detail, R.id.tvExpressNoSelf));
        assertEquals(View.GONE, detail.findViewById(R.id.btnAddOrderNumberSelf).getVisibility());

        // The back arrow finishes the detail with RESULT_OK. Passing that result to the list makes
        // it reload, and the shipped order leaves the to-be-shipped tab, so the count goes from
        // two to one.
        detail.findViewById(R.id.leftView).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        shadowOf(orders).receiveResult(started.intent, Activity.RESULT_OK, null);
        AppTestSupport.waitFor(() -> orderCount(listView) == 1);
    }

    /** 56, checks: no courier, then no number; nothing is shipped. */
    @Test
    public void refusesShippingWithoutCourierOrNumber() throws Exception {
        // The first press, with no courier chosen, shows the courier hint. The second press, with
        // a courier but an empty number, shows the number hint.
        OrderDetailActivity detail = detail("102");
        detail.findViewById(R.id.btnAddOrderNumberSelf).performClick();
        assertEquals(detail.getString(R.string.express_hint), ShadowToast.getTextOfLatestToast());
        chooseCourier(detail, 0);
        detail.findViewById(R.id.btnAddOrderNumberSelf).performClick();
        assertEquals(detail.getString(R.string.express_number_hint), ShadowToast.getTextOfLatestToast());
        // After a pause, a freshly loaded detail of 102 still shows the to-be-shipped status, so
        // neither press shipped the order.
        AppTestSupport.settle(300);
        assertEquals("待发货", text(detail("102"), R.id.tvOrderStatusDescribe));
    }

    /** 57: the scanner screen's result fills the number field. */
    @Test
    public void scansTrackingNumber() throws Exception {
        OrderDetailActivity detail = detail("102");
        // The barcode icon starts the scanner activity for a result, with a title extra. Using get
        // rather than peek takes that request off the queue.
        detail.findViewById(R.id.ivBarcodeSelf).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals("扫描快递单号", scan.intent.getStringExtra("HT"));
        // Returning RESULT_OK with a data extra writes the scanned string into the number field.
        shadowOf(detail).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("data", "SF7000123"));
        assertEquals("SF7000123", text(detail, R.id.etExpressNoSelf));
    }

    /** 58: a proxy order waiting to be shipped: the supplier is pressed and the server's answer shown. */
    @Test
    public void pressesSupplierToShip() throws Exception {
        OrderDetailActivity detail = detail("111");
        // The toast text comes from the server's answer, so the test waits for it instead of
        // asserting right away.
        detail.findViewById(R.id.btnPress).performClick();
        AppTestSupport.waitFor(() -> "已提醒供应商尽快发货".equals(ShadowToast.getTextOfLatestToast()));
    }
}
