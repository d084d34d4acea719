/*
 * Phone and SMS-code login that also binds the account described by the caller's bind_info. A
 * captcha is loaded on open; the resend button checks the phone and typed captcha, requests an SMS
 * code with the stored ver_str and starts a 60-second countdown driven by CountDownHandler calling
 * updateTimes. The login button posts phone, code, bind_info and install channel; on success the
 * caller's own intent is returned with RESULT_OK and the response data under "json". All three
 * requests share one callback, told apart by requestType.
 */
package com.selberix.seller.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selberix.seller.R;
import com.selberix.seller.ApiEndpoint;
import com.selberix.seller.util.ApiClient;
import com.selberix.seller.util.DialogUtils;
import com.selberix.seller.util.ImageLoaderConfig;
import com.selberix.seller.util.ResponseCallback;
import com.selberix.seller.util.StringUtils;
import com.selberix.seller.ui.BaseFragmentActivity;

import java.util.HashMap;
import java.util.Map;

public class LoginBindMobileFuckingActivity extends BaseFragmentActivity implements ResponseCallback {
	private Button btnResend;
	private EditText etCode;
	private EditText etPhone;
	private EditText etCaptchaImg;
	/**
	 * ver_str from the last captcha response, sent back with the typed captcha. A captcha is
	 * loaded on open and again when the captcha image is tapped.
	 */
	private String tempVerStr;

	/**
	 * Seconds still to show on the resend button; reset to 60 whenever the button is re-enabled.
	 */
	private int leftSecond = 60;
	private Handler handler;

	/**
	 * Called when the countdown runs out or the SMS request is refused; removing message 0 stops
	 * any pending tick.
	 */
	private void enableBtnRequestCode() {
		leftSecond = 60;
		btnResend.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_orange_noradius_selector));
		btnResend.setEnabled(true);
		btnResend.setText(getString(R.string.resend));

		removeHandler();
	}

	private void removeHandler() {
		if (handler != null) {
			handler.removeMessages(0);
		}
	}

	private void requestBindPhone() {
		// Login requires a valid phone format, while requestSMSCode only checks that the phone is
		// non-empty.
		if (!StringUtils.isPhoneNumber(etPhone.getText().toString())) {
			toast(getString(R.string.phone_error_hint));
			etPhone.requestFocus();
			return;
		}

		if (StringUtils.isEmpty(etCode.getText().toString())) {
			toast(getString(R.string.code_hint));
			etCode.requestFocus();
			return;
		}

		String channel = "";
		// If the lookup throws, for example because the manifest has no meta-data, reg_from is
		// sent as the empty string.
		try {
			channel = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getString("InstallChannel");
		} catch (Exception e) {
		}

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("phone", etPhone.getText().toString());
		params.put("code", etCode.getText().toString());
		params.put("bind_info", getIntent().getStringExtra("bind_info"));
		params.put("reg_from", channel);

		ApiClient.post(ApiEndpoint.User_Login_Quick.getUrl(), params, ApiEndpoint.User_Login_Quick.requestCode, this);
		// The dialog is dismissed in onErrorResponse or at the end of the login branch of
		// onResponse.
		DialogUtils.showProgress(context, getString(R.string.loging));
	}

	private void requestCaptcha() {
		ApiClient.post(ApiEndpoint.Comm_Captcha.getUrl(), null, ApiEndpoint.Comm_Captcha.requestCode, this);
	}

	private void requestSMSCode() {
		String phone = etPhone.getText().toString();
		if (StringUtils.isEmpty(phone)) {
			toast(getString(R.string.phone_hint));
			etPhone.requestFocus();
			return;
		}

		//图片验证码
		String captchaCode = etCaptchaImg.getText().toString();
		if (StringUtils.isEmpty(captchaCode)) {
			toast(getString(R.string.captcha_img_hint));
			etCaptchaImg.requestFocus();
			return;
		}

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("phone", phone);
		params.put("action", "quick_login");
		// Null if no captcha response has arrived yet.
		params.put("captcha_ver_str", tempVerStr);
		params.put("captcha_code", captchaCode);

		ApiClient.post(ApiEndpoint.Comm_SMSCode_Request.getUrl(), params, ApiEndpoint.Comm_SMSCode_Request.requestCode, this);

		// The first tick runs at once, and the button is disabled before any reply so repeated
		// taps do not send another request.
		handler.sendEmptyMessage(0);
		btnResend.setBackgroundColor(getResources().getColor(R.color.c_bg_disable));
		btnResend.setEnabled(false);
	}

	/**
	 * Example: from 60 the button shows 60 and the value drops to 59, with the next tick one
	 * second later. After 1 is shown the value is 0, and the next tick re-enables the button,
	 * about 60 seconds after the first tick.
	 */
	final void updateTimes() {
		if (leftSecond <= 0) {
			enableBtnRequestCode();
			return;
		}

		btnResend.setText(getString(R.string.second_cn_format, leftSecond--));
		handler.sendEmptyMessageDelayed(0, 1 * 1000);

	}

	@Override
	public void finish() {
		super.finish();
		removeHandler();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
			case R.id.btnResend:
				requestSMSCode();
				break;
			case R.id.btnLogin:
				requestBindPhone();
				break;
			case R.id.ivCaptchaImg:
				requestCaptcha();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_bind_mobile);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			View vStatusBarHolder = findViewById(R.id.vStatusBarHolder);
			vStatusBarHolder.setVisibility(View.VISIBLE);
			vStatusBarHolder.getLayoutParams().height = getStatusBarHeight();
			translucentStatusBar();
		}

		btnResend = (Button) findViewById(R.id.btnResend);
		etCode = (EditText) findViewById(R.id.etCode);
		etPhone = (EditText) findViewById(R.id.etPhone);
		etCaptchaImg = (EditText) findViewById(R.id.etCaptchaImg);

		// btnResend is registered separately below; all three ids reach onClick, which dispatches
		// on the view id.
		setOnClickListener(new int[] { R.id.btnLogin, R.id.ivCaptchaImg });

		btnResend.setOnClickListener(this);

		// Must exist before requestSMSCode or updateTimes run, since both send messages through
		// it.
		handler = new CountDownHandler(this);
		requestCaptcha();
	}

	@Override
	public void onErrorResponse(VolleyError error, int requestType) {
		DialogUtils.dismissProgress();
	}

	@Override
	public void onResponse(String response, int requestType) {
		if (ApiEndpoint.Comm_SMSCode_Request.requestCode == requestType) {
			JSONObject resp = JSON.parseObject(response);
			int error = resp.getIntValue("error");
			if (error == 0) {
				toast("已发送");
			} else {
				// A refused request stops the countdown at once so the user can retry without
				// waiting.
				enableBtnRequestCode();

				toast(resp.getString("msg"));
			}
		} else if (ApiEndpoint.User_Login_Quick.requestCode == requestType) {
			JSONObject resp = JSON.parseObject(response);
			int error = resp.getIntValue("error");
			if (error == 0) {
				// Reusing the launching intent returns the caller's own extras along with "json".
				Intent data = getIntent();
				data.putExtra("json", resp.getString("data"));
				toast(resp.getString("msg"));
				setResult(Activity.RESULT_OK, data);
				finish();
			} else {
				toast(resp.getString("msg"));
			}
			DialogUtils.dismissProgress();
		} else if (ApiEndpoint.Comm_Captcha.requestCode == requestType) {
			JSONObject resp = JSON.parseObject(response);
			int error = resp.getIntValue("error");
			if (error == 0) {
				JSONObject json = resp.getJSONObject("data");
				String imgUrl = json.getString("img_url");
				// Replaced on every captcha load, so the SMS request always pairs the typed code
				// with the most recently shown image.
				tempVerStr = json.getString("ver_str");
				ImageView ivCaptchaImg = (ImageView) findView(R.id.ivCaptchaImg);
				ImageLoaderConfig.getImageLoader().displayImage(imgUrl, ivCaptchaImg);
			} else {
				toast(resp.getString("msg"));
			}
		}
	}
}
