/*
 * Opens the post detail screen when a post's content text, its more link or its cover image is
 * tapped, passing the post's id as the _postId extra.
 */
package com.selberix.seller.adapter;

import android.content.Intent;
import android.view.View;

import com.selberix.seller.ui.activity.SNSPostsDetailActivity;

import java.util.Map;

final class PostDetailClickListener implements View.OnClickListener {
    final SnsPostsAdapter adapter;
    final Map post;

    PostDetailClickListener(SnsPostsAdapter adapter, Map post) {
        this.adapter = adapter;
        this.post = post;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(adapter.context, SNSPostsDetailActivity.class);
        intent.putExtra("_postId", SnsPostsAdapter.getValue(post, "id"));
        adapter.context.startActivity(intent);
    }
}
