/*
 * Holds the post's added items as IdLabel entries, where code 0 is a text item whose label is the
 * typed text and code 1 is a picture item whose label is an image URL. SNSPostActivity adds items
 * through addItem, and when posting it reads and briefly edits the same list through getList.
 * addItem and each delete resize the activity's listView to the summed height of all rows, so
 * every row is laid out at once.
 */
package com.selberix.seller.ui.activity;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.selberix.seller.R;
import com.selberix.seller.model.IdLabel;
import com.selberix.seller.util.AppEnvironment;
import com.selberix.seller.util.ImageLoaderConfig;
import com.selberix.seller.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

// Adapter for the post's text and picture items
class SNSPostDynamicItemAdapter extends BaseAdapter {
    /**
     * Raw list of IdLabel; each item's code must be 0 or 1, because it is returned as the view
     * type out of two types.
     */
    List list = new ArrayList();
    Context context;
    final SNSPostActivity activity;
    LayoutInflater layoutInflater;
    int[] screenArr;
    
    public SNSPostDynamicItemAdapter(SNSPostActivity act, Context ctx) {
	activity = act;
	this.context = ctx;
	this.layoutInflater = LayoutInflater.from(context);
	screenArr = AppEnvironment.getScreenSize(context);
    }
    
    public void addItem(IdLabel item) {
	this.list.add(item);
	notifyDataSetChanged();
	setListViewHeightBasedOnChildren();
    }
    
    @Override
    public int getCount() {
	return list.size();
    }
    
    @Override
    public IdLabel getItem(int position) {
	return (IdLabel) list.get(position);
    }
    
    @Override
    public long getItemId(int position) {
	return 0;
    }
    
    @Override
    public int getItemViewType(int position) {
	// The item code is also the view type, matching the two types from getViewTypeCount.
	IdLabel item = getItem(position);
	return item.code;
    }
    
    public List getList() {
	return list;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	int type = getItemViewType(position);
	// A fresh row is inflated on every call, so each row's listeners are bound to this position
	// alone.
	if (type == 1) {
	    convertView = layoutInflater.inflate(
		    R.layout.activity_sns_post_dynamiclist_pic, parent, false);
	    
	    onLayoutPic(position, convertView);
	} else if (type == 0) {
	    convertView = layoutInflater.inflate(
		    R.layout.activity_sns_post_dynamiclist_text, parent, false);
	    
	    onLayoutText(position, convertView);
	}
	return convertView;
    }
    
    @Override
    public int getViewTypeCount() {
	return 2;
    }
    
    void onLayoutPic(final int position, View convertView) {
	ImageView ivDel = (ImageView) convertView.findViewById(R.id.ivDel);
	ivDel.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		// Removes the index captured when the row was built; notifying and resizing then rebuild
		// every row with the current positions.
		list.remove(position);
		notifyDataSetChanged();
		setListViewHeightBasedOnChildren();
	    }
	});
	
	ImageView ivContentAttachPic = (ImageView) convertView
		.findViewById(R.id.ivContentAttachPic);
	ViewGroup.LayoutParams lp = ivContentAttachPic.getLayoutParams();
	int padding = AppEnvironment.dpToPx(context, 10);
	lp.height = screenArr[0] - padding * 2;
	lp.width = screenArr[0] - padding * 2;
	
	IdLabel idLabel = getItem(position);
	String url = idLabel.label;
	ImageLoaderConfig.getImageLoader().displayImage(url, ivContentAttachPic);
    }
    
    // 构建文本输入框
    void onLayoutText(final int position, View convertView) {
	ImageView ivDel = (ImageView) convertView.findViewById(R.id.ivDel);
	ivDel.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		list.remove(position);
		notifyDataSetChanged();
		setListViewHeightBasedOnChildren();
	    }
	});
	
	EditText etContentAttachText = (EditText) convertView
		.findViewById(R.id.etContentAttachText);
	// Writes each edit straight into the item's label, which is where onPostClick reads text items
	// from.
	etContentAttachText.addTextChangedListener(new TextWatcher() {
	    @Override
	    public void onTextChanged(CharSequence s, int start, int before,
		    int count) {
	    }
	    @Override
	    public void beforeTextChanged(CharSequence s, int start, int count,
		    int after) {
	    }
	    @Override
	    public void afterTextChanged(Editable s) {
		IdLabel item = (IdLabel) list.get(position);
		item.label = s.toString();
	    }
	});
	
	IdLabel item = (IdLabel) list.get(position);
	String text = item.label;
	// Restores saved text when rows are rebuilt; the watcher is already attached, so this writes
	// the same label back.
	if (!StringUtils.isEmpty(text)) {
	    etContentAttachText.setText(text);
	}
    }
    
    /**
     * Swaps the backing list without notifying or resizing.
     */
    public void setList(List list) {
	this.list = list;
    }
    
    /**
     * Sums the row heights so the list takes its full height; e.g. three 200 px rows with a 2 px
     * divider give 600 + 2 × 2 = 604 px, and an empty list gives 0.
     */
    public void setListViewHeightBasedOnChildren() {
	ListAdapter listAdapter = activity.listView.getAdapter();
	if (listAdapter == null) {
	    return;
	}
	
	int totalHeight = 0;
	// 累加各项高度
	for (int i = 0; i < listAdapter.getCount(); i++) {
	    View listItem = listAdapter.getView(i, null, activity.listView);
	    // measure(0, 0) passes unspecified specs, so each row reports its natural height.
	    listItem.measure(0, 0);
	    totalHeight = totalHeight + listItem.getMeasuredHeight();
	}
	// 设置高度
	ViewGroup.LayoutParams params = activity.listView.getLayoutParams();
	params.height = totalHeight
		+ (activity.listView.getDividerHeight() * Math.max(listAdapter
			.getCount() - 1, 0));
	activity.listView.setLayoutParams(params);
    }
}
