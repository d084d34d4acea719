/*
 * Base adapter for ListView and GridView: it owns the item list, inflates the row layout when no
 * view is recycled, and hands the view to the subclass to bind. Subclasses set layoutResId inside
 * setLayoutResId, which the constructor calls, so the layout id is known before any row is built.
 */
package com.selberix.seller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView/GridView的Adapter基类：子类指定布局并绑定每一项
 */
public abstract class BaseListAdapter2 extends BaseAdapter {

	protected Context context;

	protected int layoutResId;

	/**
	 * Raw list of items; it is never replaced, only appended to by setList.
	 */
	private List list = new ArrayList();

	public BaseListAdapter2(Context context) {
		this.context = context;
		// Runs inside this constructor, so fields a subclass initialises in its own constructor
		// are not yet set when it runs.
		setLayoutResId();
	}

	/** 设置每一项的布局 layoutResId */
	protected abstract void setLayoutResId();

	/** 绑定第position项到convertView */
	protected abstract void getView(int position, View convertView);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated against parent without being attached, so the parent's layout params apply
			// to the row.
			convertView = LayoutInflater.from(context).inflate(layoutResId, parent, false);
		}
		getView(position, convertView);
		return convertView;
	}

	public <T extends View> T findView(View parent, int id) {
		return ViewUtils.findCachedView(parent, id);
	}

	public List getList() {
		return list;
	}

	/** 追加到列表末尾（第一页前由调用者先clear） */
	public void setList(List list) {
		// Does not refresh the view; the caller must call notifyDataSetChanged afterwards.
		this.list.addAll(list);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change whenever items are inserted or removed.
		return position;
	}
}
