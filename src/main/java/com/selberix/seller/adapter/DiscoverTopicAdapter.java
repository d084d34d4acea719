/*
 * Binds a topic's commodities into the product row layout and routes the add button by proxy
 * state. A logged-in tap on an item with isProxyed 1 opens its detail screen. With isProxyed 0 it
 * starts the add screen for a result, passing the item id and the topic id set by setTopicId. The
 * calling Activity gets DiscoverTopicActivity.REQUEST_CODE_ADD when that screen returns. No
 * request is sent from here, and a tap does not change the list.
 */
package com.selberix.seller.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selberix.seller.BaseApplication;
import com.selberix.seller.R;
import com.selberix.seller.model.Commodity;
import com.selberix.seller.ui.activity.CommodityAddProxyActivity;
import com.selberix.seller.ui.activity.CommodityDetailActivity;
import com.selberix.seller.ui.activity.DiscoverTopicActivity;
import com.selberix.seller.ui.dialog.NotLoginDialog;
import com.selberix.seller.util.PriceCalculator;
import com.selberix.seller.util.ImageLoaderUtil;
import com.selberix.seller.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class DiscoverTopicAdapter extends BaseAdapter {

    private List<Commodity> list = new ArrayList<Commodity>();
    private Activity context;
    /**
     * Sent as the topic_id extra; it stays null until setTopicId is called.
     */
    private String topicId;

    public DiscoverTopicAdapter(Activity context) {
        this.context = context;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Commodity getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // Inflated with no parent; recycled rows skip this and are reset field by field below.
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_commodity_list_item, null);
        }

        final Commodity commodity = getItem(position);

        ImageView ivProductLogo = ViewUtils.findCachedView(convertView, R.id.ivProductLogo);
        TextView tvProductName = ViewUtils.findCachedView(convertView, R.id.tvProductName);
        TextView tvProductPrice = ViewUtils.findCachedView(convertView, R.id.tvProductPrice);
        TextView tvProductPrice2 = ViewUtils.findCachedView(convertView, R.id.tvProductPrice2);
        TextView tvProfit = ViewUtils.findCachedView(convertView, R.id.tvProfit);
        ImageView ivAdd = ViewUtils.findCachedView(convertView, R.id.ivAdd);
        ImageView ivHaiTao = ViewUtils.findCachedView(convertView, R.id.ivHaiTao);

        ImageLoaderUtil.getImageLoader().displayImage(commodity.bannerThumbnail, ivProductLogo);




        // Multi-packs get a coloured count prefix and a per-unit price. Example: price "1000" with
        // include_num 4 gives 250 per unit, and any remainder is dropped by integer division. A
        // non-integer price makes Integer.parseInt throw.
        if (commodity.include_num > 1){
            Spanned val = Html.fromHtml("<font color=\"#f24717\">" + commodity.include_num + "件装 | </font>" + commodity.name);
            tvProductName.setText(val);
            int price_i = (Integer.parseInt(commodity.price)) / commodity.include_num;
            String price_s = " | 单件￥"+ PriceCalculator.formatFenToYuan(String.valueOf(price_i));
            tvProductPrice2.setText(price_s);
            tvProductPrice2.setVisibility(View.VISIBLE);
        } else {
            tvProductName.setText(commodity.name);
            // Hiding the per-unit price keeps a recycled row from showing the previous item's
            // value.
            tvProductPrice2.setVisibility(View.GONE);
        }




        tvProductPrice.setText(context.getString(R.string.currency_sign_format,
                PriceCalculator.formatFenToYuan(commodity.price)));
        tvProfit.setText(context.getString(R.string.currency_sign_format,
                PriceCalculator.formatFenToYuan(commodity.profit)));

        // Set again on each bind so it acts on this row's commodity, not on the one the recycled
        // view held before.
        ivAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without a token only the login dialog appears.
                if (StringUtils.isEmpty(BaseApplication.getInstance().getToken())) {
                    NotLoginDialog.show(context);
                } else {
                    // If isProxyed holds any value other than 0 or 1, the tap does nothing.
                    if (commodity.isProxyed == 1) {//添加到橱窗
                        Intent intent = new Intent(context, CommodityDetailActivity.class);
                        intent.putExtra("itemId", commodity.itemId);
                        context.startActivity(intent);
                    } else if (commodity.isProxyed == 0) {//没有添加到橱窗
                        Intent intent = new Intent(context, CommodityAddProxyActivity.class);
                        intent.putExtra("itemId", commodity.itemId);
                        intent.putExtra("topic_id", topicId);
                        // Started from the Activity, so the result goes to that Activity's
                        // onActivityResult with REQUEST_CODE_ADD.
                        context.startActivityForResult(intent, DiscoverTopicActivity.REQUEST_CODE_ADD);
                    }
                }
            }
        });
        // The add icon follows isProxyed on each bind.
        if (commodity.isProxyed == 1) {//添加到橱窗
            ivAdd.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_onsale_small_proxyed_selector));
        } else if(commodity.isProxyed == 0) {//没有添加到橱窗
            ivAdd.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_onsale_small_selector));
        }

        // Only toggles visibility; no image is loaded into ivHaiTao here.
        if (commodity.haitao == 1) {
            ivHaiTao.setVisibility(View.VISIBLE);
        } else {
            ivHaiTao.setVisibility(View.GONE);
        }

        return convertView;
    }

    public List<Commodity> getList() {
        return list;
    }

    public void setList(List<Commodity> list) {
        // Appends to the current list and never clears it.
        this.list.addAll(list);
    }
}
