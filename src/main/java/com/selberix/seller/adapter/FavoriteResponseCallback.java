/*
 * Applies the server's reply to a favorite toggle: on success it switches the icon, writes is_fav
 * and fav back into the post map and updates the shown count; on error it shows the server's msg
 * in a toast.
 */
package com.selberix.seller.adapter;

import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selberix.seller.R;
import com.selberix.seller.util.DefaultResponseListener;

final class FavoriteResponseCallback extends DefaultResponseListener {
    final FavoriteClickListener clickListener;

    FavoriteResponseCallback(FavoriteClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onResponse(String response, int id) {
        JSONObject json = JSON.parseObject(response);

        if (json.getIntValue("error") == 0) {
            JSONObject data = json.getJSONObject("data");

            int result = data.getIntValue("result");
            if (result == 1) {
                clickListener.favoriteView.setCompoundDrawablesWithIntrinsicBounds(clickListener.adapter.context.getResources().getDrawable(R.mipmap.ic_favorite_pressed), null, null, null);
                // The post map is the same object held in the adapter's items, so the new state
                // survives when the row is rebound later.
                clickListener.post.put("is_fav", "1");
            } else {
                clickListener.favoriteView.setCompoundDrawablesWithIntrinsicBounds(clickListener.adapter.context.getResources().getDrawable(R.mipmap.ic_favorite), null, null, null);
                clickListener.post.put("is_fav", "0");
            }

            // The new count is result plus the number shown, e.g. text "12" with result 1 gives
            // "13".
            String favoriteCount = String.valueOf(result
                    + Integer.parseInt(clickListener.favoriteView.getText().toString()));
            clickListener.favoriteView.setText(favoriteCount);
            clickListener.post.put("fav", favoriteCount);
        } else {
            Toast.makeText(clickListener.adapter.context, json.getString("msg"), Toast.LENGTH_SHORT).show();
        }
    }
}
