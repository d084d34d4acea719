/*
 * Edits the store's WeChat ID. The field is prefilled from the "storeWeChat" extra, and a
 * non-empty value is posted as "store_weixin" to the store-edit endpoint. The activity serves as
 * its own callback. A store-edit reply with error 0 returns the value under "storeWeChat" with
 * RESULT_OK and finishes, and any other error shows the server message.
 */
package com.selberix.seller.ui.activity;

import android.app.Activity;
import android.content.Intent;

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

public class StoreEditWeChatActivity extends SimpleInputActivity implements ResponseCallback {

	@Override
	protected void initView() {
		getHeaderView().setCenterText(R.string.activity_store_edit_wechat).addBackIcon();
		
		tvInputLabel.setText( "微信号　");
		
		etInputText.setHint(getString(R.string.wechat_hint));
		// The field is single-line but, unlike the name editor, has no length filter or length
		// check.
		etInputText.setSingleLine();
		
		btnInput.setText(getString(R.string.save));
		
		String storeWeChat = getIntent().getStringExtra("storeWeChat");
		etInputText.setText(storeWeChat);
	}

	@Override
	protected void onButtonClick() {
		String storeWeChat = etInputText.getText().toString();
		// Blank input only triggers the hint toast and moves focus back to the field.
		if( StringUtils.isEmpty(storeWeChat) ){
			toast( getString(R.string.wechat_hint) );
			etInputText.requestFocus();
			return;
		}
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("store_weixin", storeWeChat);
		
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
		if( ApiEndpoint.User_Store_Edit.requestCode == requestCode ){
			JSONObject json = JSON.parseObject(response);
			if( json.getIntValue("error") != 0){
				toast(json.getString("msg"));
			}else{
				toast(getString(R.string.operation_succ));
				Intent data = new Intent();
				// This extra key must match the one StoreManageActivity reads back in
				// onActivityResult.
				data.putExtra("storeWeChat", etInputText.getText().toString());
				setResult(Activity.RESULT_OK, data);
				finish();
			}
		}
	}
}
