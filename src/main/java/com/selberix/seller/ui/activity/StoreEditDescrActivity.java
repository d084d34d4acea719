/*
 * Edits the store description. The field is prefilled from the "storeDesc" extra, and saving posts
 * non-empty text as "store_desc" to the store-edit endpoint. A reply with error 0 returns the text
 * to the caller under the same "storeDesc" key with RESULT_OK and closes the screen. A nonzero
 * error shows the server's message and leaves the screen open for another try.
 */
package com.selberix.seller.ui.activity;

import com.selberix.seller.R;
import com.selberix.seller.ApiEndpoint;
import com.selberix.seller.util.ApiClient;
import com.selberix.seller.util.DefaultResponseListener;
import com.selberix.seller.util.StringUtils;
import com.selberix.seller.ui.SimpleInputActivity;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class StoreEditDescrActivity extends SimpleInputActivity {

	@Override
	protected void initView() {
		getHeaderView().setCenterText(R.string.activity_store_edit_describe).addBackIcon();
		
		tvInputLabel.setText( getString(R.string.store_descr));
		
		etInputText.setHint(getString(R.string.store_descr_hint));
		
		btnInput.setText(getString(R.string.save));
		
		String storeDesc = getIntent().getStringExtra("storeDesc");
		// The field may show up to four lines, so a longer description can be read while editing.
		etInputText.setMaxLines(4);
		etInputText.setText(storeDesc);
	}

	@Override
	protected void onButtonClick() {
		String storeDesc = etInputText.getText().toString();
		// Empty input is rejected before any request is sent, and the hint text doubles as the
		// prompt.
		if( StringUtils.isEmpty(storeDesc) ){
			toast(getString(R.string.store_descr_hint));
			etInputText.requestFocus();
			return;
		}
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("store_desc", storeDesc);
		
		ApiClient.post(ApiEndpoint.User_Store_Edit.getUrl(), 
						params, 
						ApiEndpoint.User_Store_Edit.requestCode, 
						new DefaultResponseListener(){
							@Override
							public void onResponse(String response, int requestCode) {
								JSONObject json = JSON.parseObject(response);
								if( json.getIntValue("error") != 0){
									toast(json.getString("msg"));
								}else{
									toast(getString(R.string.operation_succ));
									Intent data = new Intent();
									// This reads the field again rather than the captured
									// storeDesc, so the caller gets whatever the field holds when
									// the reply arrives.
									data.putExtra("storeDesc", etInputText.getText().toString());
									setResult(Activity.RESULT_OK, data);
									finish();
								}
							}
						});
	}

}
