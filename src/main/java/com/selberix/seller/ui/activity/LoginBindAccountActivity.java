/*
 * Logs in with phone and password and binds a third-party account in the same request. The caller
 * passes "mobile" to prefill the phone field and a "bind_info" string that is forwarded unchanged.
 * On success the returned session is saved, shop info built from the response is stored in the
 * application, and a sticky event is posted for MineFragment and StoreFragment. The screen then
 * finishes with RESULT_OK.
 */
package com.selberix.seller.ui.activity;

import android.os.Bundle;
import android.view.View;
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
 * 手机号已注册：用密码登录该账号，并绑定第三方账号("bind_info")
 */
public class LoginBindAccountActivity extends BaseFragmentActivity implements ResponseCallback {
	private EditText etPhone;
	private EditText etPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_bind_account);

		getHeaderView().setCenterText("绑定已有账号").addBackIcon();

		etPhone = (EditText) findViewById(R.id.etPhone);
		etPwd = (EditText) findViewById(R.id.etPwd);

		// Only prefills the field; the user can still change the number before logging in.
		etPhone.setText(getIntent().getStringExtra("mobile"));

		setOnClickListener(new int[] {R.id.btnLogin});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btnLogin:
			requestBindAccount();
			break;
		}
	}

	private void requestBindAccount() {
		String phone = etPhone.getText().toString();
		if (!StringUtils.isPhoneNumber(phone)) {
			toast(getString(R.string.phone_error_hint));
			etPhone.requestFocus();
			return;
		}

		String pwd = etPwd.getText().toString();
		if (StringUtils.isEmpty(pwd)) {
			toast(getString(R.string.pwd_hint));
			etPwd.requestFocus();
			return;
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		params.put("password", pwd);
		// A missing extra goes through nullToEmpty, so the parameter is never null.
		params.put("bind_info", StringUtils.nullToEmpty(getIntent().getStringExtra("bind_info")));

		ApiClient.post(ApiEndpoint.User_Bind_Account.getUrl(), params, ApiEndpoint.User_Bind_Account.requestCode, this);
		// The dialog is closed in onResponse, in onErrorResponse or in onDestroy.
		DialogUtils.showProgress(context, getString(R.string.loging));
	}

	private void onLoginSucc(JSONObject data) {
		// The session is saved first, before the shop info is stored and the application is
		// refreshed.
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
		// Runs after setShopInfo, so the refresh sees the newly stored shop info.
		BaseApplication.getInstance().refresh();

		// notify the fragments that show user data
		EventMessage eventMessage = new EventMessage(0);
		eventMessage.what = 11755;
		eventMessage.sourceClass = this.getClass();
		eventMessage.targetClasses = new Class[] {MineFragment.class, StoreFragment.class};
		// postSticky keeps the event in EventBus, so the target fragments receive it even if they
		// register after this screen finishes.
		EventBus.getDefault().postSticky(eventMessage);
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DialogUtils.dismissProgress();
	}

	@Override
	public void onResponse(String response, int requestCode) {
		if (ApiEndpoint.User_Bind_Account.requestCode == requestCode) {
			DialogUtils.dismissProgress();
			JSONObject json = JSON.parseObject(response);
			// On failure the server message is toasted and the screen stays open for another try.
			if (json.getIntValue("error") == 0) {
				onLoginSucc(json.getJSONObject("data"));
			} else {
				toast(json.getString("msg"));
			}
		}
	}

	@Override
	public void onErrorResponse(VolleyError error, int requestCode) {
		// A network failure only closes the dialog and shows no message.
		DialogUtils.dismissProgress();
	}
}
