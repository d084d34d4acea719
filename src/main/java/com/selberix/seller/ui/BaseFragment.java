/*
 * Base fragment that inflates a fixed layout, sends the header's clicks to onClick, and then hands
 * over to the subclass through onFragmentInit. Views are looked up in rootView, so findViewById
 * and the helpers built on it only work after onCreateView has run. It also offers toasts, click
 * wiring, starting activities and the status-bar height.
 */
package com.selberix.seller.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.selberix.seller.R;
import com.selberix.seller.ui.widget.HeaderView;
import com.selberix.seller.ui.widget.LoadingView;
import com.selberix.seller.util.AppEnvironment;
import com.selberix.seller.util.LoadingCallback;

/**
 * Fragment基类：加载布局，头部、点击事件和常用方法
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

	/**
	 * Set from getActivity in onCreateView, so it is null until the view is created.
	 */
	protected Context context;

	private final int layoutResId;

	private View rootView;

	public BaseFragment(int layoutResId) {
		this.layoutResId = layoutResId;
	}

	/** 布局加载后初始化 */
	protected abstract void onFragmentInit(Bundle savedInstanceState);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		context = getActivity();
		// Inflated without being attached; the returned view is added to the container by the
		// fragment system.
		rootView = inflater.inflate(layoutResId, container, false);
		HeaderView headerView = getHeaderView();
		if (headerView != null) {
			headerView.setOnClickListener(this);
		}
		// Runs last, after rootView and the header listener are set, so subclasses can look up
		// views here.
		onFragmentInit(savedInstanceState);
		return rootView;
	}

	public View findViewById(int id) {
		return rootView.findViewById(id);
	}

	public HeaderView getHeaderView() {
		// Null when the layout has no view with id headerView.
		return (HeaderView) findViewById(R.id.headerView);
	}

	public LoadingView getLoadingView() {
		return (LoadingView) findViewById(R.id.loadingView);
	}

	public LoadingCallback getLoadingListener() {
		LoadingView loadingView = getLoadingView();
		// Null when the layout has no loading view.
		return loadingView == null ? null : loadingView.getLoadingListener();
	}

	public void toast(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public void setOnClickListener(int... ids) {
		for (int id : ids) {
			// Every id must exist in rootView; otherwise findViewById returns null and this line
			// throws.
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
	}

	public void startActivity(Class<?> cls) {
		startActivity(new Intent(context, cls));
	}

	public int getStatusBarHeight() {
		// Asks the platform for its status_bar_height dimension; if that id is missing, it falls
		// back to 24dp converted to pixels.
		int statusBarHeightId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (statusBarHeightId > 0) {
			return getResources().getDimensionPixelSize(statusBarHeightId);
		}
		return AppEnvironment.dpToPx(context, 24);
	}

	public void runOnUiThread(Runnable action) {
		// Throws if the fragment is detached, because getActivity then returns null.
		getActivity().runOnUiThread(action);
	}
}
