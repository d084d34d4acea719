/*
 * Sends a like toggle for one post when its like counter is tapped; LikeResponseCallback receives
 * the same view and post map so the reply can update both.
 */
package com.selberix.seller.adapter;

import android.view.View;
import android.widget.TextView;

import com.selberix.seller.ApiEndpoint;
import com.selberix.seller.util.ApiClient;

import java.util.HashMap;
import java.util.Map;

final class LikeClickListener implements View.OnClickListener {
    final SnsPostsAdapter adapter;
    final String postId;
    final TextView likeView;
    final Map post;

    LikeClickListener(SnsPostsAdapter adapter, String postId, TextView likeView, Map post) {
        this.adapter = adapter;
        this.postId = postId;
        this.likeView = likeView;
        this.post = post;
    }

    @Override
    public void onClick(View view) {
        // post data
        Map params = new HashMap();
        params.put("bbs_id", postId);
        // The favorite toggle uses this same endpoint; the type value "2" marks this request as a
        // like.
        params.put("type", "2");

        ApiClient.post(ApiEndpoint.SNS_POSTS_OPERATION.getUrl(), params, ApiEndpoint.SNS_POSTS_OPERATION.requestCode, new LikeResponseCallback(this));
    }
}
