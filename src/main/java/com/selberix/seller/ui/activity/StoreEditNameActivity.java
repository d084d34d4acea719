/*
 * Edits the store name with the same flow as the other single-field editors: prefill from
 * "storeName", validate, post "store_name" to the store-edit endpoint, and on error 0 hand the
 * name back under "storeName" with RESULT_OK. The activity is its own response callback, so
 * onResponse has to filter on the store-edit request code itself.
 */
package com.selberix.seller.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.InputFilter;

import com.android.volley.VolleyError;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selberix.seller.R;
import com.selberix.seller.ApiEndpoint;
import com.selberix.seller.util.ApiClient;
import com.selberix.seller.util.ResponseCallback;
import com.selberix.seller.util.StringUtils;
import com.selberix.seller.ui.SimpleInputActivity;

import java.util.HashMap;
import java.util.Map;

public class StoreEditNameActivity extends SimpleInputActivity implements ResponseCallback {

	@Override
	protected void initView() {
		getHeaderView().setCenterText(R.string.activity_store_edit_name).addBackIcon();
		
		etInputText.setHint(getString(R.string.store_name_hint));
		etInputText.setSingleLine();
		
		tvInputLabel.setText(getString(R.string.store_name));
		
		btnInput.setText(getString(R.string.save));
		
		String storeName = getIntent().getStringExtra("storeName");
		etInputText.setText(storeName);
		// The length filter is set after setText, so it caps typing at 10 characters but does not
		// trim a longer prefilled name. The length check in onButtonClick still rejects such a
		// name.
		etInputText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
	}

	@Override
	protected void onButtonClick() {
		String storeName = etInputText.getText().toString();
		if( StringUtils.isEmpty(storeName) ){
			toast(getString(R.string.store_name_hint));
			etInputText.requestFocus();
			return;
		}
		
		// The check accepts 2 to 10 characters inclusive. For example, "ab" passes, while a single
		// "a" shows length_limit_format filled with the field label, 2 and 10.
		if (storeName.length() > 10 || storeName.length() < 2) {
			toast(getString(R.string.length_limit_format,
					getString(R.string.store_name), 2, 10));
			etInputText.requestFocus();
			return;
		}
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("store_name", storeName);
		
		ApiClient.post(ApiEndpoint.User_Store_Edit.getUrl(), 
						params, 
						ApiEndpoint.User_Store_Edit.requestCode, 
						this);
	}

	@Override
	public void onErrorResponse(VolleyError error, int requestCode) {
		
	}

	@Override
	public void onResponse(String response, int requestCode) {
		// Replies under any other request code are ignored, so only the store-edit reply can close
		// the screen.
		if (ApiEndpoint.User_Store_Edit.requestCode == requestCode) {
			JSONObject json = JSON.parseObject(response);
			if (json.getIntValue("error") != 0) {
				toast(json.getString("msg"));
			} else {
				toast(getString(R.string.operation_succ));
				Intent data = new Intent();
				data.putExtra("storeName", etInputText.getText().toString());
				setResult(Activity.RESULT_OK, data);
				finish();
			}
		}
	}
}
