/*
 * Applies the server's reply to a like toggle: on success it switches the like icon, stores
 * is_like and likes in the post map and updates the shown count; on error it toasts the server's
 * msg.
 */
package com.selberix.seller.adapter;

import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selberix.seller.R;
import com.selberix.seller.util.DefaultResponseListener;

final class LikeResponseCallback extends DefaultResponseListener {
    final LikeClickListener clickListener;

    LikeResponseCallback(LikeClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onResponse(String response, int id) {
        JSONObject json = JSON.parseObject(response);

        if (json.getIntValue("error") == 0) {
            JSONObject data = json.getJSONObject("data");

            int result = data.getIntValue("result");

            // 已点赞
            if (result == 1) {
                clickListener.likeView.setCompoundDrawablesWithIntrinsicBounds(clickListener.adapter.context.getResources().getDrawable(R.mipmap.ic_like_pressed), null, null, null);
                // The post map is the same object kept in the adapter's items, so a later getView
                // shows this state.
                clickListener.post.put("is_like", "1");
            } else {
                clickListener.likeView.setCompoundDrawablesWithIntrinsicBounds(clickListener.adapter.context.getResources().getDrawable(R.mipmap.ic_like), null, null, null);
                clickListener.post.put("is_like", "0");
            }

            // The new count is result plus the shown number, e.g. "7" with result 1 becomes "8";
            // parseInt throws if the text is not a whole number.
            String likeCount = String.valueOf(result
                    + Integer.parseInt(clickListener.likeView.getText().toString()));
            clickListener.likeView.setText(likeCount);
            clickListener.post.put("likes", likeCount);
        } else {
            Toast.makeText(clickListener.adapter.context, json.getString("msg"), Toast.LENGTH_SHORT).show();
        }
    }
}
