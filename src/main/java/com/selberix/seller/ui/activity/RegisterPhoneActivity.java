/*
 * Registers a seller account by phone number and logs the user in when registration succeeds. The
 * phone, SMS code and password are checked locally before anything is sent. Asking for a code
 * starts a 60-second countdown on the resend button, driven by Handler messages that reschedule
 * themselves. Both the code request and the register request answer through onResponse and
 * onErrorResponse, which tell them apart by request code. A successful register stores the session
 * and shop info, posts a sticky event and finishes with RESULT_OK.
 */
package com.selberix.seller.ui.activity;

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
import com.selberix.seller.BaseApplication;
import com.selberix.seller.R;
import com.selberix.seller.model.EventMessage;
import com.selberix.seller.model.ShopInfo;
import com.selberix.seller.ui.BaseFragmentActivity;
import com.selberix.seller.ui.fragment.MineFragment;
import com.selberix.seller.ui.fragment.StoreFragment;
import com.selberix.seller.util.ApiClient;
import com.selberix.seller.util.DialogUtils;
import com.selberix.seller.util.ResponseCallback;
import com.selberix.seller.util.SessionManager;
import com.selberix.seller.util.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * 手机号注册，注册成功即登录。从绑定流程进入时带"bind_info"和"mobile"
 */
public class RegisterPhoneActivity extends BaseFragmentActivity implements ResponseCallback {
	private EditText etPhone;
	private EditText etCode;
	private EditText etPwd;
	private Button btnResend;

	/**
	 * Seconds left before the resend button unlocks; enableBtnRequestCode puts it back to 60.
	 */
	private int leftSecond = 60;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_phone);

		getHeaderView().setCenterText("注册").addBackIcon();

		etPhone = (EditText) findViewById(R.id.etPhone);
		etCode = (EditText) findViewById(R.id.etCode);
		etPwd = (EditText) findViewById(R.id.etPwd);
		btnResend = (Button) findViewById(R.id.btnResend);

		// A missing or empty extra leaves the phone field blank for the user to fill in.
		String mobile = getIntent().getStringExtra("mobile");
		if (!StringUtils.isEmpty(mobile)) {
			etPhone.setText(mobile);
		}

		setOnClickListener(new int[] {R.id.btnResend, R.id.btnRegister});

		// Message what 0 is the countdown tick; each handled tick posts the next one itself, so
		// only one chain should run at a time.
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
		case R.id.btnRegister:
			requestRegister();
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
		params.put("action", "register");
		// The button is locked and the countdown started without waiting for the server; an error
		// reply or a failed request unlocks it again through enableBtnRequestCode.
		ApiClient.post(ApiEndpoint.Comm_SMSCode_Request.getUrl(), params, ApiEndpoint.Comm_SMSCode_Request.requestCode, this);

		btnResend.setEnabled(false);
		// An immediate tick shows 60 at once, and updateTimes then schedules the following ticks
		// one second apart.
		handler.sendEmptyMessage(0);
		etCode.requestFocus();
	}

	private void requestRegister() {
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
			toast(getString(R.string.pwd_hint));
			etPwd.requestFocus();
			return;
		}

		// This runs after the emptiness check, so for example "12345" is rejected here.
		if (pwd.length() < 6) {
			toast("密码至少6位");
			etPwd.requestFocus();
			return;
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		params.put("code", code);
		params.put("password", pwd);
		// bind_info is only added when the extra exists, so a plain registration sends just phone,
		// code and password.
		String bindInfo = getIntent().getStringExtra("bind_info");
		if (bindInfo != null) {
			params.put("bind_info", bindInfo);
		}

		ApiClient.post(ApiEndpoint.User_Register.getUrl(), params, ApiEndpoint.User_Register.requestCode, this);
		// The progress dialog is closed in both response callbacks for this request code, and
		// again in onDestroy.
		DialogUtils.showProgress(context, getString(R.string.loging));
	}

	/**
	 * data is the "data" object of a register reply whose error is 0; the session is saved first,
	 * then the shop info is built from the reply and set on the application.
	 */
	private void onLoginSucc(JSONObject data) {
		SessionManager.getInstance().saveSession(data.getString("usersession"));
		ShopInfo shopInfo = new ShopInfo();
		shopInfo.status = data.getIntValue("uid");
		shopInfo.name = data.getString("username");
		shopInfo.address = data.getString("avatar");
		shopInfo.logo = data.getString("nickname");
		shopInfo.phone = data.getString("phone");
		shopInfo.remark = data.getString("signature");

		BaseApplication.getInstance().setShopInfo(shopInfo);
		toast(getResources().getString(R.string.login_succ));
		BaseApplication.getInstance().refresh();

		// notify the fragments that show user data
		EventMessage eventMessage = new EventMessage(0);
		eventMessage.what = 11755;
		eventMessage.sourceClass = this.getClass();
		eventMessage.targetClasses = new Class[] {MineFragment.class, StoreFragment.class};
		// Sticky, so a target fragment that registers with EventBus after this post still receives
		// the message.
		EventBus.getDefault().postSticky(eventMessage);
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * Shows the current count, then decrements it: from 60 the button reads 60, 59, … 1, one
	 * second apart, and the tick after 1 finds 0 and unlocks the button.
	 */
	final void updateTimes() {
		if (leftSecond <= 0) {
			enableBtnRequestCode();
		} else {
			btnResend.setText(getString(R.string.second_cn_format, leftSecond--));
			handler.sendEmptyMessageDelayed(0, 1000);
		}
	}

	private void enableBtnRequestCode() {
		leftSecond = 60;
		btnResend.setEnabled(true);
		btnResend.setText(getString(R.string.resend));
		// Dropping the pending tick stops a countdown that is still running when an error path
		// unlocks the button early.
		handler.removeMessages(0);
	}

	@Override
	public void finish() {
		super.finish();
		// Drops any pending tick so updateTimes does not run again after the activity has
		// finished.
		handler.removeMessages(0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes a progress dialog left open when the activity goes away while the register
		// request is still pending.
		DialogUtils.dismissProgress();
	}

	@Override
	public void onResponse(String response, int requestCode) {
		if (ApiEndpoint.Comm_SMSCode_Request.requestCode == requestCode) {
			JSONObject json = JSON.parseObject(response);
			// The server message is shown whether or not the code was sent.
			toast(json.getString("msg"));
			// A non-zero error means no code was sent, so the countdown is stopped and the button
			// can be used at once.
			if (json.getIntValue("error") != 0) {
				enableBtnRequestCode();
			}
		} else if (ApiEndpoint.User_Register.requestCode == requestCode) {
			DialogUtils.dismissProgress();
			JSONObject json = JSON.parseObject(response);
			// An error of 0 logs the user in with the reply's data object; any other value only
			// shows the server message and leaves the form as it is.
			if (json.getIntValue("error") == 0) {
				onLoginSucc(json.getJSONObject("data"));
			} else {
				toast(json.getString("msg"));
			}
		}
	}

	@Override
	public void onErrorResponse(VolleyError error, int requestCode) {
		// A failed code request unlocks the resend button; a failed register only closes the
		// progress dialog and shows nothing.
		if (ApiEndpoint.Comm_SMSCode_Request.requestCode == requestCode) {
			enableBtnRequestCode();
		} else if (ApiEndpoint.User_Register.requestCode == requestCode) {
			DialogUtils.dismissProgress();
		}
	}
}
