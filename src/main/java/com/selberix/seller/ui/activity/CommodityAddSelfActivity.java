/*
 * Lets the seller create or edit a self-run commodity. With an "itemId" extra, the screen first
 * loads that item and fills the form; without it, the form starts empty. Pictures come from the
 * base class's pick-and-crop flow: each cropped file is uploaded, and each returned path is
 * appended to picUrls and shown as a thumbnail in layoutPics. On OK the form is validated and
 * posted to the add or the edit endpoint, and onResponse tells the three server replies apart by
 * request code. Both add and edit close the screen with RESULT_OK and the item id, and a
 * successful add also opens the result screen.
 */
package com.selberix.seller.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selberix.seller.ApiEndpoint;
import com.selberix.seller.R;
import com.selberix.seller.ui.BaseChoosePicActivity;
import com.selberix.seller.util.ApiClient;
import com.selberix.seller.util.DialogUtils;
import com.selberix.seller.util.FileUploadTask;
import com.selberix.seller.util.ImageLoaderConfig;
import com.selberix.seller.util.PriceCalculator;
import com.selberix.seller.util.ResponseCallback;
import com.selberix.seller.util.StringUtils;
import com.selberix.seller.util.UploadCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 添加或编辑自营商品。带"itemId"时为编辑
 */
public class CommodityAddSelfActivity extends BaseChoosePicActivity implements ResponseCallback, UploadCallback {

	/** 编辑的商品ID, 添加时为空 */
	private String itemId;

	private EditText etName;
	private EditText etPrice;
	private EditText etInventory;
	private EditText etDescription;
	private LinearLayout layoutPics;

	/** 已上传的图片地址 */
	private List<String> picUrls = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commodity_add_self);
		// A null or empty itemId means add mode. The same test picks the title, whether the detail
		// is loaded and which endpoint OK posts to.
		itemId = getIntent().getStringExtra("itemId");
		getHeaderView().setCenterText(StringUtils.isEmpty(itemId) ? "添加自营商品" : "编辑自营商品").addBackIcon();

		etName = findView(R.id.etName);
		etPrice = findView(R.id.etPrice);
		etInventory = findView(R.id.etInventory);
		etDescription = findView(R.id.etDescription);
		layoutPics = findView(R.id.layoutPics);
		setOnClickListener(R.id.ivAddPic, R.id.btnOK);

		// Only edit mode loads existing data. The detail response fills the fields and pushes its
		// pictures through addPic.
		if (!StringUtils.isEmpty(itemId)) {
			requestCommodityDetail();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ivAddPic:
			showMenuDialog();
			setCropParams(1, 1, 640, 640);
			break;
		case R.id.btnOK:
			onOKClick();
			break;
		default:
			break;
		}
	}

	private void requestCommodityDetail() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("item_id", itemId);
		ApiClient.getWithQuery(ApiEndpoint.Commodity_Detail_Self.getUrl(), params,
				ApiEndpoint.Commodity_Detail_Self.requestCode, this);
	}

	/**
	 * Checks run in order and stop at the first failure with a single toast. The description is
	 * optional and is sent untrimmed.
	 */
	private void onOKClick() {
		String name = etName.getText().toString().trim();
		String price = etPrice.getText().toString().trim();
		String inventory = etInventory.getText().toString().trim();
		if (StringUtils.isEmpty(name)) {
			toast("请输入商品名称");
			return;
		}
		// The name only has to be non-empty after trimming, while price and inventory must also
		// pass StringUtils.isNumber.
		if (!StringUtils.isNumber(price)) {
			toast("请输入正确的价格");
			return;
		}
		if (!StringUtils.isNumber(inventory)) {
			toast("请输入库存");
			return;
		}
		if (picUrls.size() == 0) {
			toast("请添加商品图片");
			return;
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("item_name", name);
		// 价格以分提交
		params.put("item_price", PriceCalculator.formatYuanToFen(price));
		params.put("item_num", inventory);
		params.put("item_detail", etDescription.getText().toString());
		// For example, with pictures A and B the request carries item_pic=A, item_pics[0]=A and
		// item_pics[1]=B.
		params.put("item_pic", picUrls.get(0));
		// 图片以item_pics[0], item_pics[1]...提交
		for (int index = 0; index < picUrls.size(); index++) {
			params.put("item_pics[" + index + "]", picUrls.get(index));
		}
		// The dialog is closed in the add or edit branch of onResponse, or in onErrorResponse.
		DialogUtils.showProgress(context, "请稍候");
		if (StringUtils.isEmpty(itemId)) {
			ApiClient.post(ApiEndpoint.Commodity_Add_Self.getUrl(), params,
					ApiEndpoint.Commodity_Add_Self.requestCode, this);
		} else {
			// item_id is put only for edit, so an add request never carries it.
			params.put("item_id", itemId);
			ApiClient.post(ApiEndpoint.Commodity_Edit_Self.getUrl(), params,
					ApiEndpoint.Commodity_Edit_Self.requestCode, this);
		}
	}

	private void addPic(String url) {
		picUrls.add(url);
		// The view is inflated without attaching, so that addView can place it at childCount - 1.
		// With one thumbnail plus the add button, childCount is 2 and the new view goes in at
		// index 1, just before the button.
		ImageView ivPic = (ImageView) LayoutInflater.from(context).inflate(
				R.layout.activity_commodity_add_self_pic_item, layoutPics, false);
		// 新图片放在添加按钮前面
		layoutPics.addView(ivPic, layoutPics.getChildCount() - 1);
		ImageLoaderConfig.getImageLoader().displayImage(url, ivPic);
	}

	@Override
	protected void onCropResultSuccess(Intent data) {
		// Uploads cropFile, which the base class prepares, to the shared file-upload endpoint; the
		// outcome arrives in onPostExecute.
		Map<String, String> params = new HashMap<String, String>();
		params.put("path", "item");
		params.put("crop", "");
		new FileUploadTask(context, ApiEndpoint.Comm_FileUpload.getUrl(), params, this).execute(cropFile);
	}

	@Override
	public void onPostExecute(String result) {
		// 上传失败时result为null
		if (result == null) {
			return;
		}
		// Only error == 0 adds the returned file_path. Otherwise the server message is toasted and
		// picUrls stays unchanged.
		JSONObject json = JSON.parseObject(result);
		if (json.getIntValue("error") == 0) {
			addPic(json.getString("file_path"));
		} else {
			toast(json.getString("msg"));
		}
	}

	@Override
	public void onResponse(String response, int requestCode) {
		// All three replies use the same envelope: error == 0 means success, and msg holds the
		// text to show otherwise.
		JSONObject json = JSON.parseObject(response);
		if (ApiEndpoint.Commodity_Detail_Self.requestCode == requestCode) {
			if (json.getIntValue("error") == 0) {
				JSONObject data = json.getJSONObject("data");
				etName.setText(data.getString("item_name"));
				etPrice.setText(PriceCalculator.formatFenToYuan(data.getString("item_price")));
				etInventory.setText(data.getString("item_num"));
				etDescription.setText(data.getString("item_detail"));
				// Prefers the item_pics array and falls back to the single item_pic only when the
				// array is missing or empty, so the main picture is not added twice.
				JSONArray pics = data.getJSONArray("item_pics");
				if (pics != null && pics.size() > 0) {
					for (int index = 0; index < pics.size(); index++) {
						addPic(pics.getString(index));
					}
				} else if (!StringUtils.isEmpty(data.getString("item_pic"))) {
					addPic(data.getString("item_pic"));
				}
			} else {
				toast(json.getString("msg"));
			}
		} else if (ApiEndpoint.Commodity_Add_Self.requestCode == requestCode) {
			// Closes the dialog opened by onOKClick before either outcome is handled; the detail
			// branch opens none.
			DialogUtils.dismissProgress();
			if (json.getIntValue("error") == 0) {
				String newItemId = json.getJSONObject("data").getString("item_id");
				// The new id goes back to the caller under "itemId" and to the result screen under
				// "item_id".
				setResult(RESULT_OK, new Intent().putExtra("itemId", newItemId));
				startActivity(new Intent(context, CommodityAddSelfResultActivity.class).putExtra("item_id", newItemId));
				finish();
			} else {
				toast(json.getString("msg"));
			}
		} else if (ApiEndpoint.Commodity_Edit_Self.requestCode == requestCode) {
			DialogUtils.dismissProgress();
			if (json.getIntValue("error") == 0) {
				toast("保存成功");
				// Editing returns the id this screen was opened with.
				setResult(RESULT_OK, new Intent().putExtra("itemId", itemId));
				finish();
			} else {
				toast(json.getString("msg"));
			}
		}
	}

	@Override
	public void onErrorResponse(VolleyError error, int requestCode) {
		// A failed request only closes the progress dialog and shows no message. The form keeps
		// its contents, so OK can be pressed again.
		DialogUtils.dismissProgress();
	}
}
