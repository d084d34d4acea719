/*
 * Shows the outcome of a cash-withdrawal request from the Intent extras "code" and "msg". Code 0
 * reveals the success layout with msg, and any other value shows the failure layout with msg. Its
 * buttons either return to TabHostActivity with clear-top or finish with RESULT_OK for the caller.
 * After a success, the hardware back key opens BillActivity instead of simply closing. code is
 * kept in a field because onKeyDown reads it long after onCreate.
 */
package com.selberix.seller.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.selberix.seller.R;
import com.selberix.seller.ui.BaseFragmentActivity;
import com.selberix.seller.ui.TabHostActivity;

public class WithdrawCashResultActivity extends BaseFragmentActivity {
    /** 申请提现 请求码 ， 申请提现结果页面 */
    public static final int REQUEST_CODE_RESULT = 1016;
    /**
     * Stays -1 until onCreate reads the extra, and also when the "code" extra is missing, which
     * shows the failure layout.
     */
    private int code;

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.btnBackHome1:
            case R.id.btnBackHome2:
                Intent intent = new Intent(context, TabHostActivity.class);
                // With CLEAR_TOP, an existing TabHostActivity in the task is brought forward and
                // the activities above it are closed.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();

                break;
            case R.id.btnBack:
                setResult(Activity.RESULT_OK);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_cash_result);
        this.getHeaderView().setCenterText(R.string.activity_withdrawcash_result).addBackIcon();
        TextView tvSuccessMsg = (TextView) findView(R.id.tvSuccessMsg);
        TextView tvErrorMsg = (TextView) findView(R.id.tvErrorMsg);
        setOnClickListener(new int[] { R.id.btnBackHome1, R.id.btnBackHome2, R.id.btnBack });
        code = getIntent().getIntExtra("code", -1);
        String msg = getIntent().getStringExtra("msg");
        if (code == 0) {
            findViewById(R.id.layoutSuccess).setVisibility(View.VISIBLE);
            findViewById(R.id.layoutFaile).setVisibility(View.GONE);
            tvSuccessMsg.setText(msg);
        } else {
            findViewById(R.id.layoutSuccess).setVisibility(View.GONE);
            findViewById(R.id.layoutFaile).setVisibility(View.VISIBLE);
            tvErrorMsg.setText(msg);
        }

    }

    /*
     * 返回账单
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b = false;
        // Only after a success does back go to BillActivity. Returning true consumes the key, so
        // the default back handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK && code == 0) {
            Intent intent = new Intent(context, BillActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            b = true;
        } else {
            b = super.onKeyDown(keyCode, event);
        }
        return b;
    }
}
