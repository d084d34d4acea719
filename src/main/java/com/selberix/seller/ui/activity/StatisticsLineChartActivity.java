/*
 * Draws a per-day line chart and a matching list for the one statistic chosen by the intent's
 * statistics code. onCreate reads the code in setTitle, sets up the chart and adapter, and calls
 * requestDispatch, which picks the endpoint and query parameters for that code. onResponse turns
 * each day's JSON into ItemSummary rows and passes them to bindData, which fills the chart and the
 * list. The header's right button opens a day-filter dialog; its result comes back through
 * EventBus to onEvent, which changes dayFilter and requests again. The average-order-amount
 * statistic takes two requests, with the sale-money response stored in tempOrderMoneyCount before
 * the order request is sent.
 */
package com.selberix.seller.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ValueFormatter;
import com.selberix.seller.ApiEndpoint;
import com.selberix.seller.R;
import com.selberix.seller.adapter.LineChartAdapter;
import com.selberix.seller.model.EventMessage;
import com.selberix.seller.model.ItemSummary;
import com.selberix.seller.ui.BaseFragmentActivity;
import com.selberix.seller.ui.dialog.DayFilterDialog;
import com.selberix.seller.ui.widget.HeaderView;
import com.selberix.seller.util.ApiClient;
import com.selberix.seller.util.DatePattern;
import com.selberix.seller.util.DateUtils;
import com.selberix.seller.util.PriceCalculator;
import com.selberix.seller.util.ResponseCallback;
import com.selberix.seller.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

public class StatisticsLineChartActivity extends BaseFragmentActivity implements ResponseCallback {
    /**
     * Intent extra key under which callers pass one of the STATISTICS_ codes below.
     */
    public static final String INTENT_KEY_STATISTICS = "STATISTICS";

    /**
     * These codes drive the switches in requestDispatch and setTitle, the branches in onResponse
     * and the value formatter in bindData, so a new code needs a case in each of them.
     */
    public static final int STATISTICS_MONEY_THIRTY = 6070;//30天收入
    public static final int STATISTICS_MONEY_SELF = 6;//店主收益
    public static final int STATISTICS_MONEY_PROXY = 7;//代理收益
    public static final int STATISTICS_ORDER = 4;//每日单量
    public static final int STATISTICS_ORDER_FINISHED_COUNT = 8;//每日成交单量
    @Deprecated
    public static final int STATISTICS_ORDER_MONEY_AVG = 5;//每单平均价格
    public static final int STATISTICS_PV = 2;//店铺浏览量
    public static final int STATISTICS_VISITOR = 1;//店铺访客数
    public static final int STATISTICS_VISITOR_BY_QRCODE = 9;//扫码进店人数
    public static final int STATISTICS_PV_AVG = 3;//店铺浏览量均值

    /**
     * Stays -1 until setTitle reads the intent; -1, or any unknown code, falls to the default case
     * of requestDispatch and only shows a toast.
     */
    int statistics = -1;

    private LineChart lineChart;
    private TextView tvNotice;
    private LineChartAdapter lineChartAdapter;

    /**
     * Maps a date string to that day's sale-money total as a Double; it is filled by the
     * sale-money response and read by the order response for the average-amount statistic.
     */
    private Map tempOrderMoneyCount;

    /**
     * Fills the chart and the list from one set of rows. The rows come from onResponse in reverse
     * of the JSON order, and this loop walks them from the end, so the chart runs in JSON order
     * while the list keeps the reversed order. For example, JSON days A, B, C become rows C, B, A,
     * chart points A, B, C at x index 0, 1, 2, and list rows C, B, A.
     */
    private void bindData(List<ItemSummary> items) {
        ArrayList<Entry> lineValues = new ArrayList<>();
        ArrayList<String> xValues = new ArrayList<>();
        int maxValue = 0;
        int entryIndex = 0;
        for (int i = items.size() - 1; i >= 0; i--) {
            ItemSummary item = items.get(i);
            Entry entry = new Entry(item.rate, entryIndex++);
            lineValues.add(entry);

            String xValue = item.title;//日期
            // Each row's title is a date in the YYYY_MM_DD pattern; it is shortened to MM_DD for
            // the x-axis label, and the row itself keeps the full date.
            xValues.add(DateUtils.convertDateFormat(xValue, DatePattern.YYYY_MM_DD, DatePattern.MM_DD));

            // The axis top is the ceiling of the largest rate, so rates 2.3 and 3.7 give 4.
            if (item.rate > maxValue)
                maxValue = (int) Math.ceil(item.rate);
        }

        // 填充线，并设置其属性
        LineDataSet lineDataSet = new LineDataSet(lineValues, "");
        lineDataSet.setLineWidth(1.5f);
        lineDataSet.setCircleSize(4f);
        lineDataSet.setColor(Color.WHITE);
        lineDataSet.setColor(getResources().getColor(R.color.c_bg_linechart_line));// 有数据的线的颜色
        lineDataSet.setCircleColor(getResources().getColor(R.color.c_bg_linechart_line));// 小圆点颜色
        lineDataSet.setCircleColorHole(getResources().getColor(R.color.c_header_background));// 圆点内孔颜色
        lineDataSet.setHighLightColor(getResources().getColor(R.color.c_bg_linechart_line));// 选中某个点的引导线
        lineDataSet.setValueTextColor(getResources().getColor(R.color.c_bg_linechart_line));// 数字颜色
        lineDataSet.setValueTextSize(8);// 文字大小
        // The formatter reads the statistics field whenever a value is drawn; the money codes show
        // two decimals and every other code shows a rounded whole number.
        lineDataSet.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float v) {
                if (StatisticsLineChartActivity.STATISTICS_MONEY_SELF == statistics
                        || StatisticsLineChartActivity.STATISTICS_MONEY_PROXY == statistics
                        || StatisticsLineChartActivity.STATISTICS_ORDER_MONEY_AVG == statistics) {
                    return PriceCalculator.formatTwoDecimals(v);
                }

                return String.valueOf(Math.round(v));
            }
        });

        //最大值，至少为5
        maxValue = maxValue < 5 ? 5 : maxValue;
        lineChart.getAxisLeft().setAxisMaxValue(maxValue);

        // 既是x轴的值，也是y轴的值
        LineData lineData = new LineData(xValues, lineDataSet);
        lineChart.setData(lineData);
        lineChart.animateX(1000);// 立即执行的动画,x轴

        // 绑定listView的数据源
        lineChartAdapter.items.clear();
        lineChartAdapter.items.addAll(items);
        lineChartAdapter.notifyDataSetChanged();
    }

    /**
     * Starts at 7 to match the last-seven-days text that onCreate puts on the header's right
     * button.
     */
    private int dayFilter = 7;
    /**
     * The range always ends yesterday. With dayFilter 7 the start is 7 days before yesterday, and
     * with 30 it is 30 days before; any other value leaves out start_date and sends only end_date.
     */
    private Map getDateParams() {
        Date yesterday = DateUtils.addDays(DateUtils.now(), -1);
        Map params = new HashMap();
        params.put("end_date", DateUtils.formatDate(yesterday));
        if (7 == dayFilter) {
            params.put("start_date", DateUtils.formatDateAs(DateUtils.addDays(yesterday, -7), DatePattern.YYYY_MM_DD));
        }else if (30 == dayFilter) {
            params.put("start_date", DateUtils.formatDateAs(DateUtils.addDays(yesterday, -30), DatePattern.YYYY_MM_DD));
        }

        return params;
    }

    private void initChart() {
        lineChart.setDescription("");
        lineChart.setNoDataText("\u6682\u65e0\u6570\u636e");
        lineChart.setNoDataTextDescription("");
        lineChart.setDrawGridBackground(false);
        // enable touch gestures
        lineChart.setTouchEnabled(true);
        // enable scaling and dragging
        lineChart.setDragEnabled(true);
        lineChart.setScaleEnabled(true);
        // if disabled, scaling can be done on x- and y-axis separately
        lineChart.setPinchZoom(true);
        // set an alternative background color
        lineChart.setBackgroundColor(getResources().getColor(R.color.c_header_background));//设置表的背景颜色

        // hide the legend
        Legend l = lineChart.getLegend();
        l.setEnabled(false);

        XAxis xAxis = lineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setAxisLineColor(Color.WHITE);//坐标轴颜色
        xAxis.setTextColor(Color.WHITE);// 底部刻度颜色
        xAxis.setGridColor(Color.WHITE);
        xAxis.setDrawGridLines(false);// 画竖线否
        xAxis.setDrawAxisLine(true);
        // Keeps the first and last x labels from being cut off at the chart edges.
        xAxis.setAvoidFirstLastClipping(true);

        // 右边的刻度线不显示
        lineChart.getAxisRight().setEnabled(false);

        YAxis yAxisLeft = lineChart.getAxisLeft();
        yAxisLeft.setAxisLineColor(Color.WHITE);
        yAxisLeft.setTextColor(Color.WHITE);
        yAxisLeft.setGridColor(Color.WHITE);// 横线颜色
        // The left axis always shows whole numbers, even for the money codes whose point labels
        // show two decimals.
        yAxisLeft.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float v) {
                return String.valueOf(Math.round(v));
            }
        });
    }

    /**
     * The arrow icon is swapped while the dialog is open; onEvent sets it back once a filter
     * result arrives.
     */
    private void onRightViewClick() {
        DayFilterDialog dialog = new DayFilterDialog();
        dialog.show(getSupportFragmentManager(), getClass().getName());
        getHeaderView().setDrawable(HeaderView.VIEW_RIGHT, R.drawable.ic_triangle_down_to_up_rotate);
    }

    /**
     * Each code sends one request, and its response is routed by request code in onResponse; the
     * average-amount code starts a two-step chain.
     */
    private void requestDispatch() {
        switch (statistics) {
            case STATISTICS_ORDER:
                requestOrder();
                break;
            // This first request fetches sale money per day; its response then sends the order
            // request that completes the average.
            case STATISTICS_ORDER_MONEY_AVG:
                requestOrderMoneyAVG();
                break;
            case STATISTICS_VISITOR:
            case STATISTICS_PV:
            case STATISTICS_PV_AVG:
            case STATISTICS_VISITOR_BY_QRCODE:
                requestStoreStatistics();
                break;
            case STATISTICS_MONEY_SELF:
                requestMoneySelf();
                break;
            case STATISTICS_MONEY_PROXY:
                requestMoneyProxy();
                break;
            case STATISTICS_ORDER_FINISHED_COUNT:
                requestOrderFinished();
                break;
            case STATISTICS_MONEY_THIRTY:
                requestMoneyThirty();
                break;
            default:
                toast(getString(R.string.coming_soon));
                break;
        }
    }

    /**
     * Both earning codes use the same endpoint and differ only in self_order: 0 here and 1 for
     * self earnings.
     */
    private void requestMoneyProxy() {
        Map params = getDateParams();
        params.put("self_order", "0");

        ApiClient.getWithQuery(ApiEndpoint.Statistics_Store_Earning_ByDay.getUrl(), params, ApiEndpoint.Statistics_Store_Earning_ByDay.requestCode, this);
    }

    private void requestMoneySelf() {
        Map params = getDateParams();
        params.put("self_order", "1");

        ApiClient.getWithQuery(ApiEndpoint.Statistics_Store_Earning_ByDay.getUrl(), params, ApiEndpoint.Statistics_Store_Earning_ByDay.requestCode, this);
    }

    /**
     * The range is fixed to the 30 days ending yesterday, ignoring dayFilter, so the day-filter
     * button is hidden for this code.
     */
    private void requestMoneyThirty() {
        getHeaderView().getView(HeaderView.VIEW_RIGHT).setVisibility(View.GONE);
        Date yesterday = DateUtils.addDays(DateUtils.now(), -1);
        String endDate = DateUtils.formatDate(yesterday);
        String startDate = DateUtils.formatDateAs(DateUtils.addDays(yesterday, -30), DatePattern.YYYY_MM_DD);

        Map params = new HashMap();
        params.put("start_date", startDate);
        params.put("end_date", endDate);
        params.put("self_order", "-1");

        ApiClient.getWithQuery(ApiEndpoint.Statistics_Store_Earning_ByDay.getUrl(), params, ApiEndpoint.Statistics_Store_Earning_ByDay.requestCode, this);
    }

    /**
     * The order endpoint takes status all here and status confirm in requestOrderFinished; both
     * responses share the same branch in onResponse.
     */
    private void requestOrder() {
        Map params = getDateParams();
        params.put("status", "all");

        ApiClient.getWithQuery(ApiEndpoint.Statistics_Order_ByDay.getUrl(), params, ApiEndpoint.Statistics_Order_ByDay.requestCode, this);
    }

    private void requestOrderFinished() {
        Map params = getDateParams();
        params.put("status", "confirm");

        ApiClient.getWithQuery(ApiEndpoint.Statistics_Order_ByDay.getUrl(), params, ApiEndpoint.Statistics_Order_ByDay.requestCode, this);
    }

    private void requestOrderMoneyAVG() {
        Map params = getDateParams();

        ApiClient.getWithQuery(ApiEndpoint.Statistics_Store_Sale_Money_ByDay.getUrl(), params, ApiEndpoint.Statistics_Store_Sale_Money_ByDay.requestCode, this);
    }

    /**
     * One endpoint serves the visitor, page-view, average-view and QR-code codes; onResponse picks
     * which field to chart from the statistics code.
     */
    private void requestStoreStatistics() {
        Map params = getDateParams();

        ApiClient.getWithQuery(ApiEndpoint.Statistics_Store_PV_ByDay.getUrl(), params, ApiEndpoint.Statistics_Store_PV_ByDay.requestCode, this);
    }

    private void setTitle() {
        TextView tvTitleValueLabel = (TextView) findViewById(R.id.tvTitleValueLabel);

        // statistics is assigned here, so this must run before the adapter is built and before
        // requestDispatch.
        statistics = getIntent().getIntExtra(INTENT_KEY_STATISTICS, -1);
        String title = null;
        String notice = null;
        switch (statistics) {
            case STATISTICS_VISITOR:
                title = getString(R.string.store_visitor_count);
                notice = getString(R.string.store_visitor_count_notice);
                break;
            case STATISTICS_PV:
                title = getString(R.string.store_pv_count);
                notice = getString(R.string.store_pv_count_notice);
                break;
            case STATISTICS_PV_AVG:
                title = getString(R.string.store_pv_count_avg);
                notice = getString(R.string.store_pv_count_avg_notice);
                break;
            case STATISTICS_VISITOR_BY_QRCODE:
                title = getString(R.string.store_visitor_count_by_qrocde);
                notice = getString(R.string.store_visitor_count_by_qrocde_notice);
                break;
            case STATISTICS_ORDER:
                title = getString(R.string.store_order_count);
                notice = getString(R.string.store_order_count_notice);
                break;
            case STATISTICS_MONEY_SELF:
                title = getString(R.string.store_earning_self_count);
                notice = getString(R.string.store_earning_self_count_notice);
                break;
            case STATISTICS_MONEY_PROXY:
                title = getString(R.string.store_earning_proxy_count);
                notice = getString(R.string.store_earning_proxy_count_notice);
                break;
            // This code sets no notice, so the notice line shows only the asterisk after
            // nullToEmpty.
            case STATISTICS_ORDER_MONEY_AVG:
                title = getString(R.string.store_commodity_sale_money_avg);
                break;
            case STATISTICS_ORDER_FINISHED_COUNT:
                title = getString(R.string.store_order_finished_count);
                notice = getString(R.string.store_order_finished_count_notice);
                break;
            case STATISTICS_MONEY_THIRTY:
                title = "\u5e97\u94fa30\u5929\u6536\u5165";
                notice = "\u7edf\u8ba1\u5468\u671f\u5185\u5e97\u94fa30\u5929\u6536\u5165";
                break;
        }

        tvTitleValueLabel.setText(title);
        getHeaderView().setCenterText(title);
        tvNotice.setText("*" + StringUtils.nullToEmpty(notice));
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.rightView:
                onRightViewClick();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics_visitor);

        // Registering this activity as the header's click listener is what routes rightView taps
        // to onClick.
        getHeaderView().addBackIcon()
                        .setText(HeaderView.VIEW_RIGHT, getString(R.string.day_filter_last_seven_day))
                        .setDrawable(HeaderView.VIEW_RIGHT, R.mipmap.ic_triangle_down)
                        .setOnClickListener(this);
        tvNotice = (TextView) findView(R.id.tvNotice);
        lineChart = (LineChart) findViewById(R.id.chart);
        ListView listView = (ListView) findViewById(R.id.listView);

        // setTitle writes to tvNotice, so tvNotice must be found first; it also sets statistics,
        // which the adapter is given next.
        setTitle();
        initChart();

        listView.setAdapter(lineChartAdapter = new LineChartAdapter(context, statistics));

        // Requests start only after the chart and adapter exist, because bindData writes to both.
        requestDispatch();
    }

    @Override
    public void onErrorResponse(VolleyError error, int tag) {

    }

    // 日期筛选结果
    public void onEvent(EventMessage message) {
        if (14001 == message.what) {
            dayFilter  = (int) message.args[0];
            String title = null;
            switch (dayFilter) {
                case 7:
                    title = getString(R.string.day_filter_last_seven_day);
                    break;
                case 30:
                    title = getString(R.string.day_filter_last_thirty_day);
                    break;
            }

            if (!StringUtils.isEmpty(title)) {
                getHeaderView().setText(HeaderView.VIEW_RIGHT, title);
                requestDispatch();
            }

            getHeaderView().setDrawable(HeaderView.VIEW_RIGHT, R.mipmap.ic_triangle_down);
        }
    }

    @Override
    public void onResponse(String response, int tag) {
        if (ApiEndpoint.Statistics_Store_PV_ByDay.requestCode == tag) {
            JSONObject jsonObject = JSON.parseObject(response);
            int errorCode = jsonObject.getIntValue("error");
            if (errorCode == 0) {
                List<ItemSummary> items = new ArrayList<>();

                JSONArray jsonArray = jsonObject.getJSONArray("data");
                // Rows are built from the last JSON element to the first, and quantity keeps each
                // row's index in the JSON array.
                for (int i=jsonArray.size()-1; i>=0; i--) {
                    jsonObject = jsonArray.getJSONObject(i);

                    ItemSummary item = new ItemSummary();
                    item.quantity = i;
                    item.title = jsonObject.getString("date");
                    //访客数
                    if (STATISTICS_VISITOR == statistics)
                        item.rate = jsonObject.getFloatValue("visitor_count");
                    //店铺浏览量
                    else if (STATISTICS_PV == statistics)
                        item.rate = jsonObject.getFloatValue("view_count");
                        //店铺浏览量均值
                    else if (STATISTICS_PV_AVG == statistics) {
                        // The average is views divided by visitors at scale 0, then cut to an int,
                        // so 25 views from 4 visitors gives a whole number.
                        Double pvAvg = PriceCalculator.divide(jsonObject.getDoubleValue("view_count"), jsonObject.getDoubleValue("visitor_count"), 0);
                        item.rate = pvAvg.intValue();
                    }
                    //扫码进店人数
                    else if (STATISTICS_VISITOR_BY_QRCODE == statistics)
                        item.rate = jsonObject.getFloatValue("qrcode_count");

                    items.add(item);
                }

                bindData(items);
            }else{
                toast(jsonObject.getString("msg"));
            }
        }else if (ApiEndpoint.Statistics_Order_ByDay.requestCode == tag) {//店铺订单
            JSONObject jsonObject = JSON.parseObject(response);
            int errorCode = jsonObject.getIntValue("error");
            if (errorCode == 0) {
                List<ItemSummary> items = new ArrayList<>();

                JSONArray jsonArray = jsonObject.getJSONArray("data");
                // One loop serves three codes: daily count and finished count both read count,
                // while the average-amount code divides the stored sale money by count.
                for (int i=jsonArray.size()-1; i>=0; i--) {
                    jsonObject = jsonArray.getJSONObject(i);

                    ItemSummary item;

                    //每日单量
                    if (STATISTICS_ORDER == statistics) {
                        item = new ItemSummary();
                        item.quantity = i;
                        item.title = jsonObject.getString("date");
                        item.rate = jsonObject.getFloatValue("count");
                        items.add(item);
                    }else if (STATISTICS_ORDER_MONEY_AVG == statistics) {
                        item = new ItemSummary();
                        item.quantity = i;
                        item.title = jsonObject.getString("date");
                        // Every order date must be a key in tempOrderMoneyCount, which is filled
                        // just before this request by the sale-money response. The per-order
                        // amount is found with divide at scale 2 and then passed through
                        // formatFenToYuan, so 1500 over 3 orders gives 500 fen, which is 5 yuan.
                        double moneySaleCount = ((Double) tempOrderMoneyCount.get(item.title)).doubleValue();
                        item.rate = Float.parseFloat(PriceCalculator.formatFenToYuan(String.valueOf(PriceCalculator.divide(moneySaleCount, jsonObject.getDoubleValue("count"), 2))));
                        items.add(item);
                    }

                    // A separate if rather than else if: for the finished-count code the two
                    // checks above fail, so only this block adds a row.
                    if (STATISTICS_ORDER_FINISHED_COUNT == statistics) {
                        item = new ItemSummary();
                        item.quantity = i;
                        item.title = jsonObject.getString("date");
                        item.rate = jsonObject.getFloatValue("count");
                        items.add(item);
                    }
                }

                bindData(items);
            }else{
                toast(jsonObject.getString("msg"));
            }
        }else if (ApiEndpoint.Statistics_Store_Sale_Money_ByDay.requestCode == tag) {
            JSONObject jsonObject = JSON.parseObject(response);
            int errorCode = jsonObject.getIntValue("error");
            if (errorCode == 0) {
                // The map is rebuilt from scratch on each response, so dates from an earlier range
                // do not stay in it.
                if (STATISTICS_ORDER_MONEY_AVG == statistics) {
                    tempOrderMoneyCount = new HashMap();
                    JSONArray datas = jsonObject.getJSONArray("data");
                    for (int i=0; i<datas.size(); i++) {
                        JSONObject moneyObj = datas.getJSONObject(i);
                        tempOrderMoneyCount.put(moneyObj.getString("date"), moneyObj.getDoubleValue("count"));
                    }

                    //After Get Money Data, Get Order Info
                    requestOrderFinished();
                }
            }else{
                toast(jsonObject.getString("msg"));
            }
        }else if (ApiEndpoint.Statistics_Store_Earning_ByDay.requestCode == tag) {//Earning
        JSONObject jsonObject = JSON.parseObject(response);
        int errorCode = jsonObject.getIntValue("error");
        if (errorCode == 0) {
            // All three earning codes share one endpoint and one way of parsing; each day's count
            // is a fen amount turned into yuan before it becomes the rate.
            if (STATISTICS_MONEY_SELF == statistics || STATISTICS_MONEY_PROXY == statistics || STATISTICS_MONEY_THIRTY == statistics) {
                List<ItemSummary> items = new ArrayList<>();

                JSONArray jsonArray = jsonObject.getJSONArray("data");
                for (int i=jsonArray.size()-1; i>=0; i--) {
                    jsonObject = jsonArray.getJSONObject(i);

                    ItemSummary item = new ItemSummary();
                    item.quantity = i;
                    item.title = jsonObject.getString("date");
                    item.rate = Float.parseFloat(PriceCalculator.formatFenToYuan(jsonObject.getString("count")));
                    items.add(item);
                }

                bindData(items);
            }
        }else{
            toast(jsonObject.getString("msg"));
        }
    }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop means onEvent is only called while
        // the activity is started.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
