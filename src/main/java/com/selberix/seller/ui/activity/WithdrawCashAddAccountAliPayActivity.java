/*
 * Form that adds a withdrawal account from a name, an account number entered twice and an SMS
 * code. The resend button disables itself, starts a 60-step countdown driven by a Handler, and
 * requests a code for the shop's phone. The OK button checks the fields and posts the add request
 * behind a progress dialog. On success, the new WithdrawAccount is posted as a sticky EventMessage
 * for WithdrawCashAliPayActivity and the screen finishes. leftSecond and handler are shared by
 * onResendClick, updateTimes and removeHandler. finish() also cancels any countdown still running.
 */
package com.selberix.seller.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selberix.seller.BaseApplication;
import com.selberix.seller.R;
import com.selberix.seller.ApiEndpoint;
import com.selberix.seller.model.EventMessage;
import com.selberix.seller.model.WithdrawAccount;
import com.selberix.seller.ui.BaseFragmentActivity;
import com.selberix.seller.util.ApiClient;
import com.selberix.seller.util.DialogUtils;
import com.selberix.seller.util.ResponseCallback;
import com.selberix.seller.util.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * 提现时增加支付宝账户的页面
 */
public class WithdrawCashAddAccountAliPayActivity extends BaseFragmentActivity implements ResponseCallback {
	/*==========================================================================
	 * 变量
	 *=========================================================================*/
	private EditText etAccountName;                                // 账户名称
	private EditText etAccount;                                    // 支付宝账户
	private EditText etAccountConfirm;                             // 确认账户
	private EditText etCode;                                       // 验证码
	private Button btnResend;                                      // 重新发送验证码
	
	/**
	 * Counts down by one per tick and goes back to 60 once it reaches zero.
	 */
	private int leftSecond = 60;                                   // 倒计时剩余时间
	/**
	 * Non-null only while a countdown is running. removeHandler drops its pending messages and
	 * sets it back to null.
	 */
	private Handler handler;                                       // 定时器

	/*==========================================================================
	 * 方法
	 *=========================================================================*/
	/**
	 * 请求服务器增加账户信息
	 */
	private void onOkClick() {
		// Checks run in order: name present and accepted by isChinese, account present, confirmation
		// exactly equal, code present. Each failure toasts, focuses the field and returns before
		// any request.
		String temp = etAccountName.getText().toString();
		if (StringUtils.isEmpty(temp)) {
			toast(getString(R.string.alipay_add_account_name_hint));
			etAccountName.requestFocus();
			return;
		} else if (!StringUtils.isChinese(temp)) {
			toast("账户姓名只能输入中文");
			etAccountName.requestFocus();
			return;
		}
		
		final String accountName = temp;
		
		temp = etAccount.getText().toString();
		if (StringUtils.isEmpty(temp)) {
			toast(getString(R.string.alipay_account_hint));
			etAccount.requestFocus();
			return;
		}
		
		final String account = temp;
		
		temp = etAccountConfirm.getText().toString();
		if (StringUtils.isEmpty(temp)) {
			toast(getString(R.string.alipay_account_confirm));
			etAccountConfirm.requestFocus();
			return;
		} else if (!temp.equals(account)) {
			toast("两次账号不一致");
			etAccountConfirm.requestFocus();
			return;
		}
		
		temp = etCode.getText().toString();
		if (StringUtils.isEmpty(temp)) {
			toast(getString(R.string.code_hint));
			etCode.requestFocus();
			return;
		}
		
		final String code = temp;
		Map<String, String> params = new HashMap<String, String>();
		// Type "1" matches the account_type of 1 given to the WithdrawAccount built in onResponse.
		params.put("account_type", "1");
		params.put("account_name", accountName);
		params.put("account_no", account);
		params.put("code", code);

		ApiClient.post(ApiEndpoint.Money_Withdraw_Account_Add.getUrl(), params,
				ApiEndpoint.Money_Withdraw_Account_Add.requestCode, this);

		// The waiting dialog stays up until dismissProgress() runs in onErrorResponse, in the failure branch,
		// or in finish().
		DialogUtils.showProgress(context, "请稍候");
	}
	
	/**
	 * 重新发送验证码
	 */
	private void onResendClick() {
		// A new handler is made on each resend. The button is disabled just below, so a second
		// countdown cannot be started from it while one runs.
		handler = new AliPayResendCountdownHandler(this);
		
		toast("已发送");

		btnResend.setBackgroundColor(getResources().getColor(R.color.c_bg_disable));
		btnResend.setEnabled(false);
		// The first message goes out at once, so the countdown starts before the SMS request is
		// even sent.
		handler.sendEmptyMessage(0);
		requestSMSCode();
	}
	
	/**
	 * 验证码倒计时
	 */
	final void updateTimes() {
		// Traced from 60: ticks show "60秒" down to "1秒" one second apart. The next tick finds 0,
		// restores the button and resets leftSecond, about 60 s after the first tick.
		if (leftSecond <= 0) {
			leftSecond = 60;
			btnResend.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.btn_orange_noradius_selector));
			btnResend.setEnabled(true);
			btnResend.setText("重新发送");
			removeHandler();
		} else {
			// Post-decrement: the text shows the current value, and the next tick sees one less.
			btnResend.setText(leftSecond-- + "秒");
			// Each tick queues the next one a second later, as long as the count is above zero.
			handler.sendEmptyMessageDelayed(0, 1000);
		}
	}
	
	/**
	 * 清除Handler
	 */
	private void removeHandler() {
		if (handler != null) {
			handler.removeMessages(0);
			handler = null;
		}
	}
	
	/**
	 * 请求短信验证码
	 */
	private void requestSMSCode() {
		Map<String, String> params = new HashMap<String, String>();
		// The code is sent to the phone in the cached shop info, not to anything typed on this
		// form.
		params.put("phone", BaseApplication.getInstance().getShopInfo(false).phone);
		params.put("action", "withdraw_account_add");
		ApiClient.post(ApiEndpoint.Comm_SMSCode_Request.getUrl(), params,
				ApiEndpoint.Comm_SMSCode_Request.requestCode, this);
	}

	/*==========================================================================
	 * 回调
	 *=========================================================================*/
	@Override
	public void onErrorResponse(VolleyError error, int phase) {
		// Only the add request shows a progress dialog, so only its failure closes one.
		if (ApiEndpoint.Money_Withdraw_Account_Add.requestCode == phase) {
			DialogUtils.dismissProgress();
		}
	}

	@Override
	public void onResponse(String response, int phase) {
		if (ApiEndpoint.Comm_SMSCode_Request.requestCode == phase) {
			JSONObject obj = JSON.parseObject(response);

			// A successful SMS request stays silent. The countdown has already started whatever
			// the result.
			if (obj.getIntValue("error") != 0) {
				toast(obj.getString("msg"));
			}
		} else if (ApiEndpoint.Money_Withdraw_Account_Add.requestCode == phase) {
			JSONObject obj = JSON.parseObject(response);

			if (obj.getIntValue("error") == 0) {
				JSONObject data = obj.getJSONObject("data");
				String id = data.getString("account_id");
				WithdrawAccount withdrawAccount = new WithdrawAccount();
				withdrawAccount.id = id;
				// Name and number are read again from the fields when the response arrives.
				withdrawAccount.account_name = etAccountName.getText().toString();
				withdrawAccount.account_no = etAccount.getText().toString();
				withdrawAccount.account_type = 1;
				// 通知提现页面账户已添加
				EventMessage event = new EventMessage(withdrawAccount);
				// 16001 is the value that WithdrawCashAliPayActivity.onEvent checks for.
				event.what = 16001;
				event.sourceClass = getClass();
				event.targetClasses = new Class[]{WithdrawCashAliPayActivity.class};
				// A sticky post keeps the event in EventBus. The withdrawal screen registers with
				// registerSticky in onStart, so it receives the event when it comes back to the
				// foreground.
				EventBus.getDefault().postSticky(event);

				// 返回
				finish();
			} else {
				toast(obj.getString("msg"));
				DialogUtils.dismissProgress();
			}
		}
	}

	@Override
	public void finish() {
		super.finish();

		// 去除定时器
		removeHandler();
		// Closes a progress dialog left open, for example when the user backs out while the add
		// request is running.
		DialogUtils.dismissProgress();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
			case R.id.btnOK:
				onOkClick();
				break;
			case R.id.btnResend:
				onResendClick();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdraw_cash_add_alipay);
		getHeaderView().setCenterText(R.string.activity_withdrawcash_add_alipay).addBackIcon();

		btnResend = (Button) findView(R.id.btnResend);
		etAccountName = (EditText) findView(R.id.etAccountName);
		etAccount = (EditText) findView(R.id.etAccount);
		etAccountConfirm = (EditText) findView(R.id.etAccountConfirm);
		etCode = (EditText) findView(R.id.etCode);

		setOnClickListener(new int[]{R.id.btnOK, R.id.btnResend});
	}
}
