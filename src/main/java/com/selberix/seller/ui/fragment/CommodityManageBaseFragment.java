/*
 * Base for the two product-management tabs. onFragmentInit sets up the pull-to-refresh list and
 * the adapter, lets the subclass choose the adapter's menu event type, and then starts the
 * subclass's list request. optionCommodityTemp and optionIndex hold the product chosen from a row
 * menu; -1 and null stand for a batch action. The fragment receives EventBus events only between
 * onStart and onStop. Subclasses fill in onResponse, itemClick and the refresh callbacks.
 */
package com.selberix.seller.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selberix.seller.R;
import com.selberix.seller.adapter.OnSaleCommodityAdapter;
import com.selberix.seller.model.Commodity;
import com.selberix.seller.model.EventMessage;
import com.selberix.seller.ui.BaseFragment;
import com.selberix.seller.util.ResponseCallback;

import de.greenrobot.event.EventBus;

/**
 * 商品管理两个标签（出售中、已下架）共用的基类：列表、适配器、单个商品的操作状态和事件注册
 */
public abstract class CommodityManageBaseFragment extends BaseFragment implements ResponseCallback,
		PullToRefreshBase.OnRefreshListener2 {

	protected PullToRefreshListView listView;

	protected OnSaleCommodityAdapter onSaleAdapter;

	/**
	 * 当前通过菜单操作的商品，为null时表示批量操作
	 */
	protected Commodity optionCommodityTemp;

	/**
	 * 当前通过菜单操作的商品在列表中的位置
	 */
	protected int optionIndex = -1;

	public CommodityManageBaseFragment(int layoutResId) {
		super(layoutResId);
	}

	@Override
	protected void onFragmentInit(Bundle savedInstanceState) {
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(this);
		onSaleAdapter = new OnSaleCommodityAdapter(context);
		// Must run after the adapter is created, because both helpers below write
		// onSaleAdapter.sourceType.
		setOptionEventType();
		listView.setAdapter(onSaleAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				itemClick(parent, view, position, id);
			}
		});
		// Called last, once the list and the adapter are ready to receive data.
		startRequest();
	}

	/**
	 * 列表项点击
	 */
	protected void itemClick(AdapterView parent, View view, int position, long id) {
	}

	/**
	 * 请求商品列表
	 */
	protected abstract void startRequest();

	/**
	 * 设置列表中商品菜单按钮发出的事件类型
	 */
	protected abstract void setOptionEventType();

	/**
	 * Helpers for setOptionEventType; each one stores a fixed event type on the adapter.
	 */
	protected void setOptionEventTypeOnSale() {
		onSaleAdapter.sourceType = 13311;
	}

	protected void setOptionEventTypeSoldOut() {
		onSaleAdapter.sourceType = 13312;
	}

	/**
	 * 清除单个商品的操作状态
	 */
	protected void clearOptionStatus() {
		// Returns to the batch state: no product and index -1.
		optionCommodityTemp = null;
		optionIndex = -1;
	}

	@Override
	public void onResponse(String response, int requestCode) {
	}

	@Override
	public void onErrorResponse(VolleyError error, int requestCode) {
	}

	/**
	 * A subclass that overrides onEvent and skips super loses this reset.
	 */
	public void onEvent(EventMessage msg) {
		// 批量上架、下架、删除时按选中的商品处理，不再是菜单操作过的那一个
		int msgId = msg.what;
		if (13301 == msgId || 13302 == msgId || 13303 == msgId) {
			clearOptionStatus();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registered in onStart and removed in onStop, so events posted while the fragment is
		// stopped are not delivered to it, except sticky ones, which arrive when it registers
		// again.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}
}
