/*
 * Drives the seller's money screens under Robolectric against a test server that is started and
 * logged into before each test, and checks what the screens show against values read straight from
 * that server through MoneySupport. Most tests build the overview with bill(), open a child screen
 * with open(), then compare texts, list rows and chart data with the server's replies. The server
 * gives amounts in fen; the test formats them with yuan() for comparison, and fen() turns shown
 * text back into fen. The shared field bill is set by bill() and used by open(), so bill() must
 * run first.
 */
package com.selberix.seller.money;

import static com.selberix.seller.money.MoneySupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selberix.seller.ApiEndpoint;
import com.selberix.seller.AppTestSupport;
import com.selberix.seller.R;
import com.selberix.seller.ui.TabHostActivity;
import com.selberix.seller.ui.activity.BillActivity;
import com.selberix.seller.ui.activity.BillDetailActivity;
import com.selberix.seller.ui.activity.BillEarningCountActivity;
import com.selberix.seller.ui.activity.BillMoneyDetailActivity;
import com.selberix.seller.ui.activity.OrderDetailActivity;
import com.selberix.seller.ui.widget.HeaderView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 66-71: the account overview, the income breakdown, the bill lists and the balance ledger. */
@RunWith(RobolectricTestRunner.class)
public class BillTest {

    /**
     * Set by bill() or directly by the tab test; open() clicks inside it, and its getString
     * supplies the expected resource texts.
     */
    private BillActivity bill;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh server and a logged-in seller, so the reads in call() and the
        // app's own requests see the same account.
        AppTestSupport.startServer();
        AppTestSupport.login();
    }

    private BillActivity bill() throws Exception {
        // setup() takes the activity through create, start and resume; the settle afterwards lets
        // its requests answer so the amounts are filled before any assertion.
        bill = Robolectric.buildActivity(BillActivity.class).setup().get();
        AppTestSupport.settle(500);
        return bill;
    }

    private <T extends Activity> T open(int id) throws Exception {
        // Clicks a tile inside bill and takes the activity it started; the cast to T is unchecked,
        // so a wrong target type fails where the result is assigned.
        bill.findViewById(id).performClick();
        T next = AppTestSupport.next(bill);
        AppTestSupport.settle(500);
        return next;
    }

    private static String title(Activity a) {
        // The centre view of the HeaderView holds the screen title that the detail screens set.
        return ((HeaderView) a.findViewById(R.id.headerView)).getView(HeaderView.VIEW_CENTER).getText().toString();
    }

    @Test
    public void job66_mineTabOpensTheOverviewWithTheServersAmounts() throws Exception {
        // The CURRENT_TAB extra chooses the mine tab, so the earning tile is on screen to be
        // clicked.
        TabHostActivity tab = Robolectric.buildActivity(TabHostActivity.class,
                new Intent().putExtra("CURRENT_TAB", R.id.ivMine)).setup().get();
        AppTestSupport.settle(500);
        tab.findViewById(R.id.tvEarning).performClick();
        bill = AppTestSupport.next(tab);
        AppTestSupport.settle(500);
        // Expected values are read from the same server after the screen loaded; each field is in
        // fen, and yuan() renders 12345 as "123.45".
        JSONObject m = money();
        assertEquals(yuan(m.getLongValue("balance")), text(bill, R.id.tvAccountBalance));
        assertEquals(yuan(m.getLongValue("allmoney")), text(bill, R.id.tvEarningCount));
        assertEquals(yuan(m.getLongValue("unconfirm_money")), text(bill, R.id.tvUnconfirm));
        assertEquals(yuan(m.getLongValue("uncheckin_money")), text(bill, R.id.tvUncheckinMoney));
        assertEquals(yuan(m.getLongValue("withdrawed_money")), text(bill, R.id.tvWithdrawCashed));
    }

    @Test
    public void job67_breakdownShowsTotalsLastWithdrawalAndSettledShareInThePie() throws Exception {
        bill();
        BillEarningCountActivity count = open(R.id.layoutEarningCount);
        JSONObject m = money();
        long settled = m.getLongValue("settled_money");
        // The unsettled total counts the balance plus money still being withdrawn: balance 3000
        // and withdrawing 500 give 3500, shown as "35.00元".
        long unsettled = m.getLongValue("balance") + m.getLongValue("withdrawing_money");
        assertEquals(yuan(m.getLongValue("allmoney")) + "元", text(count, R.id.tvEarningMonthCount));
        assertEquals(yuan(settled) + "元", text(count, R.id.tvWithdrawCashedCount));
        assertEquals(yuan(unsettled) + "元", text(count, R.id.tvUnwithdrawCashCount));
        // Page 1 with limit 1 and status 1 gives the latest such withdrawal; the seed data must
        // hold one, or getJSONObject(0) has nothing to read.
        JSONArray paid = call(false, ApiEndpoint.Money_Withdraw_History, "page", "1", "limit", "1", "status", "1")
                .getJSONObject("data").getJSONArray("list");
        assertEquals(yuan(paid.getJSONObject(0).getLongValue("money")) + "元", text(count, R.id.tvWithdrawCashedLast));

        PieChart pie = (PieChart) count.findViewById(R.id.pieChart);
        // The first label names the settled slice, so slice 0 is compared with the settled share.
        assertEquals("已结算", pie.getData().getXVals().get(0));
        List<Entry> slices = pie.getData().getDataSet().getYVals();
        float a = slices.get(0).getVal(), b = slices.get(1).getVal();
        // Both slices must be positive and their sum finite, so the ratio below is defined.
        assertTrue(a > 0 && b > 0 && !Float.isInfinite(a + b));
        // Only the proportion is compared, within 1e-4: settled 3000 against unsettled 1000
        // expects a/(a+b) = 0.75.
        assertEquals((double) settled / (settled + unsettled), a / (a + b), 1e-4);
    }

    /** The fen of an amount the screen shows in yuan ("1.50" or "1.50元"). */
    private static long fen(String yuan) {
        // Strips the yuan sign, parses and rounds after multiplying by 100, so "1.50元" gives 150,
        // and binary error such as 0.29 * 100 = 28.999… still yields 29.
        return Math.round(Double.parseDouble(yuan.replace("元", "")) * 100);
    }

    @Test
    public void job67_slicesSplitTheMoneyCreditedToTheAccount() throws Exception {
        bill();
        BillEarningCountActivity count = open(R.id.layoutEarningCount);
        long credited = 0;
        // Sums the money of every ledger entry with action 1, over up to 200 entries; the two
        // breakdown figures must add up to exactly this sum.
        for (Object l : call(false, ApiEndpoint.Money_Balance_History, "limit", "200").getJSONObject("data").getJSONArray("list")) {
            if (((JSONObject) l).getIntValue("action") == 1) credited += ((JSONObject) l).getLongValue("money");
        }
        assertEquals(credited, fen(text(count, R.id.tvWithdrawCashedCount)) + fen(text(count, R.id.tvUnwithdrawCashCount)));
    }

    @Test
    public void job68_unconfirmedIncomeListsTheOrdersAndARowOpensItsOrder() throws Exception {
        bill();
        BillDetailActivity detail = open(R.id.layoutUnconfirm);
        // Page 1 with limit 20 is read for the expected first row and total; the count check below
        // holds only while the total fits in that one page.
        JSONObject data = call(false, ApiEndpoint.Order_TobeConfirm, "page", "1", "limit", "20").getJSONObject("data");
        JSONObject first = data.getJSONArray("list").getJSONObject(0);
        assertEquals(bill.getString(R.string.bill_type_unconfirm), title(detail));
        // rows() leaves out the pull-to-refresh header and footer, so this counts data rows only.
        assertEquals(data.getIntValue("total"), rows(detail, R.id.listView).getCount());
        View row = row(detail, R.id.listView, 0);
        assertEquals(first.getString("out_no"), text(row, R.id.tvOrderNo));
        assertEquals(yuan(first.getLongValue("fee")), text(row, R.id.tvOrderMoney));
        // The year field shows only the first 10 characters of creat_time, the date part.
        assertEquals(first.getString("creat_time").substring(0, 10), text(row, R.id.tvDateYear));

        // the last page was shown: pulling up keeps the rows and says so
        detail.onPullUpToRefresh(null);
        AppTestSupport.settle(500);
        assertEquals(bill.getString(R.string.no_more_data), ShadowToast.getTextOfLatestToast());
        assertEquals(data.getIntValue("total"), rows(detail, R.id.listView).getCount());

        ListView lv = ((PullToRefreshListView) detail.findViewById(R.id.listView)).getRefreshableView();
        // ListView positions include header views, so the first data row sits at
        // getHeaderViewsCount().
        lv.performItemClick(null, lv.getHeaderViewsCount(), 0);
        Intent order = shadowOf(detail).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), order.getComponent().getClassName());
        // The order screen is told which order to open by its id in the orderId extra.
        assertEquals(first.getString("id"), order.getStringExtra("orderId"));
    }

    @Test
    public void job69_incomeToBeCreditedListsTheShippedUnsettledOrders() throws Exception {
        bill();
        BillDetailActivity detail = open(R.id.layoutWithdrawCashing);
        JSONObject data = call(false, ApiEndpoint.Order_TobeCheckin, "page", "1", "limit", "20").getJSONObject("data");
        assertEquals("待入账", title(detail));
        // The seed must hold at least one such order; otherwise the row check below would have
        // nothing to read.
        assertTrue(data.getIntValue("total") > 0);
        assertEquals(data.getIntValue("total"), rows(detail, R.id.listView).getCount());
        assertEquals(data.getJSONArray("list").getJSONObject(0).getString("out_no"),
                text(row(detail, R.id.listView, 0), R.id.tvOrderNo));
    }

    @Test
    public void job70_withdrawnAmountsPageOnByAddingRows() throws Exception {
        // Twenty 1-yuan withdrawals make the list longer than a first page of 20 rows.
        withdraw(20);
        bill();
        BillDetailActivity detail = open(R.id.layoutWithdrawCashed);
        // The server's first page with status 0 gives the expected total and the newest withdrawal
        // number.
        JSONObject data = call(false, ApiEndpoint.Money_Withdraw_History, "page", "1", "limit", "20", "status", "0").getJSONObject("data");
        assertEquals(bill.getString(R.string.bill_type_withdrawcashed), title(detail));
        assertEquals(20, rows(detail, R.id.listView).getCount());
        View row = row(detail, R.id.listView, 0);
        assertEquals(data.getJSONArray("list").getJSONObject(0).getString("withdraw_no"), text(row, R.id.tvOrderNo));
        // The newest row is one of the withdrawals just made, 100 fen, shown as "1.00".
        assertEquals("1.00", text(row, R.id.tvOrderMoney));

        // Pulling up appends the next page: the count must reach the total while row 0 stays the
        // same.
        detail.onPullUpToRefresh(null);
        AppTestSupport.settle(500);
        ListAdapter rows = rows(detail, R.id.listView);
        assertEquals(data.getIntValue("total"), rows.getCount());
        assertEquals(data.getJSONArray("list").getJSONObject(0).getString("withdraw_no"), text(row(detail, R.id.listView, 0), R.id.tvOrderNo));

        // a withdrawal is no order: its row opens nothing
        ListView lv = ((PullToRefreshListView) detail.findViewById(R.id.listView)).getRefreshableView();
        lv.performItemClick(null, lv.getHeaderViewsCount(), 0);
        // Null means the click started no activity.
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void job70_withdrawnTileAddsUpTheListItOpens() throws Exception {
        bill();
        String tile = text(bill, R.id.tvWithdrawCashed);
        BillDetailActivity detail = open(R.id.layoutWithdrawCashed);
        long sum = 0;
        // Every shown amount is turned back into fen before summing, so no rounding accumulates;
        // the sum, formatted again, must equal the tile's text.
        for (int i = 0; i < rows(detail, R.id.listView).getCount(); i++) sum += fen(text(row(detail, R.id.listView, i), R.id.tvOrderMoney));
        assertEquals(yuan(sum), tile);
    }

    @Test
    public void job71_ledgerShowsSignedAmountsAndPagesOn() throws Exception {
        // Twelve withdrawals push the ledger past its first page of 10 entries.
        withdraw(12);
        bill();
        BillMoneyDetailActivity ledger = open(R.id.rightView);
        JSONObject data = call(false, ApiEndpoint.Money_Balance_History, "page", "1", "limit", "10").getJSONObject("data");
        assertEquals(10, rows(ledger, R.id.listView).getCount());
        View row = row(ledger, R.id.listView, 0);
        // The newest entry is one of those withdrawals, shown by its type with a minus sign.
        assertEquals("提现", text(row, R.id.tvOrderNo));
        assertEquals("-1.00", text(row, R.id.tvOrderMoney));
        // Pulls up until every entry is loaded; each pull must add rows, so a pull that adds
        // nothing fails instead of looping forever.
        while (rows(ledger, R.id.listView).getCount() < data.getIntValue("total")) {
            int before = rows(ledger, R.id.listView).getCount();
            ledger.onPullUpToRefresh(null);
            AppTestSupport.settle(500);
            assertTrue(rows(ledger, R.id.listView).getCount() > before);
        }
        int total = data.getIntValue("total");
        assertEquals(total, rows(ledger, R.id.listView).getCount());
        // With limit 1 the page number equals an entry's position, so page total returns the
        // oldest entry.
        JSONObject oldest = call(false, ApiEndpoint.Money_Balance_History, "page", "" + total, "limit", "1")
                .getJSONObject("data").getJSONArray("list").getJSONObject(0);
        // The oldest entry is a credit (action 1), shown with its type_name and a plus sign.
        assertEquals(1, oldest.getIntValue("action"));
        row = row(ledger, R.id.listView, total - 1);
        assertEquals(oldest.getString("type_name"), text(row, R.id.tvOrderNo));
        assertEquals("+" + yuan(oldest.getLongValue("money")), text(row, R.id.tvOrderMoney));
    }
}
