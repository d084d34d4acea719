/*
 * Recycler adapter that shows a post's tags as a horizontal row of text items; SnsPostsAdapter
 * fills its list with tag strings and then asks it to refresh.
 */
package com.selberix.seller.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selberix.seller.R;

public final class ContentTagAdapter extends BaseListAdapter {
    public ContentTagAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        // attachToRoot is false because the RecyclerView adds the item view itself.
        View itemView = LayoutInflater.from(context).inflate(
                R.layout.fragment_sns_item_content_tag_item, viewGroup, false);
        return new TagViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int index) {
        TextView tagView = ((TagViewHolder) viewHolder).tagView;
        // Shows the entry at this index as plain text.
        tagView.setText(list.get(index).toString());
    }
}
