/*
 * Confirms a withdrawal of an amount passed in the "money" extra, together with a "note" extra.
 * Tapping the account row opens WithdrawCashAccountAliPayListDialog. The chosen account, or one
 * just added, arrives as a what 16001 EventMessage through the sticky EventBus registration held
 * between onStart and onStop. That event sets accountId and the account label. Next posts
 * account_id and money. Every response, success or failure, opens WithdrawCashResultActivity for a
 * result, and a RESULT_OK from it finishes this screen too.
 */
package com.selberix.seller.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selberix.seller.R;
import com.selberix.seller.ApiEndpoint;
import com.selberix.seller.model.EventMessage;
import com.selberix.seller.model.WithdrawAccount;
import com.selberix.seller.ui.BaseFragmentActivity;
import com.selberix.seller.ui.dialog.WithdrawCashAccountAliPayListDialog;
import com.selberix.seller.util.ApiClient;
import com.selberix.seller.util.DialogUtils;
import com.selberix.seller.util.PriceCalculator;
import com.selberix.seller.util.ResponseCallback;
import com.selberix.seller.util.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * 提现功能支付宝模块
 */
public class WithdrawCashAliPayActivity extends BaseFragmentActivity implements ResponseCallback {
	/*==========================================================================
	 * 常量
	 *=========================================================================*/
	public static final int REQUEST_CODE_ALIPAY = 1020;

	/*==========================================================================
	 * 变量
	 *=========================================================================*/
	private TextView tvAlipay;
	/**
	 * Raw extra string, sent unchanged in the withdrawal request.
	 */
	private String money;
	/**
	 * Stays null until an account event arrives. While it is empty, Next only shows a hint.
	 */
	private String accountId;

	/*==========================================================================
	 * 方法
	 *=========================================================================*/
	private void onLayoutAliPayClick() {
		new WithdrawCashAccountAliPayListDialog().show(getSupportFragmentManager(), getClass().getName());
	}

	private void requestWithdrawCashAction() {
		if (StringUtils.isEmpty(accountId)) {
			toast(getString(R.string.alipay_hint));
		} else {
			// 提交提现请求
			Map<String, String> params = new HashMap<String, String>();
			params.put("account_id", accountId);
			params.put("money", money);
			ApiClient.post(ApiEndpoint.Money_Withdraw.getUrl(), params,
					ApiEndpoint.Money_Withdraw.requestCode, this);

			DialogUtils.showProgress(context, "请稍候");
		}
	}

	/*==========================================================================
	 * 回调
	 *=========================================================================*/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a RESULT_OK from the result screen closes this one; any other result leaves the
		// form open.
		if (requestCode == WithdrawCashResultActivity.REQUEST_CODE_RESULT && resultCode == RESULT_OK) {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.btnNext:
				requestWithdrawCashAction();
				break;
			case R.id.layoutAlipay:
				onLayoutAliPayClick();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdraw_cash_alipay);
		getHeaderView().setCenterText(R.string.activity_withdrawcash_alipay).addBackIcon();

		tvAlipay = (TextView)findViewById(R.id.tvAlipay);

		TextView tvMoney = (TextView)findView(R.id.tvWithdrawCashMoney);
		setOnClickListener(new int[]{R.id.btnNext, R.id.layoutAlipay});

		// 设置显示金额及备注
		money = getIntent().getStringExtra("money");
		// Only the displayed text goes through formatFenToYuan. The raw money extra is what the withdrawal
		// request sends.
		tvMoney.setText(PriceCalculator.formatFenToYuan(money));
		TextView tvNote = (TextView)findView(R.id.tvWithdrawNote);
		tvNote.setText(getIntent().getStringExtra("note"));
		tvNote.setVisibility(View.VISIBLE);
	}

	@Override
	public void onErrorResponse(VolleyError error, int phase) {
		if (ApiEndpoint.Money_Withdraw.requestCode == phase) {
			DialogUtils.dismissProgress();
		}
	}

	/**
	 * EventBus calls this for each EventMessage, including the last sticky one replayed by
	 * registerSticky in onStart. So the last chosen account is applied again every time the screen
	 * restarts. The code expects args[0] to be a WithdrawAccount.
	 */
	public void onEvent(EventMessage event) {
		if (16001 == event.what) {
			// 选择账户
			WithdrawAccount withdrawAccount = (WithdrawAccount)event.args[0];
			accountId = withdrawAccount.id;
			tvAlipay.setText(getString(R.string.withdraw_cash_account_format, withdrawAccount.account_name, withdrawAccount.account_no));
			tvAlipay.setTextColor(getResources().getColor(R.color.c_text_color_select));
		}
	}

	@Override
	public void onResponse(String response, int phase) {
		if (ApiEndpoint.Money_Withdraw.requestCode == phase) {
			JSONObject obj = JSON.parseObject(response);

			// The error code and message go to the result screen unchanged, so that screen decides
			// how to show a success or a failure.
			int code = obj.getIntValue("error");
			String msg = obj.getString("msg");

			// 进入提现结果页面
			Intent intent = new Intent(context, WithdrawCashResultActivity.class);
			intent.putExtra("code", code);
			intent.putExtra("msg", msg);
			startActivityForResult(intent, WithdrawCashResultActivity.REQUEST_CODE_RESULT);

			// Closed after the result screen is launched, for both success and failure.
			DialogUtils.dismissProgress();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with the unregister in onStop, so events are only delivered while the screen is
		// started.
		EventBus.getDefault().registerSticky(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}
}
