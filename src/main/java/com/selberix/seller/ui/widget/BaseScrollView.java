/*
 * A ScrollView that reports every change in its vertical scroll offset to a single optional
 * listener.
 */
package com.selberix.seller.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 可监听滚动位置的ScrollView
 */
public class BaseScrollView extends ScrollView {

	public interface OnScrollListener {
		void onScroll(int scrollY);
	}

	private OnScrollListener onScrollListener;

	public BaseScrollView(Context context) {
		this(context, null);
	}

	public BaseScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BaseScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		// Only one listener is kept; a new call replaces the old one, and null stops the reports.
		this.onScrollListener = onScrollListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollListener != null) {
			// Only the new vertical offset t is passed on; horizontal and old values are dropped.
			onScrollListener.onScroll(t);
		}
	}
}
