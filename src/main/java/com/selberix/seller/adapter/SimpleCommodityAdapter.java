/*
 * Binds Commodity records to the same row layout as CommodityListAdapter but without the stock
 * label, showing image, name, sub-name, price, an optional per-piece combo price, overseas icon
 * and promotion mark. Row views are recycled and child lookups are cached through
 * ViewUtils.findCachedView.
 */
package com.selberix.seller.adapter;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selberix.seller.R;
import com.selberix.seller.model.Commodity;
import com.selberix.seller.util.ImageLoaderConfig;
import com.selberix.seller.util.PriceCalculator;
import com.selberix.seller.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public final class SimpleCommodityAdapter extends BaseAdapter {

    public String label;

    /**
     * Read directly by getCount and getView; callers change it and notify the adapter.
     */
    public List<Commodity> items = new ArrayList<Commodity>();

    private Activity activity;

    public SimpleCommodityAdapter(Activity activity) {
        this.activity = activity;
    }

    private Commodity getModelAt(int position) {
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
        // The row id equals the position.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with a null parent, so the layout root's params are not applied to the row.
            convertView = LayoutInflater.from(activity).inflate(R.layout.activity_commodity_list_item, null);
        }
        Commodity model = getModelAt(position);
        ImageView ivProductLogo = (ImageView) ViewUtils.findCachedView(convertView, R.id.ivProductLogo);
        TextView tvProductName = (TextView) ViewUtils.findCachedView(convertView, R.id.tvProductName);
        TextView tvCommodityNameSub = (TextView) ViewUtils.findCachedView(convertView, R.id.tvCommodityNameSub);
        TextView tvProductPrice = (TextView) ViewUtils.findCachedView(convertView, R.id.tvProductPrice);
        TextView tvProductPrice2 = (TextView) ViewUtils.findCachedView(convertView, R.id.tvProductPrice2);
        ImageView ivHaiTao = (ImageView) ViewUtils.findCachedView(convertView, R.id.ivHaiTao);
        ImageView ivPromotion = (ImageView) ViewUtils.findCachedView(convertView, R.id.ivPromotion);
        ImageLoaderConfig.getImageLoader().displayImage(model.imageUrl, ivProductLogo);
        // For example, price "1200" with comboCount 4 shows 1200 / 4 = 300 per piece; integer
        // division drops any remainder, and a non-integer price string makes parseInt throw.
        if (model.comboCount > 1) {
            tvProductName.setText(Html.fromHtml("<font color=\"#f24717\">" + model.comboCount
                    + "\u4ef6\u88c5 | </font>" + model.name));
            int singleCommodityPrice = Integer.parseInt(model.price) / model.comboCount;
            tvProductPrice2.setText(activity.getString(R.string.commodity_price_single_format,
                    PriceCalculator.formatFenToYuan(String.valueOf(singleCommodityPrice))));
            tvProductPrice2.setVisibility(View.VISIBLE);
        } else {
            tvProductName.setText(model.name);
            tvProductPrice2.setVisibility(View.GONE);
        }
        tvCommodityNameSub.setText(model.subName);
        tvProductPrice.setText(activity.getString(R.string.currency_sign_format, PriceCalculator.formatFenToYuan(model.price)));
        // Each optional view gets its visibility set in both branches, so a recycled row does not
        // keep the previous item's state.
        if (!StringUtils.isEmpty(model.overseasIcon)) {
            ImageLoaderConfig.getImageLoader().displayImage(model.overseasIcon, ivHaiTao);
            ivHaiTao.setVisibility(View.VISIBLE);
        } else {
            ivHaiTao.setVisibility(View.GONE);
        }
        // promotionFlag 1 shows the promotion mark; any other value hides it.
        if (model.promotionFlag == 1) {
            ImageLoaderConfig.getImageLoader().displayImage(model.overseasIcon, ivHaiTao);
            ivPromotion.setVisibility(View.VISIBLE);
        } else {
            ivPromotion.setVisibility(View.GONE);
        }
        return convertView;
    }

}
