/*
 * Shows the seller's sold-out commodities in a paged pull-to-refresh list and puts them back on
 * sale or deletes them. It mirrors the on-sale fragment: pages of ten come from the same list
 * endpoint with online=0, replies are routed by request code in onResponse, and
 * optionCommodityTemp and optionIndex connect a menu selection to the later removal of its row.
 * Row taps and event 13312 open the sold-out menu, whose choice returns as event 13319. Bulk
 * actions come in as events that use the adapter's checked keys. A successful resale posts event
 * 13321 so the on-sale fragment reloads, and event 13331 from that fragment makes this list reload
 * in turn.
 */
package com.selberix.seller.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.VolleyError;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.selberix.seller.ApiEndpoint;
import com.selberix.seller.R;
import com.selberix.seller.model.Commodity;
import com.selberix.seller.model.EventMessage;
import com.selberix.seller.ui.activity.CommodityAddSelfActivity;
import com.selberix.seller.ui.activity.CommodityDetail2Activity;
import com.selberix.seller.ui.activity.CommodityManageActivity;
import com.selberix.seller.ui.dialog.CommodityManageSoldOutMenuDialog;
import com.selberix.seller.util.ApiClient;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommodityManageSoldOutFragment extends
		CommodityManageBaseFragment {

	@Override
	protected void itemClick(AdapterView parent, View view, int position,
			long id) {
		optionCommodityTemp = (Commodity) parent.getAdapter().getItem(position);
		if (optionCommodityTemp != null) {
			// Removes the header count from the list position, so with one header a tap at
			// position 2 gives optionIndex 1.
			optionIndex = position - listView.getRefreshableView().getHeaderViewsCount();
			onOptionClick();
		}
	}

	private final int VIEW_PAGER_INDEX = 1;

	/**
	 * Reuses the on-sale layout, so both lists share one view structure.
	 */
	public CommodityManageSoldOutFragment() {
		super(R.layout.fragment_commodity_manage_onsale);
	}

	@Override
	public void onErrorResponse(VolleyError error, int requestCode) {
		super.onErrorResponse(error, requestCode);
		if (ApiEndpoint.Commodity_List_Manage.requestCode == requestCode) {
			listViewOnComplete();
		}
	}

	@Override
	public void onEvent(EventMessage msg) {
		super.onEvent(msg);
		int msgId = msg.what;
		if (13319 == msgId) {
			// an entry of the option menu was clicked
			switch ((Integer) msg.args[0]) {
			case R.id.tvResale:
				requestResale(optionCommodityTemp.unItemId);
				break;
			case R.id.tvEdit_SoldOut:
				onEditSoldOutClick();
				break;
			case R.id.tvDel:
				requestDel(optionCommodityTemp.unItemId);
				break;
			default:
				break;
			}
		} else if (13312 == msgId) {
			// Event 13312 carries the index in args[1] and the commodity in args[2], like 13311 in
			// the on-sale fragment.
			optionCommodityTemp = (Commodity) msg.args[2];
			optionIndex = (Integer) msg.args[1];
			onOptionClick();
		} else if (13300 == msgId) {
			// The mapping is the reverse of the on-sale fragment: the value 1, which matches
			// VIEW_PAGER_INDEX here, follows args[1], and the value 0 hides the options.
			switch ((Integer) msg.args[0]) {
			case 1:
				boolean isImageMode = (Boolean) msg.args[1];
				onSaleAdapter.setOptionVisibility(isImageMode ? View.VISIBLE : View.GONE);
				break;

			case 0:
				onSaleAdapter.setOptionVisibility(View.GONE);
				break;
			}
		} else if (13303 == msgId) {
			int position = (Integer) msg.args[0];
			// Bulk actions here run only for position 1, so an event meant for the on-sale tab is
			// ignored.
			if (position == 1) {
				requestDel(onSaleAdapter.getCheckedKeys());
			}
		} else if (13301 == msgId) {
			int position = (Integer) msg.args[0];
			if (position == 1) {
				requestResale(onSaleAdapter.getCheckedKeys());
			}
		} else if (13304 == msgId) {
			int position = (Integer) msg.args[0];
			if (position == 1) {
				boolean checked = (Boolean) msg.args[1];
				onSaleAdapter.setAllChecked(checked);
			}
		} else if (13331 == msgId) {
			// Event 13331 is posted by the on-sale fragment after items go off sale; page 1 makes
			// the reply rebuild the list.
			page = 1;
			requestCommodityListSoldOut();
		}
	}

	/**
	 * Both branches use plain startActivity, so nothing here refreshes the row after an edit;
	 * saleType values other than 0 and 1 do nothing.
	 */
	private void onEditSoldOutClick() {
		if (optionCommodityTemp.saleType == 0) {
			Intent intent = new Intent(context, CommodityDetail2Activity.class);
			intent.putExtra("itemId", optionCommodityTemp.itemId);
			startActivity(intent);
		} else if (1 == optionCommodityTemp.saleType) {
			Intent intent = new Intent(getActivity(),
					CommodityAddSelfActivity.class);
			intent.putExtra("itemId", optionCommodityTemp.itemId);
			startActivity(intent);
		}
	}

	/**
	 * Sends the same indexed keys as requestDel, but to the on-sale endpoint; two ids become
	 * un_item_ids[0] and un_item_ids[1].
	 */
	private void requestResale(String... unitemIds) {
		Map<String, String> params = new HashMap<String, String>();
		for (int index = 0; index < unitemIds.length; index++) {
			params.put("un_item_ids[" + index + "]", unitemIds[index]);
		}
		ApiClient.getWithQuery(ApiEndpoint.Commodity_OnSale.getUrl(), params,
				ApiEndpoint.Commodity_OnSale.requestCode, this);
	}

	private void requestDel(String... ids) {
		Map<String, String> params = new HashMap<String, String>();
		for (int index = 0; index < ids.length; index++) {
			params.put("un_item_ids[" + index + "]", ids[index]);
		}
		ApiClient.getWithQuery(ApiEndpoint.Commodity_Del.getUrl(), params,
				ApiEndpoint.Commodity_Del.requestCode, this);
	}

	protected int page = 1;
	protected List listResponseTemp = new ArrayList();

	/**
	 * Only an empty reply clears this flag, so the first empty list this fragment receives, at any
	 * page, shows no toast and later empty lists do.
	 */
	boolean isFirstRequest = true;

	@Override
	protected void startRequest() {
		requestCommodityListSoldOut();
	}

	private void requestCommodityListSoldOut() {
		Map<String, String> params = new HashMap<String, String>();
		// online=0 selects sold-out items; page and limit work as in the on-sale fragment.
		params.put("online", "0");
		params.put("page", page + "");
		params.put("limit", "10");
		ApiClient.getWithQuery(ApiEndpoint.Commodity_List_Manage.getUrl(), params,
				ApiEndpoint.Commodity_List_Manage.requestCode, this);
	}

	private void listViewOnComplete() {
		if (listView != null) {
			listView.onRefreshComplete();
		}
	}

	@Override
	public void onResponse(String response, int requestCode) {
		super.onResponse(response, requestCode);
		if (ApiEndpoint.Commodity_List_Manage.requestCode == requestCode) {
			listViewOnComplete();
			JSONObject result = JSON.parseObject(response);
			if (result.getIntValue("error") == 0) {
				// A reply for page 1 clears the rows first; the page then advances after any
				// successful reply.
				if (page == 1) {
					onSaleAdapter.items.clear();
					// The list must hear of the clear too, as an empty page below does not notify.
					onSaleAdapter.notifyDataSetChanged();
				}
				page++;
				// parse
				listResponseTemp.clear();
				JSONArray listResults = result.getJSONObject("data")
						.getJSONArray("list");
				if (listResults.size() == 0) {
					if (isFirstRequest) {
						isFirstRequest = false;
					} else {
						toast(getString(R.string.no_more_data));
					}
				} else {
					// Unlike the on-sale parse, un_item_url is not read, so unItemUrl stays unset
					// on these rows.
					for (int index = 0; index < listResults.size(); index++) {
						JSONObject itemResult = listResults
								.getJSONObject(index);
						Commodity commodityResponse = new Commodity();
						commodityResponse.unItemId = itemResult
								.getString("un_item_id");
						commodityResponse.itemId = itemResult
								.getString("item_id");
						commodityResponse.itemName = itemResult
								.getString("item_name");
						commodityResponse.itemPic = itemResult
								.getString("item_pic");
						commodityResponse.saleType = itemResult
								.getIntValue("from_unioner");
						commodityResponse.itemPrice = itemResult
								.getString("item_price");
						commodityResponse.itemPriceFee = itemResult
								.getString("item_price_fee");
						commodityResponse.itemNum = itemResult
								.getString("item_num");
						commodityResponse.itemPriceReward = itemResult
								.getString("item_price_reward");
						commodityResponse.itemReturnBean = itemResult
								.getIntValue("item_return_bean");
						listResponseTemp.add(commodityResponse);
					}
					onSaleAdapter.addItems(listResponseTemp);
					onSaleAdapter.notifyDataSetChanged();
				}
			} else {
				toast(result.getString("msg"));
			}

		} else if (ApiEndpoint.Commodity_Del.requestCode == requestCode) {
			JSONObject result = JSON.parseObject(response);
			if (result.getIntValue("error") == 0) {
				// A set optionCommodityTemp selects single-row removal at optionIndex; otherwise
				// every checked row is removed.
				if (optionCommodityTemp != null) {
					onSaleAdapter.removeItem(optionIndex);
					super.clearOptionStatus();
				} else {
					onSaleAdapter.removeCheckedItems();
				}
				onSaleAdapter.notifyDataSetChanged();
				((CommodityManageActivity) getActivity()).setCheckAll(false);
				toast("删除成功");
			} else {
				toast(result.getString("msg"));
			}

		} else if (ApiEndpoint.Commodity_OnSale.requestCode == requestCode) {
			JSONObject result = JSON.parseObject(response);
			if (result.getIntValue("error") == 0) {
				if (optionCommodityTemp != null) {
					onSaleAdapter.removeItem(optionIndex);
					super.clearOptionStatus();
				} else {
					onSaleAdapter.removeCheckedItems();
				}
				onSaleAdapter.notifyDataSetChanged();
				((CommodityManageActivity) getActivity()).setCheckAll(false);
				toast("上架成功");
				// Makes the on-sale fragment reload from page 1 so that it shows the items just
				// put back on sale.
				eventBusReloadOnSale();
			} else {
				toast(result.getString("msg"));
			}
		}
	}

	@Override
	protected void setOptionEventType() {
		super.setOptionEventTypeSoldOut();
	}

	/**
	 * Opens the sold-out menu with the commodity's saleType; the chosen entry is handled in
	 * onEvent under 13319.
	 */
	protected void onOptionClick() {
		CommodityManageSoldOutMenuDialog menuDialog = new CommodityManageSoldOutMenuDialog();
		Bundle b = new Bundle();
		b.putInt("saleType", optionCommodityTemp.saleType);
		menuDialog.setArguments(b);
		menuDialog.show(getFragmentManager(), getClass().getName());
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// Pull-down restarts at page 1, while pull-up below reuses the page already advanced by
		// the previous reply.
		page = 1;
		requestCommodityListSoldOut();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		requestCommodityListSoldOut();
	}

	/**
	 * 上架后，重新加载在售商品
	 */
	private void eventBusReloadOnSale() {
		// The message is addressed only to the on-sale fragment, which resets to page 1 and
		// reloads when it receives 13321.
		EventBus bus = EventBus.getDefault();
		EventMessage msg = new EventMessage(0);
		msg.what = 13321;
		msg.sourceClass = getClass();
		msg.targetClasses = new Class[] { CommodityManageOnSaleFragment.class };
		bus.post(msg);
	}
}
