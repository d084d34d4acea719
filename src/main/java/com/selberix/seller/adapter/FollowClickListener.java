/*
 * Sends a follow toggle for a post's author when the header's follow button is tapped;
 * FollowResponseCallback then restyles that button and records the new state in the adapter.
 */
package com.selberix.seller.adapter;

import android.view.View;
import android.widget.Button;

import com.selberix.seller.ApiEndpoint;
import com.selberix.seller.util.ApiClient;

import java.util.HashMap;
import java.util.Map;

final class FollowClickListener implements View.OnClickListener {
    final SnsPostsAdapter adapter;
    final String uid;
    final Button followButton;
    final Map post;

    FollowClickListener(SnsPostsAdapter adapter, String uid, Button followButton, Map post) {
        this.adapter = adapter;
        this.uid = uid;
        this.followButton = followButton;
        this.post = post;
    }

    @Override
    public void onClick(View view) {
        Map params = new HashMap();
        // Only the author's uid is sent; the post itself is not part of the request.
        params.put("uid", uid);

        ApiClient.post(ApiEndpoint.SNS_FOLLOW.getUrl(), params, ApiEndpoint.SNS_FOLLOW.requestCode, new FollowResponseCallback(this));
    }
}
