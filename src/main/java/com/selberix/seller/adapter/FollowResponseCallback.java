/*
 * Applies the server's reply to a follow toggle: on success it restyles the button, stores is_flow
 * in the post map and the state in followStates, then rebinds the list; on error it toasts the
 * msg.
 */
package com.selberix.seller.adapter;

import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selberix.seller.util.DefaultResponseListener;
import com.selberix.seller.util.StringUtils;

final class FollowResponseCallback extends DefaultResponseListener {
    final FollowClickListener clickListener;

    FollowResponseCallback(FollowClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onResponse(String response, int id) {
        JSONObject json = JSON.parseObject(response);

        if (json.getIntValue("error") == 0) {
            JSONObject data = json.getJSONObject("data");

            int result = data.getIntValue("result");

            if (result == 1) {
                clickListener.adapter.styleUnfollowButton(clickListener.followButton);
                clickListener.post.put("is_flow", "1");
                // append replaces any earlier entry for this uid, and getHeaderView reads
                // followStates before the post's own is_flow value.
                clickListener.adapter.followStates.append(StringUtils.toInt(clickListener.uid), 1);
            } else {
                clickListener.adapter.styleFollowButton(clickListener.followButton);
                clickListener.post.put("is_flow", "0");
                clickListener.adapter.followStates.append(StringUtils.toInt(clickListener.uid), 0);
            }

            // Rebinding refreshes every header, so other posts by the same author pick up the new
            // state from followStates.
            clickListener.adapter.notifyDataSetChanged();
        } else {
            Toast.makeText(clickListener.adapter.context, json.getString("msg"), Toast.LENGTH_SHORT).show();
        }
    }
}
