/*
 * Second step of a withdrawal. It shows the amount and note passed in by WithdrawCashActivity,
 * lets the user pick a bank account, then posts account_id and money to the withdraw endpoint. The
 * account arrives as a 16002 EventMessage, delivered through registerSticky in onStart, and its
 * WithdrawAccount sets accountId and the bank label. The server's answer is handed to
 * WithdrawCashResultActivity, and a RESULT_OK from that screen closes this one.
 */
package com.selberix.seller.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selberix.seller.ApiEndpoint;
import com.selberix.seller.R;
import com.selberix.seller.util.ApiClient;
import com.selberix.seller.util.ImageLoaderUtil;
import com.selberix.seller.util.PriceCalculator;
import com.selberix.seller.util.DialogUtils;
import com.selberix.seller.util.ResponseCallback;
import com.selberix.seller.util.StringUtils;
import com.selberix.seller.model.WithdrawAccount;
import com.selberix.seller.model.EventMessage;
import com.selberix.seller.ui.BaseFragmentActivity;
import com.selberix.seller.ui.dialog.WithdrawCashAccountBankListDialog;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * 提现银行
 */
public class WithdrawCashBankActivity extends BaseFragmentActivity implements ResponseCallback {

    public static final int REQUEST_CODE_BANK = 1120;

    private TextView tvBank;
    private ImageView ivBankIcon;
    /**
     * Empty until a 16002 event arrives; requestWithdrawCashAction refuses to post without it.
     */
    private String accountId;
    /**
     * Amount string from the "money" extra, as produced by formatYuanToFen on the previous screen;
     * it is posted unchanged.
     */
    private String money;

    private void onLayoutBankClick() {
        new WithdrawCashAccountBankListDialog().show(getSupportFragmentManager(), getClass().getName());
    }

    private void requestWithdrawCashAction() {
        if (StringUtils.isEmpty(accountId)) {
            toast(getString(R.string.bank_hint));
        } else {
            Map<String, String> params = new HashMap<String, String>();
            params.put("account_id", accountId);
            params.put("money", money);
            ApiClient.post(ApiEndpoint.Money_Withdraw.getUrl(), params, ApiEndpoint.Money_Withdraw.requestCode, this);
            // Closed again in onResponse or onErrorResponse for the withdraw request code.
            DialogUtils.showProgress(context, "请稍候");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the result screen ends this screen; any other result leaves the user
        // here to retry or pick another account.
        if (WithdrawCashResultActivity.REQUEST_CODE_RESULT == requestCode && RESULT_OK == resultCode) {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.layoutBank:
                onLayoutBankClick();
                break;
            case R.id.btnNext:
                requestWithdrawCashAction();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_cash_bank);

        getHeaderView().setCenterText(R.string.activity_withdrawcash_bank).addBackIcon();
        tvBank = (TextView) findView(R.id.tvBank);
        ivBankIcon = (ImageView) findView(R.id.ivBankIcon);
        TextView tvWithdrawCashMoney = (TextView) findView(R.id.tvWithdrawCashMoney);

        setOnClickListener(R.id.btnNext, R.id.layoutBank);

        money = getIntent().getStringExtra("money");
        // The stored string is converted with formatFenToYuan for display only; money itself keeps
        // the original form.
        tvWithdrawCashMoney.setText(PriceCalculator.formatFenToYuan(money));

        TextView tvNote = (TextView) findView(R.id.tvWithdrawNote);
        tvNote.setText(getIntent().getStringExtra("note"));
        tvNote.setVisibility(View.VISIBLE);
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        if (ApiEndpoint.Money_Withdraw.requestCode == requestCode) {
            DialogUtils.dismissProgress();
        }
    }

    /**
     * 银行卡
     *
     * @param msg
     */
    public void onEvent(EventMessage msg) {
        // The label is built from withdraw_cash_account_format with the holder name and card
        // number, and switches to the selected text colour.
        if (16002 == msg.what) {
            WithdrawAccount wa = (WithdrawAccount) msg.args[0];
            accountId = wa.id;
            tvBank.setText(getString(R.string.withdraw_cash_account_format, wa.account_name, wa.account_no));
            tvBank.setTextColor(getResources().getColor(R.color.c_text_color_select));
            ImageLoaderUtil.getImageLoader().displayImage(wa.bank_ico, ivBankIcon);
        }
    }

    @Override
    public void onResponse(String response, int requestCode) {
        // Success and failure are not told apart here: the error code and msg both go to the
        // result screen as extras.
        if (ApiEndpoint.Money_Withdraw.requestCode == requestCode) {
            JSONObject json = JSON.parseObject(response);
            int errorCode = json.getIntValue("error");
            String msg = json.getString("msg");

            //到结果页面
            Intent intent = new Intent(context, WithdrawCashResultActivity.class);
            intent.putExtra("code", errorCode);
            intent.putExtra("msg", msg);
            startActivityForResult(intent, WithdrawCashResultActivity.REQUEST_CODE_RESULT);

            DialogUtils.dismissProgress();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // registerSticky replays the latest sticky EventMessage each time the screen starts, so an
        // account added while this screen was stopped is applied when it returns.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
