/*
 * Opens the author's timeline screen when the avatar or nickname in a post header is tapped.
 */
package com.selberix.seller.adapter;

import android.content.Intent;
import android.view.View;

import com.selberix.seller.ui.activity.SNSTimeLineActivity;

import java.util.Map;

final class AvatarClickListener implements View.OnClickListener {
    final SnsPostsAdapter adapter;
    final Map post;

    AvatarClickListener(SnsPostsAdapter adapter, Map post) {
        this.adapter = adapter;
        this.post = post;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(adapter.context, SNSTimeLineActivity.class);
        // getValue turns a missing uid into the text "null", so this extra is never a null
        // reference.
        intent.putExtra("_uid", SnsPostsAdapter.getValue(post, "uid"));
        adapter.context.startActivity(intent);
    }
}
