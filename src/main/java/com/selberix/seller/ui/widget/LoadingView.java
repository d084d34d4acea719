/*
 * Shows a loading panel or a network-error panel and implements LoadingCallback, so a loader can
 * drive it through onLoading, onNetworkError and onLoadComplete. The child panels are looked up in
 * onFinishInflate, which runs when this view is inflated from a layout. The isNeedShowLoading flag
 * ties the calls together: onLoading shows the spinner once, onNetworkError re-arms it, and
 * onLoadComplete fades the whole view out.
 */
package com.selberix.seller.ui.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.selberix.seller.R;
import com.selberix.seller.util.LoadingCallback;
import com.selberix.seller.util.RetryAction;

/**
 * 加载控件
 * 
 * @ClassName LoadingView
 */
public class LoadingView extends LinearLayout implements LoadingCallback {

	/**
	 * Rebuilt on each network error and shared by the error panel and the refresh button.
	 */
	private View.OnClickListener clickListener;

	public View loadingLayout;
	
	public View networkErrorLayout;
	
	public View refresh_btn;

	// 是否需要显示Loading
	private boolean isNeedShowLoading = true;

	public LoadingView(Context context) {
		this(context, null);
	}

	public LoadingView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LoadingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Any android:id from XML is replaced by R.id.loadingView.
		setId(R.id.loadingView);
		final LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.loading, this, true);
	}

	private void fadeOut() {
		// Fades alpha to 0 over 500 ms, then hides the view and restores its alpha, so it shows
		// opaque when shown again.
		ObjectAnimator anim = ObjectAnimator.ofFloat(this, "alpha", 0).setDuration(500);
		anim.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				setVisibility(GONE);
				setAlpha(1);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

		});
		anim.start();
	}

	private void initView() {
		loadingLayout = findViewById(R.id.loadingLayout);
		networkErrorLayout = findViewById(R.id.networkErrorLayout);
		refresh_btn = findViewById(R.id.refresh_btn);
	}

	public LoadingCallback getLoadingListener() {
		return this;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initView();
	}

	@Override
	public void onLoadComplete() {
		try {
			// Skips the fade when the view is already hidden; a finished fade leaves it GONE with
			// alpha 1.
			if (getVisibility() != View.GONE) {
				fadeOut();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onLoading() {
		try {
			if (isNeedShowLoading) {
				// Cleared on the first show, so repeated onLoading calls do nothing until
				// onNetworkError sets it back; onLoadComplete does not reset it.
				isNeedShowLoading = false;
				setVisibility(VISIBLE);
				loadingLayout.setVisibility(VISIBLE);
				networkErrorLayout.setVisibility(GONE);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onNetworkError(final RetryAction retryAction) {
		try {
			// The listener is built anew for each error, so the retry runs this error's retryAction.
			clickListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					retryAction.retry();
				}
			};

			setVisibility(VISIBLE);
			networkErrorLayout.setVisibility(VISIBLE);
			networkErrorLayout.setOnClickListener(clickListener);
			refresh_btn.setOnClickListener(clickListener);

			// Re-arms onLoading, so the next onLoading call swaps this panel for the spinner.
			isNeedShowLoading = true;
			loadingLayout.setVisibility(GONE);
		} catch (Exception e) {
		}
	}

}
