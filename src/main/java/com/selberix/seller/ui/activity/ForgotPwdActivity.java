/*
 * Resets a forgotten password by SMS code. The user requests a code for a phone number, then
 * submits the phone, the code and a new password. Requesting a code disables the resend button and
 * starts a countdown driven by the Handler, which re-posts message 0 every second and decrements
 * leftSecond until it reaches 0 or the request fails. After a successful reset, the phone number
 * is returned to the caller as "phone" with RESULT_OK.
 */
package com.selberix.seller.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selberix.seller.ApiEndpoint;
import com.selberix.seller.R;
import com.selberix.seller.ui.BaseFragmentActivity;
import com.selberix.seller.util.ApiClient;
import com.selberix.seller.util.DialogUtils;
import com.selberix.seller.util.ResponseCallback;
import com.selberix.seller.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 找回密码：短信验证码重设密码，成功后把手机号带回登录页("phone")
 */
public class ForgotPwdActivity extends BaseFragmentActivity implements ResponseCallback {
	private EditText etPhone;
	private EditText etCode;
	private EditText etPwd;
	private Button btnResend;

	/**
	 * Seconds left before the resend button is enabled again. enableBtnRequestCode resets it to
	 * 60.
	 */
	private int leftSecond = 60;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_pwd);

		getHeaderView().setCenterText("找回密码").addBackIcon();

		etPhone = (EditText) findViewById(R.id.etPhone);
		etCode = (EditText) findViewById(R.id.etCode);
		etPwd = (EditText) findViewById(R.id.etPwd);
		btnResend = (Button) findViewById(R.id.btnResend);

		setOnClickListener(new int[] {R.id.btnResend, R.id.btnSave});

		// Created on the main thread, so ticks can update btnResend directly. Message 0 is one
		// countdown tick.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					updateTimes();
					break;
				}
			}
		};
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btnResend:
			requestSMSCode();
			break;
		case R.id.btnSave:
			requestResetPwd();
			break;
		}
	}

	private void requestSMSCode() {
		String phone = etPhone.getText().toString();
		if (!StringUtils.isPhoneNumber(phone)) {
			toast(getString(R.string.phone_error_hint));
			etPhone.requestFocus();
			return;
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		params.put("action", "reset_pass");
		ApiClient.post(ApiEndpoint.Comm_SMSCode_Request.getUrl(), params, ApiEndpoint.Comm_SMSCode_Request.requestCode, this);

		// The button is disabled and the countdown started before any reply arrives. A failed
		// reply or a network error re-enables the button through enableBtnRequestCode.
		btnResend.setEnabled(false);
		// The first tick runs at once, so the button shows 60 immediately.
		handler.sendEmptyMessage(0);
		etCode.requestFocus();
	}

	private void requestResetPwd() {
		String phone = etPhone.getText().toString();
		if (!StringUtils.isPhoneNumber(phone)) {
			toast(getString(R.string.phone_error_hint));
			etPhone.requestFocus();
			return;
		}

		String code = etCode.getText().toString();
		if (StringUtils.isEmpty(code)) {
			toast(getString(R.string.code_hint));
			etCode.requestFocus();
			return;
		}

		String pwd = etPwd.getText().toString();
		if (StringUtils.isEmpty(pwd)) {
			toast("请输入新密码");
			etPwd.requestFocus();
			return;
		}

		// Checks run in order (valid phone, code, non-empty password, at least 6 characters), and
		// the first failure focuses its field.
		if (pwd.length() < 6) {
			toast("密码至少6位");
			etPwd.requestFocus();
			return;
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		params.put("code", code);
		params.put("password", pwd);
		ApiClient.post(ApiEndpoint.User_Reset_Pwd.getUrl(), params, ApiEndpoint.User_Reset_Pwd.requestCode, this);
		// The dialog is closed on the response, on an error, or in onDestroy.
		DialogUtils.showProgress(context, "请稍候");
	}

	final void updateTimes() {
		if (leftSecond <= 0) {
			enableBtnRequestCode();
		} else {
			// Shows the current value, then decrements it. Trace: 60 is shown and leftSecond
			// becomes 59, and so on until 1 is shown and leftSecond becomes 0. The next tick then
			// sees 0 and enables the button, so the countdown lasts about 60 seconds.
			btnResend.setText(getString(R.string.second_cn_format, leftSecond--));
			handler.sendEmptyMessageDelayed(0, 1000);
		}
	}

	private void enableBtnRequestCode() {
		// Removing queued ticks stops the countdown, so a pending tick cannot overwrite the
		// "resend" text.
		leftSecond = 60;
		btnResend.setEnabled(true);
		btnResend.setText(getString(R.string.resend));
		handler.removeMessages(0);
	}

	@Override
	public void finish() {
		super.finish();
		// Drops pending ticks when the screen closes, so the handler no longer fires for a
		// finished activity.
		handler.removeMessages(0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes any dialog still open if the screen is destroyed while the reset request is
		// pending.
		DialogUtils.dismissProgress();
	}

	@Override
	public void onResponse(String response, int requestCode) {
		if (ApiEndpoint.Comm_SMSCode_Request.requestCode == requestCode) {
			JSONObject json = JSON.parseObject(response);
			// The server message is shown either way. Only a failure restores the button, so on
			// success the countdown keeps running.
			toast(json.getString("msg"));
			if (json.getIntValue("error") != 0) {
				enableBtnRequestCode();
			}
		} else if (ApiEndpoint.User_Reset_Pwd.requestCode == requestCode) {
			DialogUtils.dismissProgress();
			JSONObject json = JSON.parseObject(response);
			if (json.getIntValue("error") == 0) {
				toast(getString(R.string.operation_succ));
				Intent data = new Intent();
				// The phone is read from the field again when the reply arrives, not from the
				// value that was sent.
				data.putExtra("phone", etPhone.getText().toString());
				setResult(RESULT_OK, data);
				finish();
			} else {
				toast(json.getString("msg"));
			}
		}
	}

	@Override
	public void onErrorResponse(VolleyError error, int requestCode) {
		if (ApiEndpoint.Comm_SMSCode_Request.requestCode == requestCode) {
			enableBtnRequestCode();
		} else if (ApiEndpoint.User_Reset_Pwd.requestCode == requestCode) {
			DialogUtils.dismissProgress();
		}
	}
}
