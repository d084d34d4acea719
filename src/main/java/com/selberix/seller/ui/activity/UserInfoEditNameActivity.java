/*
 * Single-line nickname editor built on SimpleInputActivity, prefilled from the nickname extra. Any
 * non-empty value is posted to the nickname endpoint. A reply with error 0 returns the text under
 * the same key with RESULT_OK and closes the screen; any other code shows the server's msg and
 * keeps the screen open.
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

public class UserInfoEditNameActivity extends SimpleInputActivity implements ResponseCallback {
	
	@Override
	protected void initView() {
		getHeaderView().setCenterText(R.string.activity_userinfo_edit_name).addBackIcon();
		tvInputLabel.setText(getString(R.string.nickname));
		
		etInputText.setSingleLine();
		etInputText.setHint(R.string.nickname_hint);
		btnInput.setText(getString(R.string.save));
		
		String nickname = getIntent().getStringExtra("nickname");
		etInputText.setText(nickname);
	}

	@Override
	protected void onButtonClick() {
		String nickname = etInputText.getText().toString();
		// Only emptiness is checked here; no length limit is applied before posting.
		if(StringUtils.isEmpty(nickname)) {
			toast(getString(R.string.nickname_hint));
			etInputText.requestFocus();
			return;
		}
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("nickname", nickname);
		ApiClient.post(ApiEndpoint.User_EditNickname.getUrl(), params, ApiEndpoint.User_EditNickname.requestCode, this);
	}

	@Override
	public void onResponse(String response, int requestCode) {
		// Responses carrying any other request code are ignored.
		if(ApiEndpoint.User_EditNickname.requestCode == requestCode){
			JSONObject json = JSON.parseObject(response);
			if(json.getIntValue("error") != 0){
				toast(json.getString("msg"));
			}else{
				toast(getString(R.string.operation_succ));
				Intent data = new Intent();
				// UserInfoActivity reads this key, shows the value and writes it into the cached
				// shop info's logo field.
				data.putExtra("nickname", etInputText.getText().toString());
				setResult(RESULT_OK, data);
				finish();
			}
		}
	}

	@Override
	public void onErrorResponse(VolleyError error, int requestCode) {
		
	}
}
