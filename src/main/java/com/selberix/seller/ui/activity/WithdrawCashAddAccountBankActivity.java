/*
 * Adds a bank card as a withdrawal account. A bank choice arrives as an EventBus EventMessage with
 * what 16003, which fills bankKey, bankIcon and the bank label. The resend button starts a
 * 60-second countdown on a Handler and requests an SMS code for the shop's phone. OK validates the
 * form and posts it together with that code; on success the new account goes out as a sticky 16002
 * event aimed at WithdrawCashBankActivity and the screen finishes. The event subscription exists
 * only between onStart and onStop.
 */
package com.selberix.seller.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selberix.seller.ApiEndpoint;
import com.selberix.seller.BaseApplication;
import com.selberix.seller.R;
import com.selberix.seller.util.ApiClient;
import com.selberix.seller.util.ImageLoaderUtil;
import com.selberix.seller.util.DialogUtils;
import com.selberix.seller.util.ResponseCallback;
import com.selberix.seller.util.StringUtils;
import com.selberix.seller.model.WithdrawAccount;
import com.selberix.seller.model.EventMessage;
import com.selberix.seller.ui.BaseFragmentActivity;
import com.selberix.seller.ui.dialog.WithdrawCashBankListDialog;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * 提现新增银行卡
 */
public class WithdrawCashAddAccountBankActivity extends BaseFragmentActivity implements ResponseCallback {

    private TextView tvBank;
    private EditText etAccountName;
    private EditText etAccount;
    private EditText etAccountConfirm;
    private EditText etCode;
    private Button btnResend;
    private ImageView ivBankIcon;
    /**
     * Set only by a 16003 event; it is empty until a bank is picked, which stops onOkClick at its
     * first check.
     */
    private String bankKey;
    /**
     * Icon URL of the picked bank, copied into the account object sent on success.
     */
    private String bankIcon;

    /**
     * 剩余秒数
     */
    private int leftSecond = 60;

    private void onLayoutBankClick() {
        new WithdrawCashBankListDialog().show(getSupportFragmentManager(), getClass().getName());
    }

    /**
     * Fields are checked top to bottom: bank, name, card number, confirmation, then SMS code. Each
     * failure shows one toast and focuses the offending field, so nothing is posted until every
     * check passes.
     */
    private void onOkClick() {
        if (StringUtils.isEmpty(bankKey)) {
            toast(getString(R.string.bank_hint));
        } else {
            String accountName = etAccountName.getText().toString();
            if (StringUtils.isEmpty(accountName)) {
                toast(getString(R.string.bank_account_add_account_name_hint));
                etAccountName.requestFocus();
            } else if (!StringUtils.isChinese(accountName)) {
                toast("持卡人的姓名只能输入中文");
                etAccountName.requestFocus();
            } else {
                String account = etAccount.getText().toString();
                if (StringUtils.isEmpty(account)) {
                    toast(getString(R.string.bank_card_no_hint));
                    etAccount.requestFocus();
                } else {
                    String accountConfirm = etAccountConfirm.getText().toString();
                    if (StringUtils.isEmpty(accountConfirm)) {
                        toast(getString(R.string.bank_card_no_confirm_hint));
                        etAccountConfirm.requestFocus();
                    } else if (!accountConfirm.equals(account)) {
                        toast("两次卡号不一致");
                        etAccountConfirm.requestFocus();
                    } else {
                        String code = etCode.getText().toString();
                        if (StringUtils.isEmpty(code)) {
                            toast(getString(R.string.code_hint));
                            etCode.requestFocus();
                        } else {
                            Map<String, String> params = new HashMap<String, String>();
                            // The literal 2 sent as account_type is repeated as wa.account_type in
                            // onResponse, so the two values must stay in step.
                            params.put("account_type", "2");
                            params.put("account_name", accountName);
                            params.put("account_no", account);
                            params.put("bank_type", bankKey);
                            params.put("code", code);
                            ApiClient.post(ApiEndpoint.Money_Withdraw_Account_Add.getUrl(), params, ApiEndpoint.Money_Withdraw_Account_Add.requestCode, this);
                            // Dismissed by finish on success, or explicitly when the server
                            // returns an error or the request fails.
                            DialogUtils.showProgress(context, "请稍候");
                        }
                    }
                }
            }
        }
    }

    /**
     * 点重新发送按钮
     */
    private void onResendClick() {
        // A new Handler is created on each resend. The button is disabled right after, so a second
        // countdown cannot start until updateTimes re-enables the button and drops this Handler.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        super.handleMessage(msg);
                        updateTimes();
                        break;
                }
            }
        };
        toast("已发送");
        btnResend.setBackgroundColor(getResources().getColor(R.color.c_bg_disable));
        btnResend.setEnabled(false);
        // Sent without delay so the label switches to 60秒 immediately, before the SMS request is
        // even made.
        handler.sendEmptyMessage(0);
        requestSMSCode();
    }

    /**
     * Null whenever no countdown is running; removeHandler clears it, and updateTimes relies on it
     * being set while counting.
     */
    private Handler handler;

    @Override
    public void finish() {
        super.finish();
        removeHandler();
        DialogUtils.dismissProgress();
    }

    private void removeHandler() {
        if (handler != null) {
            handler.removeMessages(0);
            handler = null;
        }
    }

    /**
     * 请求验证码
     */
    private void requestSMSCode() {
        Map<String, String> params = new HashMap<String, String>();
        // The code is requested for the phone from getShopInfo(false), with action
        // withdraw_account_add marking which operation it is for.
        params.put("phone", BaseApplication.getInstance().getShopInfo(false).phone);
        params.put("action", "withdraw_account_add");
        ApiClient.post(ApiEndpoint.Comm_SMSCode_Request.getUrl(), params, ApiEndpoint.Comm_SMSCode_Request.requestCode, this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btnResend:
                onResendClick();
                break;
            case R.id.layoutBank:
                onLayoutBankClick();
                break;
            case R.id.btnOK:
                onOkClick();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_cash_add_bankcard);

        getHeaderView().setCenterText(R.string.activity_withdrawcash_add_bankcard).addBackIcon();
        tvBank = (TextView) findView(R.id.tvBank);
        ivBankIcon = (ImageView) findView(R.id.ivBankIcon);
        btnResend = (Button) findView(R.id.btnResend);
        etAccountName = (EditText) findView(R.id.etAccountName);
        etAccount = (EditText) findView(R.id.etAccount);
        etAccountConfirm = (EditText) findView(R.id.etAccountConfirm);
        etCode = (EditText) findView(R.id.etCode);

        setOnClickListener(R.id.btnOK,R.id.layoutBank,R.id.btnResend);
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        // Only the add request has a progress dialog to close. A failed SMS request shows nothing
        // and the countdown keeps running.
        if (ApiEndpoint.Money_Withdraw_Account_Add.requestCode == requestCode) {
            DialogUtils.dismissProgress();
        }
    }

    /**
     * 银行卡
     *
     * @param msg
     */
    public void onEvent(EventMessage msg) {
        // A 16003 event carries the bank key, display name and icon URL in args 0, 1 and 2, in
        // that order; events with any other what are ignored.
        if (16003 == msg.what) {
            bankKey = (String) msg.args[0];
            String name = (String) msg.args[1];
            bankIcon = (String) msg.args[2];
            tvBank.setText(name);
            ImageLoaderUtil.getImageLoader().displayImage(bankIcon, ivBankIcon);
        }
    }

    /**
     * Runs one countdown tick per second. With leftSecond at 60, the first call shows 60秒 and
     * leaves 59, and so on down to 1秒. The call that finds 0 resets the counter to 60, restores
     * the button and removes the Handler, so a full run takes about 60 seconds.
     */
    final void updateTimes() {
        if (leftSecond <= 0) {
            leftSecond = 60;
            btnResend.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_orange_noradius_selector));
            btnResend.setEnabled(true);
            btnResend.setText("重新发送");
            removeHandler();
        } else {
            btnResend.setText(leftSecond + "秒");
            leftSecond--;
            handler.sendEmptyMessageDelayed(0, 1000);
        }
    }

    @Override
    public void onResponse(String response, int requestCode) {
        if (ApiEndpoint.Comm_SMSCode_Request.requestCode == requestCode) {
            JSONObject json = JSON.parseObject(response);
            int errorCode = json.getIntValue("error");
            // A successful SMS reply needs no action, because the countdown already started when
            // the button was tapped.
            if (errorCode != 0) {
                toast(json.getString("msg"));
            }
        } else if (ApiEndpoint.Money_Withdraw_Account_Add.requestCode == requestCode) {
            JSONObject json = JSON.parseObject(response);
            int errorCode = json.getIntValue("error");
            if (errorCode == 0) {
                // Only account_id comes from the server; the rest of the account is rebuilt from
                // the form fields and the picked bank.
                JSONObject data = json.getJSONObject("data");
                String accountId = data.getString("account_id");
                WithdrawAccount wa = new WithdrawAccount();
                wa.id = accountId;
                wa.account_name = etAccountName.getText().toString();
                wa.account_no = etAccount.getText().toString();
                wa.account_type = 2;
                wa.bank_type = bankKey;
                wa.bank_ico = bankIcon;
                //通知银行卡列表刷新数据
                EventMessage event = new EventMessage(wa);
                event.what = 16002;
                event.sourceClass = getClass();
                event.targetClasses = new Class[]{WithdrawCashBankActivity.class};
                // postSticky keeps the event on the bus, so WithdrawCashBankActivity still
                // receives it through registerSticky in its onStart even if it is stopped right
                // now.
                EventBus.getDefault().postSticky(event);
                finish();
            } else {
                toast(json.getString("msg"));
                DialogUtils.dismissProgress();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // While registered, a 16003 event posted during the time this screen is started reaches
        // onEvent; unregistering in onStop pairs with this call.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
