/*
 * Opens the reply screen for one post, passing its id as _postId; SnsPostsAdapter attaches one
 * instance to the reply list, its more link and the reply button.
 */
package com.selberix.seller.adapter;

import android.content.Intent;
import android.view.View;

import com.selberix.seller.ui.activity.SNSReplyActivity;

final class ReplyClickListener implements View.OnClickListener {
    final SnsPostsAdapter adapter;
    final String postId;

    ReplyClickListener(SnsPostsAdapter adapter, String postId) {
        this.adapter = adapter;
        this.postId = postId;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(adapter.context, SNSReplyActivity.class);
        intent.putExtra("_postId", postId);
        adapter.context.startActivity(intent);
    }
}
