/*
 * Wraps a list's scroll events. onScroll forwards to a custom OnScrollListener, and
 * onScrollStateChanged calls OnLoadMoreListener when the sticky-header list shows its last item.
 * All three collaborators are set through setters and must be set before the list scrolls.
 */
package com.selberix.seller.ui.widget;

import android.widget.AbsListView;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class StickyHeaderListViewScrollListener implements AbsListView.OnScrollListener {

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	public interface OnScrollListener {
		void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}

	OnLoadMoreListener onLoadMoreListener;

	OnScrollListener onScrollListener;

	StickyListHeadersListView stickyListHeadersListView;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Checks the sticky-header list rather than the view argument, on touch-scroll start or on
		// becoming idle; it fires again on each such change while the end stays visible, for
		// example with a count of 20 and last visible position 19.
		if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
				|| scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
				&& stickyListHeadersListView.getLastVisiblePosition() == stickyListHeadersListView.getCount() - 1) {
			onLoadMoreListener.onLoadMore();
		}
	}

	public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
		this.onLoadMoreListener = onLoadMoreListener;
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	public void setStickyListHeadersListView(StickyListHeadersListView stickyListHeadersListView) {
		this.stickyListHeadersListView = stickyListHeadersListView;
	}
}
