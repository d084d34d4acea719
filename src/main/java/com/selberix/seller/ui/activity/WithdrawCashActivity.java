/*
 * Lets the seller start a cash withdrawal. On creation it fetches the account balance and a
 * withdrawal note in two separate GET requests, and onResponse tells the replies apart by request
 * code, storing them in balance and note. When Next is tapped, onNextClick checks the typed amount
 * against balance and the chosen method. It then hands the amount, converted by
 * PriceCalculator.formatYuanToFen, and the note to WithdrawCashBankActivity; the right header text
 * opens the withdrawal history.
 */
package com.selberix.seller.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selberix.seller.ApiEndpoint;
import com.selberix.seller.R;
import com.selberix.seller.util.ApiClient;
import com.selberix.seller.util.PriceCalculator;
import com.selberix.seller.util.ResponseCallback;
import com.selberix.seller.util.StringUtils;
import com.selberix.seller.ui.BaseFragmentActivity;
import com.selberix.seller.ui.widget.HeaderView;
import com.tencent.stat.StatService;

/**
 * 提现
 */
public class WithdrawCashActivity extends BaseFragmentActivity implements ResponseCallback {

    private TextView tvAccountBalance;
    private EditText etWithdrawCashMoney;
    private RadioGroup rgWay;
    /**
     * Parsed from formatFenToYuan output, so it is in the same unit as the label. It stays 0 until
     * the balance reply succeeds, and until then Next reports that there is no withdrawable
     * balance.
     */
    private double balance;
    /**
     * Formatted note text; it stays null until the note request succeeds, and in that case a null
     * "note" extra is forwarded.
     */
    private String note;

    private void onNextClick() {
        // Checks run in order (balance, amount format, amount range, then method), and only the
        // first failing one is reported. With balance 50, typing 60 passes format and positivity
        // and stops at the exceeds-balance toast, while typing 0 stops at the positivity check.
        if (balance <= 0) {
            toast("您没有可提现余额");
        } else {
            String money = etWithdrawCashMoney.getText().toString();
            if (!StringUtils.isNumber(money) || StringUtils.isEmpty(money)) {
                toast("请输入正确的金额");
                etWithdrawCashMoney.requestFocus();
            } else {
                double amount = Double.parseDouble(money);
                if (amount <= 0) {
                    toast("请输入正确的金额");
                    etWithdrawCashMoney.requestFocus();
                } else if (amount > balance) {
                    toast("提现金额超出账户余额");
                    etWithdrawCashMoney.requestFocus();
                } else {
                    // Only the bank radio button leads on; with nothing checked the user is asked
                    // to choose a method.
                    if (R.id.rbtnBank == rgWay.getCheckedRadioButtonId()) {
                        Intent intent = new Intent(context, WithdrawCashBankActivity.class);
                        // WithdrawCashBankActivity turns this string back with formatFenToYuan for
                        // display and posts it to the server unchanged.
                        intent.putExtra("money", PriceCalculator.formatYuanToFen(money));
                        intent.putExtra("note", note);
                        startActivity(intent);
                    } else {
                        toast("请选择提现方式");
                    }
                }
            }
        }
    }

    private void requestMoneyInfo() {
        ApiClient.getWithQuery(ApiEndpoint.User_Money_Info.getUrl(), null, ApiEndpoint.User_Money_Info.requestCode, this);
    }

    private void requestWithdrawNote() {
        ApiClient.getWithQuery(ApiEndpoint.Money_Withdraw_Note.getUrl(), null, ApiEndpoint.Money_Withdraw_Note.requestCode, this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btnNext:
                onNextClick();
                break;
            case R.id.rightView:
                startActivity(WithdrawCashHistoryActivity.class);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_cash);

        getHeaderView().setCenterText(R.string.activity_withdrawcash).addBackIcon().setText(HeaderView.VIEW_RIGHT, R.string.withdrawcashs_history);
        rgWay = (RadioGroup) findViewById(R.id.rgWay);
        tvAccountBalance = (TextView) findView(R.id.tvAccountBalance);
        etWithdrawCashMoney = (EditText) findView(R.id.etWithdrawCashMoney);
        setOnClickListener(R.id.btnNext);

        // Both requests go out back to back with this activity as the callback, and their replies
        // may arrive in either order, hence the request-code branching in onResponse.
        requestMoneyInfo();
        requestWithdrawNote();
        StatService.trackCustomEvent(context, "withdraw");
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {

    }

    @Override
    public void onResponse(String response, int requestCode) {
        if (ApiEndpoint.User_Money_Info.requestCode == requestCode) {
            JSONObject json = JSON.parseObject(response);
            int errorCode = json.getIntValue("error");
            if (errorCode == 0) {
                JSONObject data = json.getJSONObject("data");
                String strMoney = data.getString("balance");
                // One formatted string feeds both the numeric limit used by onNextClick and the
                // label, so the limit checked matches what the user sees.
                balance = Double.parseDouble(PriceCalculator.formatFenToYuan(strMoney));
                tvAccountBalance.setText(PriceCalculator.formatFenToYuan(strMoney));
            } else {
                toast(json.getString("msg"));
            }
        } else if (ApiEndpoint.Money_Withdraw_Note.requestCode == requestCode) {
            JSONObject json = JSON.parseObject(response);
            int errorCode = json.getIntValue("error");
            if (errorCode == 0) {
                JSONObject data = json.getJSONObject("data");
                String text = data.getString("text");
                TextView tvNote = (TextView) findView(R.id.tvWithdrawNote);
                // The server text is wrapped in withdrawcash_note_format; the result is shown here
                // and also forwarded by onNextClick.
                note = getString(R.string.withdrawcash_note_format, text);
                tvNote.setText(note);
                tvNote.setVisibility(View.VISIBLE);
            }
        }
    }

}
