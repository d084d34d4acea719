/*
 * Asks for a phone number, checks its format locally and posts it to the check-phone endpoint.
 * Error 0 sends the user to registration, and -8 to the account-binding login started for result
 * 1141; both screens receive this screen's bind_info and the typed number. When that login reports
 * RESULT_OK, this screen also finishes with RESULT_OK, passing the outcome back to its own caller.
 * Any other error code shows the server's message.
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

public class LoginBindDispatchActivity extends SimpleInputActivity implements ResponseCallback {
	@Override
	protected void initView() {
		getHeaderView().setCenterText(R.string.phone_hint).addBackIcon();
		tvInputLabel.setText(getString(R.string.phone));
		etInputText.setHint(getString(R.string.phone_hint));

		etInputText.setSingleLine();

		btnInput.setText(getString(R.string.next));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only the existing-account path is started for a result, so only that path can close this
		// screen here.
		if (requestCode == 1141 && resultCode == Activity.RESULT_OK) {
			setResult(Activity.RESULT_OK);
			finish();
		}
	}

	@Override
	protected void onButtonClick() {
		String phone = etInputText.getText().toString();

		if (!StringUtils.isPhoneNumber(phone)) {
			toast(getString(R.string.phone_error_hint));
			etInputText.requestFocus();
			return;
		}

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("phone", phone);

		ApiClient.post(ApiEndpoint.User_Check_Phone.getUrl(), params, ApiEndpoint.User_Check_Phone.requestCode, this);

	}

	/**
	 * Does nothing on a failed request, so the screen stays as it was and the user can tap again.
	 */
	@Override
	public void onErrorResponse(VolleyError error, int requestType) {
	}

	@Override
	public void onResponse(String response, int requestType) {
		if (ApiEndpoint.User_Check_Phone.requestCode == requestType) {
			JSONObject resp = JSON.parseObject(response);
			int error = resp.getIntValue("error");
			if (error == 0) {//用户未注册
				Intent intent = new Intent(context, RegisterPhoneActivity.class);
				intent.putExtra("bind_info", getIntent().getStringExtra("bind_info"));
				// The number is read from the field when the response arrives, not when the button
				// was tapped.
				intent.putExtra("mobile", etInputText.getText().toString());
				startActivity(intent);
			} else if (error == -8) {//已注册，先登陆
				Intent intent = new Intent(context, LoginBindAccountActivity.class);
				intent.putExtra("bind_info", getIntent().getStringExtra("bind_info"));
				intent.putExtra("mobile", etInputText.getText().toString());
				startActivityForResult(intent, 1141);
			} else {
				toast(resp.getString("msg"));
			}
		}
	}
}
