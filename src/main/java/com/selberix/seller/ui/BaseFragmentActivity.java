/*
 * Base activity that connects the header's clicks to onClick whenever a layout is set. It also
 * provides helpers for finding views, toasts, click wiring, starting activities, a translucent
 * status bar, the status-bar height and hiding the keyboard. Subclasses override onClick; the base
 * version does nothing.
 */
package com.selberix.seller.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.selberix.seller.R;
import com.selberix.seller.ui.widget.HeaderView;
import com.selberix.seller.ui.widget.LoadingView;
import com.selberix.seller.util.AppEnvironment;
import com.selberix.seller.util.LoadingCallback;

/**
 * Activity基类：头部、加载控件、点击事件和常用方法
 */
public class BaseFragmentActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Refers to the activity itself, giving subclasses and anonymous listeners a Context without
	 * writing ClassName.this.
	 */
	protected Context context = this;

	@Override
	public void setContentView(int layoutResID) {
		// The header is looked up only after super sets the content, because before that the view
		// tree is empty.
		super.setContentView(layoutResID);
		// 头部左右按钮的点击交给onClick
		HeaderView headerView = getHeaderView();
		if (headerView != null) {
			headerView.setOnClickListener(this);
		}
	}

	public HeaderView getHeaderView() {
		return (HeaderView) findViewById(R.id.headerView);
	}

	public LoadingView getLoadingView() {
		return (LoadingView) findViewById(R.id.loadingView);
	}

	public LoadingCallback getLoadingListener() {
		LoadingView loadingView = getLoadingView();
		return loadingView == null ? null : loadingView.getLoadingListener();
	}

	public void toast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T findView(int id) {
		// Unchecked cast: the type at the call site decides T, and a wrong type fails with
		// ClassCastException where the result is assigned.
		return (T) findViewById(id);
	}

	/** 给这些id的View设置点击事件，交给onClick */
	public void setOnClickListener(int... ids) {
		for (int id : ids) {
			// Every id must exist in the current layout, or findViewById returns null and this
			// line throws.
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
	}

	public void startActivity(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}

	/** 透明状态栏，4.4以上 */
	public void translucentStatusBar() {
		// FLAG_TRANSLUCENT_STATUS exists from KitKat (API 19) onwards; earlier versions keep the
		// default status bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}

	public int getStatusBarHeight() {
		int statusBarHeightId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (statusBarHeightId > 0) {
			return getResources().getDimensionPixelSize(statusBarHeightId);
		}
		// Fallback of 24dp converted to pixels when the platform dimension id is not found.
		return AppEnvironment.dpToPx(this, 24);
	}

	public void hideSoftInput() {
		// Uses the focused view's window token; when nothing has focus, the keyboard is left as it
		// is.
		View view = getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
