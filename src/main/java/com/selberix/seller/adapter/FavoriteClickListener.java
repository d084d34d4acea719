/*
 * Sends a favorite toggle for one post when its favorite counter is tapped, and gives
 * FavoriteResponseCallback the same view and post map so the reply can update both.
 */
package com.selberix.seller.adapter;

import android.view.View;
import android.widget.TextView;

import com.selberix.seller.ApiEndpoint;
import com.selberix.seller.util.ApiClient;

import java.util.HashMap;
import java.util.Map;

final class FavoriteClickListener implements View.OnClickListener {
    final SnsPostsAdapter adapter;
    final String postId;
    final TextView favoriteView;
    final Map post;

    FavoriteClickListener(SnsPostsAdapter adapter, String postId, TextView favoriteView, Map post) {
        this.adapter = adapter;
        this.postId = postId;
        this.favoriteView = favoriteView;
        this.post = post;
    }

    @Override
    public void onClick(View view) {
        // post data
        Map params = new HashMap();
        params.put("bbs_id", postId);
        // The like toggle uses this same endpoint; the type value "1" is what marks this request
        // as a favorite.
        params.put("type", "1");

        ApiClient.post(ApiEndpoint.SNS_POSTS_OPERATION.getUrl(), params, ApiEndpoint.SNS_POSTS_OPERATION.requestCode, new FavoriteResponseCallback(this));
    }
}
