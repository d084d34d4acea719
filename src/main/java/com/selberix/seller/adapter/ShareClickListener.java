/*
 * Posts a share request for one post on the default EventBus, addressed to SNSFragment and
 * carrying the post's fields for it to act on.
 */
package com.selberix.seller.adapter;

import android.view.View;

import com.selberix.seller.model.EventMessage;
import com.selberix.seller.ui.fragment.SNSFragment;

import de.greenrobot.event.EventBus;

import java.util.Map;

final class ShareClickListener implements View.OnClickListener {
    final SnsPostsAdapter adapter;
    final Map post;
    final String postId;

    ShareClickListener(SnsPostsAdapter adapter, Map post, String postId) {
        this.adapter = adapter;
        this.post = post;
        this.postId = postId;
    }

    @Override
    public void onClick(View view) {
        EventBus eb = EventBus.getDefault();
        // The payload order is fixed: tapped view id, title, content, item_img, show_url, then
        // post id; missing fields arrive as the text "null".
        EventMessage message = new EventMessage(new Object[]{view.getId(), SnsPostsAdapter.getValue(post, "title"),
                SnsPostsAdapter.getValue(post, "content"), SnsPostsAdapter.getValue(post, "item_img"),
                SnsPostsAdapter.getValue(post, "show_url"), postId});
        message.what = 19121;
        message.sourceClass = adapter.getClass();
        message.targetClasses = new Class[]{SNSFragment.class};
        eb.post(message);
    }
}
