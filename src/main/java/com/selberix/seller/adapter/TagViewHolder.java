/*
 * Holds one row's tvTag text view, found once at creation so binding can reuse it without another
 * lookup.
 */
package com.selberix.seller.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.selberix.seller.R;

public final class TagViewHolder extends RecyclerView.ViewHolder {
    public TextView tagView;

    public TagViewHolder(View itemView) {
        super(itemView);
        tagView = (TextView) itemView.findViewById(R.id.tvTag);
    }
}
