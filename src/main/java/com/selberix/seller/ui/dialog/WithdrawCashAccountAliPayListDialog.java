/*
 * Lists the user's withdrawal accounts of type 1, plus a trailing row for adding a new one, and
 * lets the user pick one. onCreateDialog hides the window and fires the request, and onResponse
 * fills the list before making the window visible, so an empty dialog is never shown. The progress
 * indicator opened in requestData is closed on every exit: success, error response, network error
 * and dismissal. A picked account goes to WithdrawCashAliPayActivity over EventBus, while the add
 * row opens the add-account screen instead.
 */
package com.selberix.seller.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selberix.seller.R;
import com.selberix.seller.adapter.BaseListAdapter2;
import com.selberix.seller.ApiEndpoint;
import com.selberix.seller.model.EventMessage;
import com.selberix.seller.model.WithdrawAccount;
import com.selberix.seller.ui.activity.WithdrawCashAddAccountAliPayActivity;
import com.selberix.seller.ui.activity.WithdrawCashAliPayActivity;
import com.selberix.seller.util.ApiClient;
import com.selberix.seller.util.DialogUtils;
import com.selberix.seller.util.ResponseCallback;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 提现
 */
public class WithdrawCashAccountAliPayListDialog extends DialogFragment implements ResponseCallback, AdapterView.OnItemClickListener {

    private ListView listView;
    /**
     * Raw list of WithdrawAccount, filled only in onResponse. onItemClick can rely on it because
     * the list view gets its click listener only after the list is set.
     */
    private List withdrawAccountList;

    /**
     * Runs once, from onCreateDialog. The reply arrives in onResponse or onErrorResponse, and
     * onResponse matches it by the endpoint's request code.
     */
    private void requestData() {
        Map<String, String> params = new HashMap<>();
        params.put("account_type", "1");
        ApiClient.getWithQuery(ApiEndpoint.Money_Withdraw_Account_List.getUrl(), params, ApiEndpoint.Money_Withdraw_Account_List.requestCode, this);
        DialogUtils.showProgress(getActivity(), getString(R.string.loading));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.DialogCustomWidth);
        dialog.setContentView(R.layout.listview_single_dialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        listView = (ListView) dialog.findViewById(R.id.listView);

        // 先隐藏window
        dialog.getWindow().getDecorView().setVisibility(View.GONE);

        requestData();
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Closing the progress here covers a cancel or an outside tap that happens before the
        // response arrives.
        DialogUtils.dismissProgress();
        // A screen destroyed with the dialog open (e.g. turned) has already detached it.
        if (isAdded()) {
            dismiss();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestFlag) {
        DialogUtils.dismissProgress();
        // The window is still hidden, so the dialog is closed as well, also when the screen has
        // been stopped meanwhile; one detached by a destroyed screen has nothing to close.
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the same list the adapter shows. With two server accounts,
        // positions 0 and 1 are accounts and 2 is the add row.
        WithdrawAccount account = (WithdrawAccount) withdrawAccountList.get(position);
        if (WithdrawAccount.ACCOUNT_TYPE_SPACE == account.account_type) {
            Intent intent = new Intent(getActivity(), WithdrawCashAddAccountAliPayActivity.class);
            // The add row carries only ACCOUNT_TYPE_SPACE and no name or number, so it opens the
            // add screen instead of posting an event.
            startActivityForResult(intent, WithdrawCashAliPayActivity.REQUEST_CODE_ALIPAY);
        } else {
            // The chosen account travels inside an event with what 16001, addressed only to
            // WithdrawCashAliPayActivity.
            EventMessage event = new EventMessage(account);
            event.what = 16001;
            event.sourceClass = getClass();
            event.targetClasses = new Class[]{WithdrawCashAliPayActivity.class};
            EventBus.getDefault().post(event);
        }

        dismiss();
    }

    @Override
    public void onResponse(String response, int requestFlag) {
        // Only the account-list request is handled. Its body must be JSON with an int error field,
        // where 0 means success.
        if (ApiEndpoint.Money_Withdraw_Account_List.requestCode == requestFlag) {
            JSONObject jsonObject = JSON.parseObject(response);
            int error = jsonObject.getIntValue("error");
            if (0 == error) {
                withdrawAccountList = JSON.parseArray(jsonObject.getString("data"), WithdrawAccount.class);
                // 提供一个添加提现账户的条目
                withdrawAccountList.add(new WithdrawAccount(WithdrawAccount.ACCOUNT_TYPE_SPACE));

                // The add row is appended after parsing, so an empty data array still yields one
                // row: the add row.
                listView.setAdapter(new CommodityWithdrawAccountAdapter(this, getActivity(), withdrawAccountList));
                listView.setOnItemClickListener(this);

                // 数据加载完成后再显示window
                getDialog().getWindow().getDecorView().setVisibility(View.VISIBLE);
            } else {
                // On a non-zero error the server's msg is shown, and the dialog closes without its
                // window ever becoming visible.
                Toast.makeText(getActivity(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                dismiss();
            }
            DialogUtils.dismissProgress();
        }
    }


    /**
     * 提现账户列表的Adapter
     */
    class CommodityWithdrawAccountAdapter extends BaseListAdapter2 {

        /**
         * The owning dialog, used for colors, strings and drawables when rows are bound.
         */
        final WithdrawCashAccountAliPayListDialog owner;

        public CommodityWithdrawAccountAdapter(WithdrawCashAccountAliPayListDialog owner, Context context) {
            super(context);
            this.owner = owner;
        }

        /**
         * Constructor used by onResponse: the base setup plus the list to display.
         */
        public CommodityWithdrawAccountAdapter(WithdrawCashAccountAliPayListDialog owner, FragmentActivity context, List data) {
            this(owner, context);
            super.setList(data);
        }

        @Override
        protected void setLayoutResId() {
            layoutResId = R.layout.listview_item_textview_single_line;
        }

        @Override
        protected void getView(int position, View convertView) {
            TextView textView = (TextView) findView(convertView, R.id.textView);

            WithdrawAccount account = (WithdrawAccount) getItem(position);

            // Both branches set the text color and the left drawable, so a row view passed back as
            // convertView never keeps the other kind's styling.
            if (WithdrawAccount.ACCOUNT_TYPE_SPACE == account.account_type) {
                textView.setTextColor(owner.getResources().getColor(R.color.c_text_color_orange));
                textView.setText(owner.getResources().getString(R.string.alipay_add));
                textView.setCompoundDrawablesWithIntrinsicBounds(owner.getResources().getDrawable(R.mipmap.ic_commodity_add_self_add), null, null, null);
                // dp转成像素
                final int paddingInPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, owner.getResources().getDisplayMetrics());
                // applyDimension multiplies by the display density, so 16dp becomes 32 px at a
                // density of 2.0 and 48 px at 3.0.
                textView.setCompoundDrawablePadding(paddingInPx);
            } else {
                textView.setTextColor(owner.getResources().getColor(R.color.c_333333));
                textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                // Normal rows are formatted from account_name and account_no through the
                // withdraw_cash_account_format string.
                textView.setText(owner.getString(R.string.withdraw_cash_account_format, account.account_name, account.account_no));
            }
        }
    }
}
