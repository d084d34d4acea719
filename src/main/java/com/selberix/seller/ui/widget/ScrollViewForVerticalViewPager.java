/*
 * Shares vertical drags with its parent. While its content can still scroll, it keeps the parent
 * from intercepting touches. Once it is scrolled to the bottom, it lets the parent intercept and
 * also passes the move events to it.
 */
package com.selberix.seller.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 用于垂直ViewPager中的ScrollView
 */
public class ScrollViewForVerticalViewPager extends BaseScrollView {
	public ScrollViewForVerticalViewPager(Context context) {
		this(context, null);
	}

	public ScrollViewForVerticalViewPager(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ScrollViewForVerticalViewPager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 请求父控件不拦截点击事件
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// 判断scrollView的滑动冲突：滑到底部时交给父控件处理
			if (getChildAt(0).getMeasuredHeight() <= getScrollY() + getHeight()) {
				getParent().requestDisallowInterceptTouchEvent(false);
				((View) getParent()).onTouchEvent(ev);
			} else {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			getParent().requestDisallowInterceptTouchEvent(false);
			break;

		default:
			break;
		}

		// An exception from the normal dispatch is dropped and the event is reported as unhandled.
		try {
			return super.dispatchTouchEvent(ev);
		} catch (Exception e) {
		}
		return false;
	}
}
