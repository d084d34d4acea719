/*
 * Holds the title TextView of one image-filter row, created by
 * ImageFilterAdapter.onCreateViewHolder.
 */
package com.selberix.seller.ui.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.selberix.seller.R;

// ViewHolder: a RecyclerView.ViewHolder for item
public class ImageFilterViewHolder extends  RecyclerView.ViewHolder {
    public TextView tvTitle;
    public ImageFilterViewHolder(View itemView) {
        super(itemView);
        // Looked up once here so binding can reuse tvTitle without another findViewById per row.
        tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
    }
}
