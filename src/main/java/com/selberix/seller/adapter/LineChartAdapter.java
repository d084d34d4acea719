/*
 * Lists the points of a statistics line chart as rows of title and value. The chartType fixed at
 * construction decides the value format: three StatisticsLineChartActivity chart constants use
 * PriceCalculator.formatTwoDecimals, and any other type shows a truncated whole number.
 */
package com.selberix.seller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selberix.seller.R;
import com.selberix.seller.model.ItemSummary;
import com.selberix.seller.ui.activity.StatisticsLineChartActivity;
import com.selberix.seller.util.PriceCalculator;

import java.util.ArrayList;
import java.util.List;

public final class LineChartAdapter extends BaseAdapter {

    /**
     * Read directly by getCount and getView; callers fill it and notify the adapter.
     */
    public List<ItemSummary> items = new ArrayList<ItemSummary>();

    private Context context;

    private int chartType;

    public LineChartAdapter(Context context, int chartType) {
        this.context = context;
        this.chartType = chartType;
    }

    private ItemSummary getPointAt(int position) {
        return items.get(position);
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return getPointAt(position);
    }

    @Override
    public final long getItemId(int position) {
        // Every row reports id 0, so ids carry no meaning; hasStableIds keeps its BaseAdapter
        // default of false.
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflating with a null parent means the layout root's params are not applied; the
            // list gives the row default params.
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_linechart_list_item, null);
        }
        final TextView tvDate = (TextView) ViewUtils.findCachedView(convertView, R.id.tvDate);
        final TextView tvData = (TextView) ViewUtils.findCachedView(convertView, R.id.tvData);
        ItemSummary point = getPointAt(position);
        tvDate.setText(point.title);
        // chart types 5, 6 and 7 show decimal values, the others whole numbers
        if (StatisticsLineChartActivity.STATISTICS_MONEY_SELF == chartType
                || StatisticsLineChartActivity.STATISTICS_MONEY_PROXY == chartType
                || StatisticsLineChartActivity.STATISTICS_ORDER_MONEY_AVG == chartType) {
            tvData.setText(PriceCalculator.formatTwoDecimals(point.rate));
        } else {
            // If rate holds a fraction, the cast truncates toward zero, e.g. 12.9 shows as 12 and
            // -1.5 as -1.
            tvData.setText(String.valueOf((int) point.rate));
        }
        return convertView;
    }

}
