/*
 * Drives the statistics screens under Robolectric and checks each shown figure against the test
 * server's own answer for the same query. setUp opens the summary from the Mine tab, and every
 * test reads that screen through summary and text(). The summary test compares each tile with the
 * server's money and store records and follows the unchecked-money row to the bill screen. The
 * chart test opens every tile's chart in turn, checks the seven-day view with assertChart, then
 * switches the filter to thirty days and checks the chart again with the same helper.
 */
package com.selberix.seller.store;

import static com.selberix.seller.AppTestSupport.next;
import static com.selberix.seller.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.selberix.seller.ApiEndpoint;
import com.selberix.seller.BaseApplication;
import com.selberix.seller.R;
import com.selberix.seller.ui.TabHostActivity;
import com.selberix.seller.ui.activity.BillDetailActivity;
import com.selberix.seller.ui.activity.StatisticsActivity;
import com.selberix.seller.ui.activity.StatisticsLineChartActivity;
import com.selberix.seller.ui.fragment.StoreFragment;
import com.selberix.seller.util.PriceCalculator;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Jobs 79 and 80: the statistics summary and its daily line charts, from the Mine tab. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    /**
     * Filled by setUp before each test, so every test and text() read the screen that the
     * Statistics click started.
     */
    private StatisticsActivity summary;

    @Before
    public void setUp() throws Exception {
        StoreTestSupport.start();
        TabHostActivity tab = StoreTestSupport.mine();
        tab.findViewById(R.id.tvStatistics).performClick();
        // The click has to come first: next(tab) yields the screen that the click started, and the
        // tests inspect it as a live activity.
        summary = next(tab);
    }

    private String text(int id) {
        // Converts to String so that assertEquals compares contents rather than CharSequence
        // objects.
        return ((TextView) summary.findViewById(id)).getText().toString();
    }

    @Test
    public void summaryShowsMoneyAndStoreCounts() throws Exception {
        JSONObject money = StoreTestSupport.get(ApiEndpoint.User_Money_Info).getJSONObject("data");
        JSONObject store = StoreTestSupport.store();
        // Store counts arrive asynchronously, so the visitor tile is the sign that loading has
        // finished; the other tiles are read after this without waiting again.
        waitFor(() -> text(R.id.tvVisitor).equals(store.getString("visitor_count")));

        // The server keeps money as raw fields, and they are compared through formatFenToYuan, so
        // the test follows the screen's formatting rather than hard-coding it.
        assertEquals(PriceCalculator.formatFenToYuan(money.getString("allmoney")), text(R.id.tvStoreEarningCount));
        assertEquals(PriceCalculator.formatFenToYuan(money.getString("self_allmoney")), text(R.id.tvEarningSelfCount));
        assertEquals(PriceCalculator.formatFenToYuan(money.getString("un_allmoney")), text(R.id.tvEarningProxyCount));
        assertEquals(PriceCalculator.formatFenToYuan(money.getString("uncheckin_money")), text(R.id.tvUncheckinMoney));
        assertEquals(store.getString("view_count"), text(R.id.tvPVCount));
        // Page views per visitor are rounded half up: 250 views over 100 visitors is 2.5, which is
        // expected as "3".
        assertEquals(String.valueOf(Math.round(store.getDoubleValue("view_count") / store.getDoubleValue("visitor_count"))), text(R.id.tvPVCountAVG));
        assertEquals(store.getString("order_count"), text(R.id.tvStoreOrderCount));
        assertEquals(store.getString("qrcode_count"), text(R.id.tvVisitorByQRCode));
        assertEquals(store.getString("confirm_order_count"), text(R.id.tvOrderFinishedCount));

        // The row must start BillDetailActivity with billtype 4; the default of 0 in getIntExtra
        // makes a missing extra fail the check.
        summary.findViewById(R.id.layoutUncheckinMoney).performClick();
        Intent bill = shadowOf(summary).getNextStartedActivity();
        assertEquals(BillDetailActivity.class.getName(), bill.getComponent().getClassName());
        assertEquals(4, bill.getIntExtra("billtype", 0));
    }

    /** The store dashboard with no user loaded, left within the two seconds it waits for one: nothing more happens. */
    @Test
    public void storeDashboardLeftWhileWaitingForTheUser() throws Exception {
        // With no user, the fragment goes into its wait for one as soon as it is attached.
        BaseApplication.getInstance().logout();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        StoreFragment store = new StoreFragment();
        // commitNow applies at once, so the fragment is attached and then removed before any
        // delayed work can run.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, store).commitNow();
        host.getSupportFragmentManager().beginTransaction().remove(store).commitNow();
        // Three seconds on the paused main looper carry the clock past the two-second wait and run
        // anything the fragment posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    /** The chart shows the server's days, ending yesterday, in order, with each day's value. */
    private static void assertChart(LineChart chart, Object[] row, int days) throws Exception {
        // The range is rebuilt the way the screen asks for it: it ends yesterday and starts days
        // before that, in the default time zone, so if yesterday is day 9, a 7-day view starts at
        // day 2.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        long yesterday = System.currentTimeMillis() - 86400000L;
        String start = format.format(new Date(yesterday - days * 86400000L)), end = format.format(new Date(yesterday));
        // Rows with no extra parameter query by dates only; the others add the pair from the
        // fourth and fifth columns, such as status=confirm.
        JSONArray data = (row[3] == null
                ? StoreTestSupport.get((ApiEndpoint) row[2], "start_date", start, "end_date", end)
                : StoreTestSupport.get((ApiEndpoint) row[2], "start_date", start, "end_date", end, (String) row[3], (String) row[4])).getJSONArray("data");
        List<Entry> entries = chart.getData().getDataSetByIndex(0).getYVals();
        // Both ends are included, so 7 days give 8 points and 30 days give 31.
        assertEquals(days + 1, data.size());
        assertEquals(data.size(), entries.size());
        for (int i = 0; i < data.size(); i++) {
            JSONObject day = data.getJSONObject(i);
            float value = day.getFloatValue((String) row[5]);
            // Code 3 is the average tile: each day's views are divided by that day's visitors and
            // rounded, so 7 views over 2 visitors plot as 4, and a day with no visitors plots as 0
            // rather than dividing by zero.
            if (3 == (int) row[1]) {
                value = day.getIntValue("visitor_count") == 0 ? 0 : Math.round(value / day.getFloatValue("visitor_count"));
            } else if ("self_order".equals(row[3])) {
                // Earnings rows are plotted at one hundredth of the server's count, so 1234 is
                // expected as 12.34.
                value = value / 100;
            }
            // Labels drop the leading "yyyy-" and keep MM-dd.
            assertEquals(day.getString("date").substring(5), chart.getData().getXVals().get(i));
            assertEquals(i, entries.get(i).getXIndex());
            // The date serves as the failure message, and the 0.001 tolerance absorbs float
            // rounding.
            assertEquals(day.getString("date"), value, entries.get(i).getVal(), 0.001f);
        }
    }

    @Test
    public void eachChartShowsSevenThenThirtyDays() throws Exception {
        /* tile, code, endpoint, extra parameter and value, field read */
        Object[][] charts = {
            {R.id.layoutVisitor, 1, ApiEndpoint.Statistics_Store_PV_ByDay, null, null, "visitor_count"},
            {R.id.layoutPVCount, 2, ApiEndpoint.Statistics_Store_PV_ByDay, null, null, "view_count"},
            {R.id.layoutPVCountAVG, 3, ApiEndpoint.Statistics_Store_PV_ByDay, null, null, "view_count"},
            {R.id.layoutVisitorByQRCode, 9, ApiEndpoint.Statistics_Store_PV_ByDay, null, null, "qrcode_count"},
            {R.id.layoutStoreOrderCount, 4, ApiEndpoint.Statistics_Order_ByDay, "status", "all", "count"},
            {R.id.layoutOrderFinishedCount, 8, ApiEndpoint.Statistics_Order_ByDay, "status", "confirm", "count"},
            {R.id.layoutEarningSelfCount, 6, ApiEndpoint.Statistics_Store_Earning_ByDay, "self_order", "1", "count"},
            {R.id.layoutEarningProxyCount, 7, ApiEndpoint.Statistics_Store_Earning_ByDay, "self_order", "0", "count"},
        };
        // Each pass opens a new chart screen from the same summary, which stays underneath.
        for (Object[] row : charts) {
            summary.findViewById((int) row[0]).performClick();
            StatisticsLineChartActivity chartScreen = next(summary);
            // The chart code sent in the intent must match the row's second column; the default of
            // 0 catches a missing extra.
            assertEquals(row[1], chartScreen.getIntent().getIntExtra(StatisticsLineChartActivity.INTENT_KEY_STATISTICS, 0));
            final LineChart chart = (LineChart) chartScreen.findViewById(R.id.chart);
            // Chart data arrives asynchronously, so this waits for it before reading.
            waitFor(() -> chart.getData() != null);
            assertChart(chart, row, 7);
            // The filter label is fetched from the header by the id the header uses, and it starts
            // on the seven-day text.
            TextView filter = chartScreen.getHeaderView().getView(1031);
            assertEquals(chartScreen.getString(R.string.day_filter_last_seven_day), filter.getText().toString());

            filter.performClick();
            // Idling commits the dialog fragment's transaction, so findFragmentByTag can find it
            // under the activity's class name.
            shadowOf(Looper.getMainLooper()).idle();
            DialogFragment dialog = (DialogFragment) chartScreen.getSupportFragmentManager().findFragmentByTag(StatisticsLineChartActivity.class.getName());
            dialog.getDialog().findViewById(R.id.tvLastThirtyDay).performClick();
            // This waits for 31 labels rather than for non-null data, because the old seven-day
            // data would already pass a null check.
            waitFor(() -> chart.getData().getXVals().size() == 31);
            assertChart(chart, row, 30);
            assertEquals(chartScreen.getString(R.string.day_filter_last_thirty_day), filter.getText().toString());
            // The list under the chart also shows one row per day of the range.
            assertEquals(31, ((ListView) chartScreen.findViewById(R.id.listView)).getAdapter().getCount());
        }
    }
}
