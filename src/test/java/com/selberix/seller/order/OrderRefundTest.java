/*
 * Drives the refund screen for items of the seed's orders: reading a request, agreeing (money
 * only, or with a return address), refusing, confirming or rejecting returned goods, and viewing
 * the full timeline. Each test gets a fresh server and login, and OrderScreens.refund then opens
 * the order detail, taps the item and waits for the refund to load. Actions go through dialog
 * fragments found with OrderScreens.dialog. Results are checked by waiting for the newest timeline
 * line, plus a second wait where the rest of the screen updates on its own. Input checks show a
 * toast and leave the refund as it was.
 */
package com.selberix.seller.order;

import static com.selberix.seller.order.OrderScreens.dialog;
import static com.selberix.seller.order.OrderScreens.refund;
import static com.selberix.seller.order.OrderScreens.text;
import static com.selberix.seller.order.OrderScreens.type;
import static com.selberix.seller.order.OrderScreens.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.selberix.seller.ApiEndpoint;
import com.selberix.seller.AppTestSupport;
import com.selberix.seller.R;
import com.selberix.seller.ui.activity.OrderDetailRefundActivity;
import com.selberix.seller.ui.activity.OrderDetailRefundProcessActivity;
import com.selberix.seller.ui.dialog.PhotoViewDialog;
import com.selberix.seller.util.ApiClient;
import com.selberix.seller.util.DefaultResponseListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 59–64 on the seed's refunds: order 106 item 7 (money only, new), order 107 item 8 (money and
 * goods, new, two pictures), order 108 item 7 (goods sent back, waiting for the seller).
 */
@RunWith(RobolectricTestRunner.class)
public class OrderRefundTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
        AppTestSupport.login();
    }

    /** 59: a new request with its pictures and actions; a returned parcel with its courier. */
    @Test
    public void showsRefundDetail() throws Exception {
        // Order 107 item 8 is a new money-and-goods request. The action buttons show with the
        // auto-agree hint, and the grid holds its two pictures.
        OrderDetailRefundActivity refund = refund("107", "8");
        assertEquals("退货退款", text(refund, R.id.centerView));
        assertEquals("商品破损", text(refund, R.id.tvReason));
        assertEquals("外包装压坏", text(refund, R.id.tvExplain));
        assertEquals("¥168.00", text(refund, R.id.tvRefundMoneyActual));
        assertEquals(View.VISIBLE, refund.findViewById(R.id.layoutButton).getVisibility());
        assertTrue(text(refund, R.id.tvHint).endsWith("前未处理，系统将自动同意退款"));
        GridView pictures = (GridView) refund.findViewById(R.id.gvPic);
        assertEquals(2, pictures.getAdapter().getCount());
        // Tapping picture 1 shows a PhotoViewDialog fragment. The settle lets the fragment
        // transaction run before the fragment is looked up.
        pictures.performItemClick(null, 1, 1);
        AppTestSupport.settle(100);
        assertTrue(refund.getSupportFragmentManager().getFragments().get(0) instanceof PhotoViewDialog);
        assertTrue(dialog(refund).isShowing());

        // Order 108 item 7 has had its parcel sent back. The screen shows the courier, the number
        // and the two newest timeline lines, and offers the confirm-receipt action instead of the
        // agree and refuse buttons.
        OrderDetailRefundActivity returned = refund("108", "7");
        assertEquals("圆通速递", text(returned, R.id.tvExpress));
        assertEquals("YT7700002", text(returned, R.id.tvExpressNo));
        assertEquals("买家已退货，等待卖家确认收货", text(returned, R.id.tvProcessDescr1));
        assertEquals("卖家同意退货，等待买家退货", text(returned, R.id.tvProcessDescr2));
        assertEquals(View.VISIBLE, returned.findViewById(R.id.btnConfirmReceive).getVisibility());
        assertEquals(View.GONE, returned.findViewById(R.id.layoutButton).getVisibility());
    }

    /** 60, money only: agreeing refunds at once. */
    @Test
    public void agreesToRefundMoney() throws Exception {
        OrderDetailRefundActivity refund = refund("106", "7");
        // For a money-only request, agreeing needs no dialog, and the newest timeline line becomes
        // refund success.
        refund.findViewById(R.id.btnAgree).performClick();
        waitText(refund, R.id.tvProcessDescr1, "退款成功");
        // the detail reloads apart from the timeline: wait for it too
        AppTestSupport.waitFor(() -> refund.findViewById(R.id.layoutButton).getVisibility() == View.GONE);
    }

    /** 60, money and goods: the return address (prefilled, then edited) is saved before agreeing. */
    @Test
    public void agreesToReturnWithAddress() throws Exception {
        OrderDetailRefundActivity refund = refund("107", "8");
        // Agreeing to a money-and-goods request first opens the address dialog, prefilled with the
        // stored return address.
        refund.findViewById(R.id.btnAgree).performClick();
        Dialog address = dialog(refund);
        assertEquals("王小贝", text(address, R.id.etConsignee));
        assertEquals("浙江省杭州市西湖区文三路100号", text(address, R.id.etConsigneeAddress));
        // Only the mobile number is changed before saving.
        type(address, R.id.etLinkMobile, "13900000009");
        address.findViewById(R.id.button).performClick();
        waitText(refund, R.id.tvProcessDescr1, "卖家同意退货，等待买家退货");

        // Reads the stored return address straight from the API to check that the new mobile
        // number reached the server. The one-slot array lets the listener hand the response back
        // to the test.
        String[] saved = new String[1];
        ApiClient.getWithQuery(ApiEndpoint.Order_Refund_Commodity_Address.getUrl(), null,
                ApiEndpoint.Order_Refund_Commodity_Address.requestCode, new DefaultResponseListener() {
                    public void onResponse(String response, int requestCode) {
                        saved[0] = response;
                    }
                });
        AppTestSupport.waitFor(() -> saved[0] != null);
        // The response body is the assertion message, so a failure shows the whole body.
        assertTrue(saved[0], saved[0].contains("\"contact_phone\":\"13900000009\""));
    }

    /** 61: refusing with a reason. */
    @Test
    public void refusesRefund() throws Exception {
        OrderDetailRefundActivity refund = refund("106", "7");
        // Refusing opens a reason dialog, and the typed reason is appended to the timeline's
        // refusal line.
        refund.findViewById(R.id.btnRefuse).performClick();
        Dialog reason = dialog(refund);
        type(reason, R.id.editText, "已发货，无法退款");
        reason.findViewById(R.id.button).performClick();
        waitText(refund, R.id.tvProcessDescr1, "卖家拒绝退款：已发货，无法退款");
        // the detail reloads apart from the timeline: wait for it too
        AppTestSupport.waitFor(() -> refund.findViewById(R.id.layoutButton).getVisibility() == View.GONE);
    }

    /** 60 and 61, checks: empty reason; empty consignee, mobile, address. Nothing is sent. */
    @Test
    public void refusesEmptyInput() throws Exception {
        OrderDetailRefundActivity refund = refund("107", "8");
        // Pressing with an empty reason shows the reason hint. The dialog is then closed before
        // the address dialog is opened.
        refund.findViewById(R.id.btnRefuse).performClick();
        Dialog reason = dialog(refund);
        reason.findViewById(R.id.button).performClick();
        assertEquals(refund.getString(R.string.refuse_reason_hint), ShadowToast.getTextOfLatestToast());
        reason.dismiss();

        refund.findViewById(R.id.btnAgree).performClick();
        Dialog address = dialog(refund);
        int[] fields = {R.id.etConsignee, R.id.etLinkMobile, R.id.etConsigneeAddress};
        int[] hints = {R.string.consignee_hint, R.string.link_mobile_hint, R.string.consignee_address_hint};
        // Empties one field at a time while the others stay filled, so each press shows that
        // field's own hint. The old value is typed back before moving to the next field.
        for (int i = 0; i < fields.length; i++) {
            String kept = text(address, fields[i]);
            type(address, fields[i], "");
            address.findViewById(R.id.button).performClick();
            assertEquals(refund.getString(hints[i]), ShadowToast.getTextOfLatestToast());
            type(address, fields[i], kept);
        }
        // A freshly opened refund screen still shows the action buttons, so none of the presses
        // changed the refund.
        AppTestSupport.settle(300);
        assertEquals(View.VISIBLE, refund("107", "8").findViewById(R.id.layoutButton).getVisibility());
    }

    /** 62: confirming the returned goods completes the refund. */
    @Test
    public void confirmsReturnedGoods() throws Exception {
        OrderDetailRefundActivity refund = refund("108", "7");
        // Confirming receipt makes refund success the newest line, and the button is hidden once
        // the rest of the detail updates.
        refund.findViewById(R.id.btnConfirmReceive).performClick();
        waitText(refund, R.id.tvProcessDescr1, "退款成功");
        // the detail reloads apart from the timeline: wait for it too
        AppTestSupport.waitFor(() -> refund.findViewById(R.id.btnConfirmReceive).getVisibility() == View.GONE);
    }

    /** 63: rejecting the returned goods, with a reason, through the refuse dialog. */
    @Test
    public void rejectsReturnedGoods() throws Exception {
        OrderDetailRefundActivity refund = refund("108", "7");
        // Rejecting uses the same reason dialog as refusing. The reason appears in the rejection
        // line, and the reject button is hidden.
        refund.findViewById(R.id.btnRejectReceive).performClick();
        Dialog reason = dialog(refund);
        type(reason, R.id.editText, "商品已拆封使用");
        reason.findViewById(R.id.button).performClick();
        waitText(refund, R.id.tvProcessDescr1, "卖家拒绝收货：商品已拆封使用");
        assertEquals(View.GONE, refund.findViewById(R.id.btnRejectReceive).getVisibility());
    }

    /** 64: the whole timeline, newest first, opened from a handled refund. */
    @Test
    public void showsRefundTimeline() throws Exception {
        OrderDetailRefundActivity refund = refund("108", "7");
        // The more button must be shown before it is tapped. Tapping it opens the timeline screen.
        assertTrue(refund.findViewById(R.id.btnMore).isShown());
        refund.findViewById(R.id.btnMore).performClick();
        OrderDetailRefundProcessActivity process = AppTestSupport.next(refund);
        ListView steps = (ListView) process.findViewById(R.id.listView);
        // The list fills once the server answers. Its three steps, newest first, are read row by
        // row through the adapter.
        AppTestSupport.waitFor(() -> steps.getAdapter().getCount() == 3);
        String[] expected = {"买家已退货，等待卖家确认收货", "卖家同意退货，等待买家退货", "买家申请退货退款"};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], text(steps.getAdapter().getView(i, null, steps), R.id.tvData));
        }
    }
}
