/*
 * Binds a list of Commodity items into rows with an image, name, price, profit and an add button,
 * and lets a logged-in user add an item to their showcase. Rows reuse convertView, so every bind
 * sets each view's text, visibility and background again. The add button checks the application
 * token first. For an item with isProxyed 0 it posts a proxy request; on success it marks the item
 * proxied and calls notifyDataSetChanged so the row rebinds. For any other value it opens the
 * detail screen. The data only grows through setList.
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
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selberix.seller.ApiEndpoint;
import com.selberix.seller.BaseApplication;
import com.selberix.seller.R;
import com.selberix.seller.model.Commodity;
import com.selberix.seller.ui.activity.CommodityDetailActivity;
import com.selberix.seller.ui.dialog.NotLoginDialog;
import com.selberix.seller.util.PriceCalculator;
import com.selberix.seller.util.ImageLoaderUtil;
import com.selberix.seller.util.StringUtils;
import com.selberix.seller.util.VolleyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommodityListProxyAdapter extends BaseAdapter {

    /**
     * The backing list is never replaced, only appended to by setList, and getList hands out this
     * same instance.
     */
    private List<Commodity> list = new ArrayList<Commodity>();
    /**
     * An Activity rather than a plain Context, because the click handler shows a dialog and starts
     * activities from it.
     */
    private Activity context;

    public CommodityListProxyAdapter(Activity context) {
        this.context = context;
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
        // The row position doubles as the id, so an item's id changes when rows before it are
        // added or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // Inflated against the parent but not attached, because the ListView attaches it; a
            // recycled row skips this and keeps its old state until it is reset below.
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_commodity_list_item, parent, false);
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




        // For multi-packs the name gets a coloured count prefix and a per-unit price is shown.
        // Example: price "2990" with include_num 3 gives 2990 / 3 = 996, integer division dropping
        // the remainder, before formatFenToYuan. price must hold an integer string, or
        // Integer.parseInt throws.
        if (commodity.include_num > 1){
            Spanned val = Html.fromHtml("<font color=\"#f24717\">" + commodity.include_num + "件装 | </font>" + commodity.name);
            tvProductName.setText(val);
            int price_i = (Integer.parseInt(commodity.price)) / commodity.include_num;
            String price_s = " | 单件￥"+ PriceCalculator.formatFenToYuan(String.valueOf(price_i));
            tvProductPrice2.setText(price_s);
            tvProductPrice2.setVisibility(View.VISIBLE);
        } else {
            // Hiding tvProductPrice2 keeps a recycled row from showing the previous item's
            // per-unit price.
            tvProductName.setText(commodity.name);
            tvProductPrice2.setVisibility(View.GONE);
        }




        tvProductPrice.setText(context.getString(R.string.currency_sign_format,
                PriceCalculator.formatFenToYuan(commodity.price)));
        tvProfit.setText(context.getString(R.string.currency_sign_format,
                PriceCalculator.formatFenToYuan(commodity.profit)));


        // A new listener is set on every bind so it captures this row's commodity, not the one the
        // recycled view showed before.
        ivAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without a token nothing is sent; the user only sees the login dialog.
                if (StringUtils.isEmpty(BaseApplication.getInstance().getToken())) {
                    NotLoginDialog.show(context);
                } else {
                    if (commodity.isProxyed == 0) {//如果为0，表示可以添加到橱窗

                        Map<String, String> params = new HashMap<String, String>();
                        params.put("item_id", commodity.itemId);
                        // This list always sends from_topic_id as "0".
                        params.put("from_topic_id", "0");
                        VolleyUtil.post(ApiEndpoint.Commodity_Post_Proxy.getUrl()
                                , params
                                , ApiEndpoint.Commodity_Post_Proxy.requestCode
                                , new VolleyUtil.SimpleVolleyResponseListener() {
                                    @Override
                                    public void onResponse(String response, int requestCode) {
                                        JSONObject jsonObject = JSON.parseObject(response);

                                        // error 0 means success; any other code shows the server's
                                        // msg text.
                                        int code = jsonObject.getIntValue("error");
                                        if (code == 0) {
                                            Toast.makeText(context, "上架成功", Toast.LENGTH_SHORT).show();

                                            // Updating the in-memory item and rebinding swaps the
                                            // icon to the proxied selector, so the next tap opens
                                            // the detail screen instead of posting again.
                                            commodity.isProxyed = 1;
                                            notifyDataSetChanged();
                                        } else {
                                            Toast.makeText(context, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                    } else {
                        Intent intent = new Intent(context, CommodityDetailActivity.class);
                        intent.putExtra("itemId", commodity.itemId);
                        context.startActivity(intent);
                    }
                }
            }
        });
        // The background is picked from isProxyed on every bind, because recycled rows still carry
        // the previous item's drawable.
        if (commodity.isProxyed == 0) {//没有添加到橱窗
            ivAdd.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_onsale_small_selector));
        } else {//添加到橱窗
            ivAdd.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_onsale_small_proxyed_selector));
        }



        // Only haitao 1 loads item_place_full_ico into ivHaiTao; any other value hides it.
        if (commodity.haitao == 1) {
            ImageLoaderUtil.getImageLoader().displayImage(commodity.item_place_full_ico, ivHaiTao);
            ivHaiTao.setVisibility(View.VISIBLE);
        } else {
            ivHaiTao.setVisibility(View.GONE);
        }

        return convertView;
    }

    public List<Commodity> getList() {
        return list;
    }

    /**
     * Appends rather than replaces, so a reload has to clear the list through getList() first.
     */
    public void setList(List<Commodity> list) {
        this.list.addAll(list);
    }
}
