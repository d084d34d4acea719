/*
 * Drives the older commodity detail screen, the add-with-my-price screen and the edit-price screen
 * under Robolectric, against the shop server started in setUp with a seller logged in. Each test
 * opens a screen through open(), which blocks until a chosen field shows text, so the server's
 * answer is bound before anything is asserted. price() then types into the single-price field, and
 * the profit and range message are checked at once with no settle. The expected strings, toasts
 * and intents all come from the server's fixed catalogue (itemId 6, unItemId 201 and others), so
 * changing that data means changing these expectations.
 */
package com.selberix.seller.discover;

import static com.selberix.seller.AppTestSupport.login;
import static com.selberix.seller.AppTestSupport.settle;
import static com.selberix.seller.AppTestSupport.startServer;
import static com.selberix.seller.AppTestSupport.waitFor;
import static com.selberix.seller.discover.DiscoverSupport.dialog;
import static com.selberix.seller.discover.DiscoverSupport.text;
import static com.selberix.seller.discover.DiscoverSupport.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.selberix.seller.ApiEndpoint;
import com.selberix.seller.BaseApplication;
import com.selberix.seller.R;
import com.selberix.seller.ui.activity.CommodityAddProxyActivity;
import com.selberix.seller.ui.activity.CommodityDetailActivity;
import com.selberix.seller.ui.activity.CommodityEditProxyActivity;
import com.selberix.seller.ui.dialog.CommodityDetailBuyDialog;
import com.selberix.seller.ui.dialog.CommodityDetailProxyedDialog;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 38-40: the older detail screen, adding a supplier's commodity with my price, editing that price. */
@RunWith(RobolectricTestRunner.class)
public class CommodityProxyTest {

    @Before
    public void setUp() throws Exception {
        // The server must be running before login(), and every test here needs a logged-in seller,
        // so both run in this order before each test.
        startServer();
        login();
    }

    /**
     * Builds the activity with the single string extra and runs it to resumed, then waits until
     * the given field has text. That field serves as the load marker, so it must stay empty until
     * the server's data is bound; a field filled from layout defaults would end the wait too
     * early.
     */
    static <T extends Activity> T open(Class<T> cls, String extra, String value, final int field) throws Exception {
        // setup() runs create, start and resume, so the screen's first request is already sent
        // when the wait begins.
        final T activity = Robolectric.buildActivity(cls, new Intent().putExtra(extra, value)).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(activity, field).length() > 0;
            }
        });
        // The returned activity may still have later requests in flight; callers settle or wait
        // again when they assert on fields other than the marker.
        return activity;
    }

    /**
     * Typing goes through setText, and the tests assert the new profit or the range toast right
     * after it, so the screen reacts within the text change itself.
     */
    static void price(Activity activity, String yuan) {
        ((EditText) activity.findViewById(R.id.etPriceNoAttr)).setText(yuan);
    }

    @Test
    public void job38_olderDetailPagesBuyAndAddToStore() throws Exception {
        // tvTax is the marker here: the detail counts as loaded once the tax text is filled.
        CommodityDetailActivity mask = open(CommodityDetailActivity.class, "itemId", "6", R.id.tvTax);
        // The extra settle lets the requests that follow the first answer land, such as the one
        // that fills the supplier line asserted below.
        settle(300);
        assertEquals("10件装 | 玻尿酸补水面膜", text(mask, R.id.tvCommodityName));
        // The profit 20.64 equals 129.00 × 0.16, the same figure the add screen shows for itemId 6
        // in job39.
        assertEquals("利润：¥20.64  奖励¥5.00", text(mask, R.id.tvCommodityProfit));
        assertEquals("运费：包邮", text(mask, R.id.tvCommodityFreight));
        assertEquals("广州保税区发货", text(mask, R.id.tvBondedWarehouse));
        assertEquals("¥15.35", text(mask, R.id.tvTax));
        assertEquals("供应商：海外直采中心", text(mask, R.id.tvCommoditySupplier)); // second page
        // The rule link is clicked through the decor view; the only check is that the hidden rule
        // layout becomes visible.
        mask.getWindow().getDecorView().findViewById(R.id.tvTaxRule).performClick();
        assertEquals(View.VISIBLE, mask.findViewById(R.id.layoutTaxRule).getVisibility());
        // Before adding, the label offers listing; after a successful add it changes, as checked
        // further down.
        assertEquals("上架", text(mask, R.id.tvAddCommodityLabel));

        mask.findViewById(R.id.layoutBuy).performClick();
        // dialog() waits for a fragment tagged with the dialog's class name, so the tap must show
        // it under exactly that tag.
        CommodityDetailBuyDialog buy = dialog(mask, CommodityDetailBuyDialog.class.getName());
        // The dialog's views sit in its own window, so they are found under the dialog's content
        // view, not the activity's.
        assertEquals("2", text(buy.getDialog().findViewById(android.R.id.content), R.id.tvBuyNum));
        buy.dismiss();

        // One tap both lists the item on the server and shows the listed dialog; the toast and the
        // changed label prove the server accepted it.
        mask.findViewById(R.id.layoutAddCommodity).performClick();
        CommodityDetailProxyedDialog proxyed = dialog(mask, CommodityDetailProxyedDialog.class.getName());
        assertEquals("上架成功", ShadowToast.getTextOfLatestToast());
        assertEquals("商品已上架", text(mask, R.id.tvAddCommodityLabel));
        proxyed.getDialog().findViewById(R.id.tvPreview).performClick();
        // The preview link opens a web screen: ACTION 1436, the plain product name without the
        // pack prefix, and a URL under the shop's item path.
        Intent preview = shadowOf(mask).getNextStartedActivity();
        assertEquals(1436, preview.getIntExtra("ACTION", 0));
        assertEquals("玻尿酸补水面膜", preview.getStringExtra("name"));
        assertTrue(preview.getStringExtra("URL").startsWith(ApiEndpoint.BASE_URL + "/wap/item/"));

        // The header icon opens the cart page with the current session token appended as the
        // usersession parameter.
        mask.findViewById(R.id.ivHeaderRight).performClick();
        assertEquals(ApiEndpoint.BASE_URL + "/wap/cart?usersession=" + BaseApplication.getInstance().getToken(),
                shadowOf(mask).getNextStartedActivity().getStringExtra("URL"));
    }

    @Test
    public void job39_addWithMyOwnPrice() throws Exception {
        // On the add screen the recommended-price line is the load marker.
        CommodityAddProxyActivity add = open(CommodityAddProxyActivity.class, "itemId", "6", R.id.tvPriceRecommendNoAttr);
        assertEquals("玻尿酸补水面膜", text(add, R.id.tvCommodityName));
        // This range is what check_priceOutsideTheAllowedRange relies on: 200 lies above 193.50.
        assertEquals("建议售价：¥116.10～¥193.50", text(add, R.id.tvPriceRecommendNoAttr));
        // The price field is prefilled with 129.00, and 129.00 × 0.16 gives the 20.64 profit.
        assertEquals("129.00", text(add, R.id.etPriceNoAttr));
        assertEquals("¥20.64", text(add, R.id.tvProfitNoAttr));
        price(add, "140");
        assertEquals("¥22.40", text(add, R.id.tvProfitNoAttr)); // 1600 / 10000 of the price
        add.findViewById(R.id.btnOK).performClick();
        settle(500);
        assertEquals("上架成功", ShadowToast.getTextOfLatestToast());
        // After the add succeeds the screen finishes with RESULT_OK and hands back the itemId, so
        // the caller can tell which commodity was listed.
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertEquals("6", shadowOf(add).getResultIntent().getStringExtra("itemId"));

        // several attributes: one price per attribute
        CommodityAddProxyActivity cup = open(CommodityAddProxyActivity.class, "itemId", "5", R.id.tvCommodityName);
        // The attribute rows are added only after the server answers, so the test waits for
        // exactly two children before reading them.
        final ViewGroup attrs = (ViewGroup) cup.findViewById(R.id.layoutMulAttr);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return attrs.getChildCount() == 2;
            }
        });
        // Row 1 is the second attribute; each row carries its own value label and price field.
        assertEquals("蓝色 500ml", text(attrs.getChildAt(1), R.id.tvAttrValue));
        ((EditText) attrs.getChildAt(0).findViewById(R.id.etAttrPrice)).setText("70");
        ((EditText) attrs.getChildAt(1).findViewById(R.id.etAttrPrice)).setText("75");
        // Both attribute prices must be filled before OK; a success toast shows the server took
        // one price per attribute.
        cup.findViewById(R.id.btnOK).performClick();
        settle(500);
        assertEquals("上架成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void job40_editMyPrice() throws Exception {
        // The edit screen is keyed by the store listing id unItemId, not by the catalogue itemId.
        CommodityEditProxyActivity edit = open(CommodityEditProxyActivity.class, "unItemId", "201", R.id.tvPriceRecommendNoAttr);
        assertEquals("109.00", text(edit, R.id.etPriceNoAttr));
        // For unItemId 201 the profit 13.08 equals 109.00 × 0.12, a lower rate than the 0.16 of
        // itemId 6.
        assertEquals("¥13.08", text(edit, R.id.tvProfitNoAttr));
        price(edit, "100");
        edit.findViewById(R.id.btnOK).performClick();
        settle(500);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // A save that succeeds closes the screen.
        assertTrue(edit.isFinishing());

        // A new screen reads the price back from the server, so 100.00 there shows the save was
        // kept.
        CommodityEditProxyActivity again = open(CommodityEditProxyActivity.class, "unItemId", "201", R.id.tvPriceRecommendNoAttr);
        // waitText is used because the marker field can fill before the price field does.
        waitText(again, R.id.etPriceNoAttr, "100.00");
    }

    /** 39, 40: a commodity of the fixed-price rule (2) keeps its price: the price field is disabled. */
    @Test
    public void fixedPriceRuleDisablesThePriceField() throws Exception {
        // itemId 4 and unItemId 204 are the fixed-price commodities in the server data; both
        // screens must keep the price field disabled.
        assertFalse(open(CommodityAddProxyActivity.class, "itemId", "4", R.id.tvPriceRecommendNoAttr).findViewById(R.id.etPriceNoAttr).isEnabled());
        assertFalse(open(CommodityEditProxyActivity.class, "unItemId", "204", R.id.tvPriceRecommendNoAttr).findViewById(R.id.etPriceNoAttr).isEnabled());
    }

    @Test
    public void check_priceOutsideTheAllowedRange() throws Exception {
        CommodityAddProxyActivity add = open(CommodityAddProxyActivity.class, "itemId", "6", R.id.tvPriceRecommendNoAttr);
        // 200 is above the 193.50 upper bound, so the toast shows at once and the profit drops to
        // 0.00 rather than 200 × 0.16.
        price(add, "200");
        assertEquals("售价不在建议售价范围内", ShadowToast.getTextOfLatestToast());
        assertEquals("¥0.00", text(add, R.id.tvProfitNoAttr));
        // Clearing the toast record ensures the next assertion cannot pass on the toast left by
        // the add screen.
        ShadowToast.reset();
        CommodityEditProxyActivity edit = open(CommodityEditProxyActivity.class, "unItemId", "201", R.id.tvPriceRecommendNoAttr);
        // 80 lies outside the range of unItemId 201, so the edit screen gives the same toast and
        // zero profit.
        price(edit, "80");
        assertEquals("售价不在建议售价范围内", ShadowToast.getTextOfLatestToast());
        assertEquals("¥0.00", text(edit, R.id.tvProfitNoAttr));
    }

    @Test
    public void check_buyOnADetailTheServerRefused() throws Exception {
        // open() is not used because no field ever fills for an item the server refuses, so its
        // wait could not end.
        CommodityDetailActivity gone = Robolectric.buildActivity(CommodityDetailActivity.class, new Intent().putExtra("itemId", "99")).setup().get();
        settle(500);
        assertEquals("商品不存在", ShadowToast.getTextOfLatestToast());
        // The buy area stays clickable, but with no loaded detail the tap must not show the buy
        // dialog.
        gone.findViewById(R.id.layoutBuy).performClick();
        settle(100);
        // The short settle gives any dialog time to appear before its absence is checked.
        assertNull(gone.getSupportFragmentManager().findFragmentByTag(CommodityDetailBuyDialog.class.getName()));
    }
}
