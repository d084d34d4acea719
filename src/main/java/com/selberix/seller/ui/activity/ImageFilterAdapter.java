/*
 * RecyclerView adapter for image-filter rows, built on BaseListAdapter. Each row is inflated from
 * its layout and wrapped in an ImageFilterViewHolder that holds its title view. Every row
 * registers the adapter itself as its click listener. setFile stores a File on the adapter.
 */
package com.selberix.seller.ui.activity;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selberix.seller.R;
import com.selberix.seller.adapter.BaseListAdapter;

import java.io.File;

/**
 * 图片列表
 */
public class ImageFilterAdapter extends BaseListAdapter {
	File file;
	public void setFile(File file) {
		this.file = file;
	}
	public ImageFilterAdapter(Context context) {
		super(context);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// attachToRoot is false because RecyclerView attaches the row itself.
		View view = LayoutInflater.from(context).inflate(R.layout.activity_temp_imagefilter_edit_item_imagefilter, parent, false);
		// Every row shares this adapter as its click listener, so click handling must tell rows
		// apart by the view it receives.
		view.setOnClickListener(this);
		return new ImageFilterViewHolder(view);
	}
}
