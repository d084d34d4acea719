/*
 * Adapter for the liked-buyers list, in which each row is a JSON object from the activity's list
 * reply; getView fills the row's avatar, nickname and like time.
 */
package com.selberix.seller.ui.activity;

import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.selberix.seller.R;
import com.selberix.seller.adapter.BaseListAdapter2;
import com.selberix.seller.adapter.ViewUtils;
import com.selberix.seller.util.ImageLoaderConfig;

import de.hdodenhof.circleimageview.CircleImageView;

class CommodityLikedListAdapter extends BaseListAdapter2 {
    final CommodityLikedListActivity activity;

    /**
     * The activity passes itself for both parameters; the second goes to the base adapter as its
     * context, and the first is kept in the activity field.
     */
    public CommodityLikedListAdapter(CommodityLikedListActivity activity,
                                     CommodityLikedListActivity context) {
        super(context);
        this.activity = activity;
    }

    protected void getView(int position, View convertView) {
        CircleImageView ivAvatar = (CircleImageView) ViewUtils.findCachedView(convertView, R.id.ivAvatar);
        TextView tvNickName = (TextView) ViewUtils.findCachedView(convertView, R.id.tvNickName);
        TextView tvLikedTime = (TextView) ViewUtils.findCachedView(convertView, R.id.tvLikedTime);

        // Rows are the raw JSONObjects appended in the activity's onResponse, read here by key.
        JSONObject jsonObject = (JSONObject) getItem(position);
        tvNickName.setText(jsonObject.getString("nickname"));
        tvLikedTime.setText(jsonObject.getString("action_time"));

        ImageLoaderConfig.getImageLoader().displayImage(jsonObject.getString("avatar"), ivAvatar);
    }

    protected void setLayoutResId() {
        // Layout from which each row is built.
        this.layoutResId = R.layout.activity_commodity_liked_list_item;
    }
}
