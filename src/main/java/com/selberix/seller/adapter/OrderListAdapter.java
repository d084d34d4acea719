/*
 * Binds Order records to list rows showing number, status, price and, for saleType 0, a reward,
 * and nests an OrderCommodityAdapter in each row for the order's commodities. One
 * OrderClickListener per bind is shared by the more button, the row layout and, through
 * OrderItemClickListener, every nested commodity row, so all of them open the same order detail.
 * After the nested adapter is set, OrderCommodityAdapter.fixListViewHeight gives the inner
 * ListView its full height.
 */
package com.selberix.seller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selberix.seller.R;
import com.selberix.seller.model.Order;
import com.selberix.seller.util.PriceCalculator;

import java.util.ArrayList;
import java.util.List;

public final class OrderListAdapter extends BaseAdapter {

    public List<Order> items = new ArrayList<Order>();

    /**
     * Package-private so OrderClickListener can build and start the detail Intent with it; it must
     * be an Activity for that.
     */
    Context context;

    public OrderListAdapter(Context context) {
        this.context = context;
    }

    private Order getOrderAt(int position) {
        return items.get(position);
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return getOrderAt(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_order_manage_item, null);
        }
        final Order order = getOrderAt(position);
        final TextView tvOrderNumber = (TextView) ViewUtils.findCachedView(convertView, R.id.tvOrderNumber);
        final TextView tvOrderStatus = (TextView) ViewUtils.findCachedView(convertView, R.id.tvOrderStatus);
        final TextView tvProfit = (TextView) ViewUtils.findCachedView(convertView, R.id.tvProfit);
        final ImageView btnMore = (ImageView) ViewUtils.findCachedView(convertView, R.id.btnMore);
        final View layoutOrderItem = ViewUtils.findCachedView(convertView, R.id.layoutOrderItem);
        final TextView tvOrderPriceRewardLabel = (TextView) ViewUtils.findCachedView(convertView, R.id.tvOrderPriceRewardLabel);
        final TextView tvOrderPriceReward = (TextView) ViewUtils.findCachedView(convertView, R.id.tvOrderPriceReward);
        tvOrderNumber.setText(context.getString(R.string.order_number_format, order.orderNumber));
        tvOrderStatus.setText(order.status);
        tvProfit.setText(context.getString(R.string.currency_sign_format, PriceCalculator.formatFenToYuan(order.price)));
        View.OnClickListener orderClickListener = new OrderClickListener(this, order);
        btnMore.setOnClickListener(orderClickListener);
        layoutOrderItem.setOnClickListener(orderClickListener);
        // saleType 1 hides the reward. saleType 0 shows it only when reward is not the string "0",
        // and hides it otherwise, as a reused row may still show another order's reward.
        if (1 == order.saleType) {
            tvOrderPriceRewardLabel.setVisibility(View.GONE);
            tvOrderPriceReward.setVisibility(View.GONE);
        } else if (0 == order.saleType) {
            if (!"0".equals(order.reward)) {
                tvOrderPriceRewardLabel.setVisibility(View.VISIBLE);
                tvOrderPriceReward.setVisibility(View.VISIBLE);
                tvOrderPriceReward.setText(context.getString(R.string.currency_sign_format, PriceCalculator.formatFenToYuan(order.reward)));
            } else {
                tvOrderPriceRewardLabel.setVisibility(View.GONE);
                tvOrderPriceReward.setVisibility(View.GONE);
            }
        }
        final ListView listView = (ListView) ViewUtils.findCachedView(convertView, R.id.listView);
        // Replacing the item listener on each bind points a reused inner list at the current
        // order.
        listView.setOnItemClickListener(new OrderItemClickListener(this, orderClickListener));
        // A new nested adapter is created on every bind, because a reused row's inner ListView
        // would otherwise still show the previous order's commodities.
        final OrderCommodityAdapter commodityAdapter = new OrderCommodityAdapter(context, order.commodities);
        listView.setAdapter(commodityAdapter);
        commodityAdapter.notifyDataSetChanged();
        // Must run after setAdapter, since fixListViewHeight reads the adapter from the ListView
        // and does nothing when none is set.
        OrderCommodityAdapter.fixListViewHeight(listView);
        return convertView;
    }

}
