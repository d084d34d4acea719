/*
 * Binds the commodities of one order to rows of a nested list, showing price, count, picture,
 * name, specification, supplier, an optional status label and an optional overseas icon.
 * refundStyle, set by the owner, swaps the status label's background. The static fixListViewHeight
 * sets a ListView's height to the sum of its rows so that every row is laid out at once;
 * OrderListAdapter calls it after setting this adapter.
 */
package com.selberix.seller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selberix.seller.R;
import com.selberix.seller.model.Commodity;
import com.selberix.seller.util.ImageLoaderConfig;
import com.selberix.seller.util.PriceCalculator;
import com.selberix.seller.util.StringUtils;

import java.util.List;

public final class OrderCommodityAdapter extends BaseAdapter {

    private Context context;

    /**
     * The list passed in is used directly, not copied, so later changes to it show on the next
     * refresh.
     */
    private List<Commodity> items;

    /**
     * Read in getView each time a non-empty statusDesc is bound.
     */
    public boolean refundStyle;

    public OrderCommodityAdapter(Context context, List<Commodity> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Builds each row through getView with no convertView, measures it with unspecified specs via
     * measure(0, 0), and sums the heights plus one divider between each pair. For example, three
     * rows of 100 px with 2 px dividers give 300 + 2 × 2 = 304; with no adapter the height is left
     * unchanged.
     */
    public static void fixListViewHeight(ListView listView) {
        final ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {
            int listViewHeight = 0;
            final int adapterCount = listAdapter.getCount();
            for (int i = 0; i < adapterCount; i++) {
                View temp = listAdapter.getView(i, null, listView);
                temp.measure(0, 0);
                listViewHeight += temp.getMeasuredHeight();
            }
            final ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
            layoutParams.height = listViewHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
            listView.setLayoutParams(layoutParams);
        }
    }

    public final Commodity getModelAt(int position) {
        return items.get(position);
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return getModelAt(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Passing parent with attachToRoot false applies the row's root layout params without
            // attaching it.
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_order_manage_item_commodity, parent, false);
        }
        Commodity commodity = getModelAt(position);
        TextView tvOrderCommodityPrice = (TextView) ViewUtils.findCachedView(convertView, R.id.tvOrderCommodityPrice);
        TextView tvCommodityCount = (TextView) ViewUtils.findCachedView(convertView, R.id.tvCommodityCount);
        ImageView ivCommodityPic = (ImageView) ViewUtils.findCachedView(convertView, R.id.ivCommodityPic);
        TextView tvCommodityName = (TextView) ViewUtils.findCachedView(convertView, R.id.tvCommodityName);
        TextView tvCommoditySpecification =
                (TextView) ViewUtils.findCachedView(convertView, R.id.tvCommoditySpecification);
        TextView tvCommodityProvider = (TextView) ViewUtils.findCachedView(convertView, R.id.tvCommodityProvider);
        final TextView tvCommodityStatusDesc =
                (TextView) ViewUtils.findCachedView(convertView, R.id.tvCommodityStatusDesc);
        final ImageView ivHaiTao = (ImageView) ViewUtils.findCachedView(convertView, R.id.ivHaiTao);
        // An empty statusDesc hides the status label, and a reused row shows it again.
        if (!StringUtils.isEmpty(commodity.statusDesc)) {
            tvCommodityStatusDesc.setVisibility(View.VISIBLE);
            tvCommodityStatusDesc.setText(commodity.statusDesc);
            if (refundStyle) {
                tvCommodityStatusDesc.setBackgroundResource(R.drawable.bg_border_refund_status_shape);
            }
        } else {
            tvCommodityStatusDesc.setVisibility(View.GONE);
        }
        // A missing specification clears the text rather than hiding the view, so the row keeps
        // its space.
        if (!StringUtils.isEmpty(commodity.specification)) {
            tvCommoditySpecification.setText(context.getString(R.string.spec_colon_format,
                    commodity.specification));
        } else {
            tvCommoditySpecification.setText("");
        }
        if (!StringUtils.isEmpty(commodity.supplier)) {
            tvCommodityProvider.setText(context.getString(R.string.commodity_supplier2_colon_format,
                    commodity.supplier));
        }
        tvCommodityName.setText(commodity.name);
        tvOrderCommodityPrice.setText(context.getString(R.string.currency_sign_format,
                PriceCalculator.formatFenToYuan(commodity.price)));
        tvCommodityCount.setText(context.getString(R.string.order_commodity_count_format, commodity.count));
        ImageLoaderConfig.getImageLoader().displayImage(commodity.imageUrl, ivCommodityPic);
        // Visibility is set in both branches so a recycled row drops a previous item's icon.
        if (!StringUtils.isEmpty(commodity.overseasIcon)) {
            ImageLoaderConfig.getImageLoader().displayImage(commodity.overseasIcon, ivHaiTao);
            ivHaiTao.setVisibility(View.VISIBLE);
        } else {
            ivHaiTao.setVisibility(View.GONE);
        }
        return convertView;
    }

}
