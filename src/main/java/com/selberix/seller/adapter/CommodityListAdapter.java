/*
 * Binds Commodity records to list rows, recycling row views and caching child lookups through
 * ViewUtils.findCachedView. getView sets the visibility of every optional view on each call, so a
 * reused row never keeps another item's per-piece price, overseas icon, promotion mark or stock
 * label. Prices are integer strings formatted with PriceCalculator.formatFenToYuan.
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

public final class CommodityListAdapter extends BaseAdapter {

    /**
     * Read directly by getCount and getView; callers that change it must call notifyDataSetChanged
     * themselves.
     */
    public List<Commodity> items = new ArrayList<Commodity>();

    private Activity activity;

    public CommodityListAdapter(Activity activity) {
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
        // The id is the position, so it changes whenever rows move.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Passing parent with attachToRoot false applies the layout's root params from the
            // parent without adding the row; the ListView adds it itself.
            convertView = LayoutInflater.from(activity).inflate(R.layout.activity_commodity_list_item, parent, false);
        }
        Commodity model = getModelAt(position);
        ImageView ivProductLogo = (ImageView) ViewUtils.findCachedView(convertView, R.id.ivProductLogo);
        TextView tvProductName = (TextView) ViewUtils.findCachedView(convertView, R.id.tvProductName);
        TextView tvCommodityNameSub = (TextView) ViewUtils.findCachedView(convertView, R.id.tvCommodityNameSub);
        TextView tvProductPrice = (TextView) ViewUtils.findCachedView(convertView, R.id.tvProductPrice);
        TextView tvProductPrice2 = (TextView) ViewUtils.findCachedView(convertView, R.id.tvProductPrice2);
        ImageView ivHaiTao = (ImageView) ViewUtils.findCachedView(convertView, R.id.ivHaiTao);
        ImageView ivPromotion = (ImageView) ViewUtils.findCachedView(convertView, R.id.ivPromotion);
        TextView tvInventoryStatus = (TextView) ViewUtils.findCachedView(convertView, R.id.tvInventoryStatus);
        ImageLoaderConfig.getImageLoader().displayImage(model.imageUrl, ivProductLogo);
        // A combo of more than one piece gets a colored count prefix and a per-piece price, e.g.
        // price "1000" with comboCount 3 gives 1000 / 3 = 333. Integer division drops the
        // remainder, and comboCount 0 or 1 takes the else branch, so nothing divides by zero.
        if (model.comboCount > 1) {
            tvProductName.setText(Html.fromHtml("<font color=\"#f24717\">" + model.comboCount
                    + "\u4ef6\u88c5 | </font>" + model.name));
            // price must be an integer string, or Integer.parseInt throws NumberFormatException.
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
        if (!StringUtils.isEmpty(model.overseasIcon)) {
            ImageLoaderConfig.getImageLoader().displayImage(model.overseasIcon, ivHaiTao);
            ivHaiTao.setVisibility(View.VISIBLE);
        } else {
            ivHaiTao.setVisibility(View.GONE);
        }
        if (model.promotionFlag == 1) {
            ivPromotion.setVisibility(View.VISIBLE);
        } else {
            ivPromotion.setVisibility(View.GONE);
        }
        // inventory is parsed the same way; 1 to 10 shows the low-stock label, exactly 0 the
        // sold-out label, and anything else, negatives included, hides it.
        int inventory = Integer.parseInt(model.inventory);
        if (inventory > 0 && inventory <= 10) {
            tvInventoryStatus.setText(activity.getString(R.string.commodity_inventory_status_not_enough));
            tvInventoryStatus.setBackgroundColor(activity.getResources().getColor(R.color.c_ff3b3b_60));
            tvInventoryStatus.setVisibility(View.VISIBLE);
        } else if (inventory == 0) {
            tvInventoryStatus.setText(activity.getString(R.string.commodity_inventory_status_sold_out));
            tvInventoryStatus.setBackgroundColor(activity.getResources().getColor(R.color.transparent_60));
            tvInventoryStatus.setVisibility(View.VISIBLE);
        } else {
            tvInventoryStatus.setVisibility(View.GONE);
        }
        return convertView;
    }

}
