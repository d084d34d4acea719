/*
 * Shows the seller's on-sale commodities in a paged pull-to-refresh list and runs the actions a
 * seller can take on them. Pages of ten are requested with online=1, and every network reply comes
 * back through onResponse, which routes it by request code. Tapping a row or receiving event 13311
 * stores the chosen commodity and its adapter index in optionCommodityTemp and optionIndex, then
 * opens a menu dialog. The chosen menu entry returns through onEvent as event 13319, and bulk
 * actions arrive as other events that use the adapter's checked keys. The sold-out and delete
 * replies use that stored state to decide between removing one row and removing all checked rows.
 * A successful sold-out also posts an event that makes the sold-out fragment reload.
 */
package com.selberix.seller.ui.fragment;

import android.app.Activity;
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
import com.selberix.seller.ui.SimpleWebViewActivity;
import com.selberix.seller.ui.activity.CommodityAddSelfActivity;
import com.selberix.seller.ui.activity.CommodityDetail2Activity;
import com.selberix.seller.ui.activity.CommodityManageActivity;
import com.selberix.seller.ui.activity.CommodityQRCodeActivity;
import com.selberix.seller.ui.dialog.CommodityManageOnSaleMenuDialog;
import com.selberix.seller.ui.dialog.ShareDialog;
import com.selberix.seller.util.ApiClient;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommodityManageOnSaleFragment extends CommodityManageBaseFragment {

	/**
	 * Records the tapped commodity and its index for the later menu and response handling; if the
	 * adapter yields null for the position, no menu opens.
	 */
	@Override
	protected void itemClick(AdapterView parent, View view, int position,
			long id) {
		optionCommodityTemp = (Commodity) parent.getAdapter().getItem(position);
		if (optionCommodityTemp != null) {
			// List positions include header rows, so they are shifted to adapter indexes: with one
			// header, a tap at position 3 gives optionIndex 2, the row that removeItem later
			// drops.
			optionIndex = position - listView.getRefreshableView().getHeaderViewsCount();
			onOptionClick();
		}
	}

	private final int VIEW_PAGER_INDEX = 0;

	/**
	 * 请求编辑自收录商品
	 */
	private final int REQUEST_CODE_EDIT_SELF = 1122;

	/**
	 * Only a successful return from the self-collected edit screen counts; the edited itemId is
	 * fetched again so that refreshCommodityEdit can update the matching row.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (REQUEST_CODE_EDIT_SELF == requestCode
				&& Activity.RESULT_OK == resultCode) {
			String commodityId = data.getStringExtra("itemId");
			requestCommodity(commodityId);
		}
	}

	public CommodityManageOnSaleFragment() {
		super(R.layout.fragment_commodity_manage_onsale);
	}

	@Override
	public void onErrorResponse(VolleyError error, int requestCode) {
		super.onErrorResponse(error, requestCode);
		if (ApiEndpoint.Commodity_List_Manage.requestCode == requestCode) {
			listViewOnComplete();
		}
	}

	/**
	 * The superclass handles the message first, then this class dispatches on msg.what, reading
	 * arguments from msg.args by position.
	 */
	@Override
	public void onEvent(EventMessage msg) {
		super.onEvent(msg);
		int msgId = msg.what;
		if (13319 == msgId) {
			// an entry of the option menu was clicked
			switch ((Integer) msg.args[0]) {
			case R.id.tvSoldOutTab:
				// A single id is sent; because optionCommodityTemp is set, the reply removes the
				// row at optionIndex.
				requestSoldOut(optionCommodityTemp.unItemId);
				break;
			case R.id.tvShare:
				onShareClick();
				break;
			case R.id.tvSticky:
				requestSticky();
				break;
			case R.id.tvEdit:
				onEditClick();
				break;
			case R.id.tvQRCode:
				toCommodityQRCode();
				break;
			case R.id.tvPreview:
				requestPreview();
				break;
			default:
				break;
			}
		} else if (13311 == msgId) {
			// Event 13311 carries the index in args[1] and the commodity in args[2], and leads to
			// the same menu as a row tap.
			optionCommodityTemp = (Commodity) msg.args[2];
			optionIndex = (Integer) msg.args[1];
			onOptionClick();
		} else if (13300 == msgId) {
			// Visibility follows args[1] only when args[0] is 0, the value this class holds in
			// VIEW_PAGER_INDEX; the value 1 hides the options.
			switch ((Integer) msg.args[0]) {
			case 0:
				boolean isImageMode = (Boolean) msg.args[1];
				onSaleAdapter.setOptionVisibility(isImageMode ? View.VISIBLE : View.GONE);
				break;

			case 1:
				onSaleAdapter.setOptionVisibility(View.GONE);
				break;
			}

		} else if (13302 == msgId) {
			int position = (Integer) msg.args[0];
			// Bulk sold-out only runs for position 0 and sends every checked key in one request.
			if (position == 0) {
				requestSoldOut(onSaleAdapter.getCheckedKeys());
			}
		} else if (13303 == msgId) {
			int position = (Integer) msg.args[0];
			if (position == 0) {
				requestDel(onSaleAdapter.getCheckedKeys());
			}
		} else if (13304 == msgId) {
			int position = (Integer) msg.args[0];
			if (position == 0) {
				boolean checked = (Boolean) msg.args[1];
				onSaleAdapter.setAllChecked(checked);
			}
		} else if (13321 == msgId) {
			// Event 13321 is posted by the sold-out fragment after a resale; page 1 makes the
			// reply clear the list before refilling it.
			page = 1;
			requestCommodityListOnSale();
		}
	}

	/**
	 * 跳转到二维码界面
	 */
	private void toCommodityQRCode() {
		Intent intent = new Intent(getActivity(),
				CommodityQRCodeActivity.class);
		intent.putExtra("url", optionCommodityTemp.unItemUrl);
		intent.putExtra("bannerThumbnail", optionCommodityTemp.itemPic);
		intent.putExtra("name", optionCommodityTemp.itemName);
		intent.putExtra("price", optionCommodityTemp.itemPrice);
		startActivity(intent);
	}

	/**
	 * saleType 0 opens the detail screen without a result; saleType 1 opens the self-collected
	 * editor for a result, which onActivityResult handles; any other value does nothing.
	 */
	private void onEditClick() {
		if (optionCommodityTemp.saleType == 0) {
			Intent intent = new Intent(context, CommodityDetail2Activity.class);
			intent.putExtra("itemId", optionCommodityTemp.itemId);
			startActivity(intent);
		} else if (1 == optionCommodityTemp.saleType) {
			Intent intent = new Intent(getActivity(),
					CommodityAddSelfActivity.class);
			intent.putExtra("itemId", optionCommodityTemp.itemId);
			startActivityForResult(intent, REQUEST_CODE_EDIT_SELF);
		}

	}

	/**
	 * Pins one commodity by unItemId; the reply only shows a toast and does not reorder the list.
	 */
	private void requestSticky() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("un_item_id", optionCommodityTemp.unItemId);
		ApiClient.getWithQuery(ApiEndpoint.Commodity_TOP.getUrl(), params,
				ApiEndpoint.Commodity_TOP.requestCode, this);
	}

	/**
	 * Ids are sent as indexed keys: with ids "a" and "b" the query gets un_item_ids[0]=a and
	 * un_item_ids[1]=b, and an empty array sends no such keys.
	 */
	private void requestSoldOut(String... unitemIds) {
		Map<String, String> params = new HashMap<String, String>();
		for (int index = 0; index < unitemIds.length; index++) {
			params.put("un_item_ids[" + index + "]", unitemIds[index]);
		}
		ApiClient.getWithQuery(ApiEndpoint.Commodity_SoldOut.getUrl(), params,
				ApiEndpoint.Commodity_SoldOut.requestCode, this);
	}

	/**
	 * Uses the same indexed-key encoding as requestSoldOut, but sends it to the delete endpoint.
	 */
	private void requestDel(String... ids) {
		Map<String, String> params = new HashMap<String, String>();
		for (int index = 0; index < ids.length; index++) {
			params.put("un_item_ids[" + index + "]", ids[index]);
		}
		ApiClient.getWithQuery(ApiEndpoint.Commodity_Del.getUrl(), params,
				ApiEndpoint.Commodity_Del.requestCode, this);
	}

	/**
	 * The item URL is passed under both "URL" and "url", next to the name and thumbnail used by
	 * the preview screen.
	 */
	private void requestPreview() {
		Intent intent = new Intent(context, SimpleWebViewActivity.class);
		intent.putExtra("URL", optionCommodityTemp.unItemUrl);
		intent.putExtra("ACTION", SimpleWebViewActivity.ACTION_COMMODITY_PREVIEW);
		intent.putExtra("name", optionCommodityTemp.itemName);
		intent.putExtra("url", optionCommodityTemp.unItemUrl);
		intent.putExtra("thumbUrl", optionCommodityTemp.itemPic);
		startActivity(intent);
	}

	private void onShareClick() {

		ShareDialog shareDialog = new ShareDialog();
		shareDialog.shareCommodity(optionCommodityTemp.itemName,
				optionCommodityTemp.unItemUrl, optionCommodityTemp.itemPic,
				null).setWxTransaction("YTIDOMMOC").show(getFragmentManager(),
				getClass().getName());

	}

	/**
	 * The next page to request; 1 means the next successful reply replaces the list instead of
	 * appending to it.
	 */
	protected int page = 1;
	/**
	 * Scratch list reused for every page; it is cleared before each parse and its contents are
	 * handed to addItems.
	 */
	protected List listResponseTemp = new ArrayList();

	@Override
	protected void startRequest() {
		requestCommodityListOnSale();
	}

	/**
	 * The sold-out fragment calls the same endpoint and request code with online=0, and each reply
	 * reaches only the fragment passed as the callback.
	 */
	private void requestCommodityListOnSale() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("online", "1");
		params.put("page", page + "");
		params.put("limit", "10");
		ApiClient.getWithQuery(ApiEndpoint.Commodity_List_Manage.getUrl(), params,
				ApiEndpoint.Commodity_List_Manage.requestCode, this);
	}

	private void requestCommodity(String commodityItemId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("item_id", commodityItemId);
		ApiClient.getWithQuery(ApiEndpoint.Commodity_Detail_Self.getUrl(), params,
				ApiEndpoint.Commodity_Detail_Self.requestCode, this);
	}

	/**
	 * Stops the refresh indicator on both success and error of the list request, and skips the
	 * call while listView is null.
	 */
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
				// A reply for page 1 means a pull-down or reload, so the old rows are dropped
				// first.
				if (page == 1) {
					onSaleAdapter.items.clear();
					// The list must hear of the clear too, as an empty page below does not notify.
					onSaleAdapter.notifyDataSetChanged();
				}
				// The page advances after any successful reply: once page 1 loads, the next
				// pull-up asks for page 2.
				page++;
				// parse
				listResponseTemp.clear();
				JSONArray listResults = result.getJSONObject("data")
						.getJSONArray("list");
				// An empty page leaves the adapter untouched and only shows the no-more-data
				// toast.
				if (listResults.size() == 0) {
					toast(getString(R.string.no_more_data));
				} else {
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
						// from_unioner becomes saleType, which chooses the editor in onEditClick
						// and is passed to the menu dialog.
						commodityResponse.saleType = itemResult
								.getIntValue("from_unioner");
						commodityResponse.itemPrice = itemResult
								.getString("item_price");
						commodityResponse.itemPriceFee = itemResult
								.getString("item_price_fee");
						commodityResponse.itemNum = itemResult
								.getString("item_num");
						commodityResponse.unItemUrl = itemResult
								.getString("un_item_url");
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

		} else if (ApiEndpoint.Commodity_TOP.requestCode == requestCode) {
			JSONObject result = JSON.parseObject(response);
			if (result.getIntValue("error") == 0) {
				toast("置顶成功");
			} else {
				toast(result.getString("msg"));
			}
		} else if (ApiEndpoint.Commodity_SoldOut.requestCode == requestCode) {
			JSONObject result = JSON.parseObject(response);
			if (result.getIntValue("error") == 0) {
				// A set optionCommodityTemp means the request came from the single-item menu;
				// otherwise the checked rows are removed.
				if (optionCommodityTemp != null) {
					onSaleAdapter.removeItem(optionIndex);
					super.clearOptionStatus();
				} else {
					onSaleAdapter.removeCheckedItems();
				}
				onSaleAdapter.notifyDataSetChanged();
				((CommodityManageActivity) getActivity()).setCheckAll(false);
				toast("下架成功");
				// Tells the sold-out list to reload so that it shows the items just taken off
				// sale.
				eventBusReloadSoldOut();
			} else {
				toast(result.getString("msg"));
			}
		} else if (ApiEndpoint.Commodity_Del.requestCode == requestCode) {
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
				toast("删除成功");
			} else {
				toast(result.getString("msg"));
			}

		} else if (ApiEndpoint.Commodity_Detail_Self.requestCode == requestCode) {
			JSONObject result = JSON.parseObject(response);
			if (result.getIntValue("error") == 0) {
				// Only the self-collected edit path requests this detail, so saleType is fixed to
				// 1 instead of being read from the reply.
				JSONObject data = result.getJSONObject("data");
				Commodity commodityDetail = new Commodity();
				commodityDetail.itemId = data.getString("id");
				commodityDetail.typeId = data.getString("type_id");
				commodityDetail.typeName = data.getString("type_name");
				commodityDetail.itemName = data.getString("item_name");
				commodityDetail.itemNo = data.getString("item_no");
				commodityDetail.isNew = data.getString("is_new");
				commodityDetail.itemPrice = data.getString("item_price");
				commodityDetail.itemDetail = data.getString("item_detail");
				commodityDetail.itemPic = data.getString("item_pic");
				commodityDetail.expressFee = data.getString("express_fee");
				commodityDetail.itemNum = data.getString("item_num");
				commodityDetail.saleType = 1;

				refreshCommodityEdit(commodityDetail);
			} else {
				toast(result.getString("msg"));
			}
		}
	}

	/**
	 * 编辑完自收录商品显示更新界面
	 * 
	 * @param commodityDetail
	 *            商品详情的对象数据
	 */
	private void refreshCommodityEdit(Commodity commodityDetail) {

		// Updates only the first row whose itemId matches, then notifies and stops; if no row
		// matches, nothing changes.
		for (Commodity commodity : (List<Commodity>) onSaleAdapter.items) {
			if (commodity.itemId.equals(commodityDetail.itemId)) {
				// 需要更新的字段
				commodity.itemName = commodityDetail.itemName;
				commodity.itemPic = commodityDetail.itemPic;
				commodity.saleType = commodityDetail.saleType;
				commodity.itemPrice = commodityDetail.itemPrice;
				commodity.itemPriceFee = commodityDetail.itemPriceFee;
				commodity.itemNum = commodityDetail.itemNum;
				onSaleAdapter.notifyDataSetChanged();
				break;
			}
		}
	}

	@Override
	protected void setOptionEventType() {
		super.setOptionEventTypeOnSale();
	}

	/**
	 * The menu dialog receives saleType so its entries can depend on it; the chosen entry is
	 * handled in onEvent under 13319.
	 */
	protected void onOptionClick() {
		CommodityManageOnSaleMenuDialog menuDialog = new CommodityManageOnSaleMenuDialog();
		Bundle b = new Bundle();
		b.putInt("saleType", optionCommodityTemp.saleType);
		menuDialog.setArguments(b);
		menuDialog.show(getFragmentManager(), getClass().getName());
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// Pull-down restarts at page 1, so the reply clears the list.
		page = 1;
		requestCommodityListOnSale();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// Pull-up requests the current page value, which the previous successful reply already
		// advanced.
		requestCommodityListOnSale();
	}

	/**
	 * 下架后，重新加载已下架
	 */
	private void eventBusReloadSoldOut() {
		// targetClasses names only the sold-out fragment, which resets to page 1 and reloads when
		// it receives 13331.
		EventBus bus = EventBus.getDefault();
		EventMessage msg = new EventMessage(0);
		msg.what = 13331;
		msg.sourceClass = getClass();
		msg.targetClasses = new Class[] { CommodityManageSoldOutFragment.class };
		bus.post(msg);
	}
}
