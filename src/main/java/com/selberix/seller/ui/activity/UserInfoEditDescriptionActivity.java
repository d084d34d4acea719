/*
 * Single-line editor for the shop's description, filling in the label, field and button that
 * SimpleInputActivity provides. The current text arrives in the description extra. A non-empty
 * value of at most 20 characters is posted as signature, and only a server reply with error 0
 * hands it back to the caller with RESULT_OK.
 */
package com.selberix.seller.ui.activity;

import android.content.Intent;

import com.android.volley.VolleyError;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selberix.seller.ApiEndpoint;
import com.selberix.seller.R;
import com.selberix.seller.ui.SimpleInputActivity;
import com.selberix.seller.util.ApiClient;
import com.selberix.seller.util.ResponseCallback;
import com.selberix.seller.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class UserInfoEditDescriptionActivity extends SimpleInputActivity implements ResponseCallback {
	
	@Override
	protected void initView() {
		getHeaderView().setCenterText(R.string.user_info_description).addBackIcon();
		tvInputLabel.setText(getString(R.string.user_info_description));
		
		etInputText.setSingleLine();
		etInputText.setHint("请输入" + getString(R.string.user_info_description));
		btnInput.setText(getString(R.string.save));
		
		String description = getIntent().getStringExtra("description");
		etInputText.setText(description);
	}

	@Override
	protected void onButtonClick() {
		String description = etInputText.getText().toString();
		if(StringUtils.isEmpty(description)) {
			toast("请输入" + getString(R.string.user_info_description));
			etInputText.requestFocus();
			return;
		}
		
		// length counts UTF-16 chars, so 20 Chinese characters pass and 21 are rejected before any
		// request is sent.
		if(description.length() > 20) {
			toast("签名最多20字, 请重新输入");
			etInputText.requestFocus();
			return;
		}
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("signature", description);
		ApiClient.post(ApiEndpoint.User_Edit_Description.getUrl(), params, ApiEndpoint.User_Edit_Description.requestCode, this);
	}

	@Override
	public void onResponse(String response, int requestCode) {
		// Replies for any other request code are ignored.
		if(ApiEndpoint.User_Edit_Description.requestCode == requestCode){
			JSONObject json = JSON.parseObject(response);
			if(json.getIntValue("error") != 0){
				toast(json.getString("msg"));
			}else{
				toast(getString(R.string.operation_succ));
				Intent data = new Intent();
				// Returns the field's text as it stands when the reply arrives. UserInfoActivity
				// shows it and stores it in the cached remark.
				data.putExtra("description", etInputText.getText().toString());
				setResult(RESULT_OK, data);
				finish();
			}
		}
	}

	@Override
	public void onErrorResponse(VolleyError error, int requestCode) {
		
	}
}
