/*
 * Drives the unpaid-orders page through its JavaScript bridge and pays three orders in turn,
 * reading each outcome from the progress dialog, toasts and the WebView's last loaded URL. Order
 * 121 goes through the PayTask stub, which answers unpaid until setNextResultStatus sets a
 * one-shot paid status. For order 122 the app's WeChat API object is wrapped in a recording proxy
 * before the pay call, and the paid answer is then fed back by building WXPayEntryActivity with a
 * response bundle. All steps share one page and bridge, so each check reads the state the step
 * before it left.
 */
package com.selberix.seller.web;

import static com.selberix.seller.AppTestSupport.settle;
import static com.selberix.seller.web.WebSupport.base;
import static com.selberix.seller.web.WebSupport.bridge;
import static com.selberix.seller.web.WebSupport.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.alipay.sdk.app.PayTask;
import com.selberix.seller.AppTestSupport;
import com.selberix.seller.BaseApplication;
import com.selberix.seller.R;
import com.selberix.seller.ui.BaseWebViewActivity.BaseJsInterface;
import com.selberix.seller.ui.SimpleWebViewActivity;
import com.selberix.seller.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 125: paying for an order from the Mine tab's unpaid-orders page (app_pay), by Alipay and by WeChat Pay. */
@RunWith(RobolectricTestRunner.class)
public class WebPayTest {

    @Before
    public void setUp() throws Exception {
        // Runs before the test, so the pay calls below have a server to ask for their order data.
        AppTestSupport.startServer();
    }

    @Test
    public void pageOrderIsPaidByAlipayOrWeChatOrTheServerRefuses() throws Exception {
        SimpleWebViewActivity page = WebSupport.fromMine(R.id.layoutOrderStateNonpayment);
        WebView w = web(page);
        String orders = base() + "/wap/order?type=tobe_pay";
        // Sets the unpaid-orders list as the starting page; later URL checks compare with it to
        // tell whether the page moved.
        assertEquals(orders, shadowOf(w).getLastLoadedUrl());
        BaseJsInterface js = (BaseJsInterface) bridge(page);

        // order 121 pays by Alipay; its stand-in answers unpaid and the page stays
        js.pay(121);
        // Read before settle, because the dialog is already showing when pay returns.
        assertEquals("正在启动支付功能, 请稍后", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        settle(1500);
        assertEquals("支付宝支付失败", ShadowToast.getTextOfLatestToast());
        assertEquals(orders, shadowOf(w).getLastLoadedUrl());
        // paid: the page goes to the order's return page
        PayTask.setNextResultStatus("9000");
        js.pay(121);
        settle(1500);
        assertEquals("支付宝支付成功", ShadowToast.getTextOfLatestToast());
        // Only the prefix is checked, since the test does not know the out_no value.
        assertTrue(shadowOf(w).getLastLoadedUrl().startsWith(base() + "/wap/pay_return?out_no="));

        // order 122 pays by WeChat: the served SDK gets the server's pay request and, with no WeChat here, refuses it
        final IWXAPI wx = BaseApplication.getInstance().getWxApi();
        // Slot 0 receives the request passed to sendReq, and slot 1 receives what sendReq
        // returned.
        final Object[] sent = new Object[2];
        Field field = BaseApplication.class.getDeclaredField("wxApi");
        field.setAccessible(true);
        // Swaps the private wxApi field by reflection, so the pay call below reaches the proxy
        // instead of the original object.
        field.set(BaseApplication.getInstance(), Proxy.newProxyInstance(IWXAPI.class.getClassLoader(),
                new Class<?>[]{IWXAPI.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        // Forwarding first keeps the real SDK's answer, which the proxy records
                        // rather than replaces.
                        Object result = method.invoke(wx, args);
                        if ("sendReq".equals(method.getName())) {
                            sent[0] = args[0];
                            sent[1] = result;
                        }
                        return result;
                    }
                }));
        js.pay(122);
        settle(1500);
        PayReq req = (PayReq) sent[0];
        // checkArgs is true only when the request carries every field the SDK requires.
        assertTrue(req.checkArgs());
        assertEquals("Sign=WXPay", req.packageValue);
        assertTrue(req.extData.startsWith(base() + "/wap/pay_return?out_no="));
        assertFalse((Boolean) sent[1]);
        // WeChat hands the paid answer to WXPayEntryActivity: the page goes to the return page
        PayResp paid = new PayResp();
        // The return URL travels in extData, and the final check expects exactly this URL to be
        // loaded.
        paid.extData = req.extData;
        Bundle extras = new Bundle();
        paid.toBundle(extras);
        // The same value feeds both the version extra and the checksum call below.
        int sdk = 0x27000D00;
        // setup() takes the activity through create, start and resume, so it has handled the
        // response before the next line reads the WebView.
        Robolectric.buildActivity(WXPayEntryActivity.class, new Intent().putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_sdkVersion", sdk)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a(null, sdk, "com.tencent.mm"))
                .putExtra("_wxapi_command_type", 5)).setup();
        assertEquals(req.extData, shadowOf(w).getLastLoadedUrl());

        // an order that is not the buyer's: the server's message
        js.pay(101);
        settle(1500);
        assertEquals("订单信息获取失败", ShadowToast.getTextOfLatestToast());
    }
}
