/*
 * Lets the user pick a bank from a server-provided list in a dialog that stays hidden until the
 * list has loaded. onCreateDialog builds the dialog and calls requestData, which starts the
 * request and shows a progress indicator. onResponse either binds the parsed banks to the list and
 * reveals the window, or shows the server message and closes the dialog. A picked bank's key, name
 * and icon are posted on the EventBus for WithdrawCashAddAccountBankActivity, and the dialog
 * closes. onDismiss closes the progress indicator on every path.
 */
package com.selberix.seller.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selberix.seller.ApiEndpoint;
import com.selberix.seller.R;
import com.selberix.seller.adapter.BaseListAdapter2;
import com.selberix.seller.model.EventMessage;
import com.selberix.seller.ui.activity.WithdrawCashAddAccountBankActivity;
import com.selberix.seller.util.ApiClient;
import com.selberix.seller.util.DialogUtils;
import com.selberix.seller.util.ImageLoaderConfig;
import com.selberix.seller.util.ResponseCallback;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 选择银行
 */
public class WithdrawCashBankListDialog extends DialogFragment implements AdapterView.OnItemClickListener,ResponseCallback {

    private ListView listView;
    // 银行
    public static class Bank {
        /**
         * fastjson fills these public fields by matching their names to the keys of each element
         * in the response's data array.
         */
        public String bank_key;
        public String bank_name;
        public String bank_ico;
    }
    /**
     * Stays null until a successful response, and the click listener is set only after it has been
     * filled.
     */
    private List bankList; //银行

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.DialogCustomWidth);
        dialog.setContentView(R.layout.listview_single_dialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        listView = (ListView) dialog.findViewById(R.id.listView);
        // The dialog is attached but invisible, so only the progress indicator shows until
        // onResponse reveals it.
        dialog.getWindow().getDecorView().setVisibility(View.GONE);

        // 请求数据
        requestData();
        return dialog;
    }

    private void requestData() {
        // No query parameters are sent; the request code lets onResponse ignore replies to other
        // requests.
        ApiClient.getWithQuery(ApiEndpoint.Money_BankList.getUrl(), null, ApiEndpoint.Money_BankList.requestCode, this);
        DialogUtils.showProgress(getActivity(), getString(R.string.loading));
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        DialogUtils.dismissProgress();
        // Closing the progress here also covers a dismissal before the response arrives.
        // A screen destroyed with the dialog open (e.g. turned) has already detached it.
        if (isAdded()) {
            dismiss();
        }
    }

    /**
     * 将选中的银行通知添加账户页面
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The position indexes the same list the adapter shows.
        Bank bank = (Bank) bankList.get(i);
        EventBus eventBus = EventBus.getDefault();
        // Only the key, name and icon of the chosen bank reach the receiver.
        EventMessage event = new EventMessage(bank.bank_key, bank.bank_name, bank.bank_ico);
        // The what value and the target class let the add-account screen tell this selection apart
        // from other events.
        event.what = 16003;
        event.sourceClass = getClass();
        event.targetClasses = new Class[]{WithdrawCashAddAccountBankActivity.class};
        eventBus.post(event);
        // The dialog closes right after posting, so each opening yields at most one selection.
        dismiss();
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        DialogUtils.dismissProgress();
        // The window is still hidden, so the dialog is closed as well, also when the screen has
        // been stopped meanwhile; one detached by a destroyed screen has nothing to close.
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onResponse(String s, int requestCode) {
        // Replies with any other request code are ignored and leave the progress showing.
        if (ApiEndpoint.Money_BankList.requestCode == requestCode) {
            JSONObject jsonObject = JSON.parseObject(s);
            // With fastjson, a missing error field reads as 0 and is treated as success.
            int error = jsonObject.getIntValue("error");

            if (error == 0) {
                String data = jsonObject.getString("data");
                bankList = JSON.parseArray(data, Bank.class);
                listView.setAdapter(new BankAdapter(this,getActivity(), bankList));

                listView.setOnItemClickListener(this);

                // The window is revealed only here, after the adapter and the listener are in
                // place.
                getDialog().getWindow().getDecorView().setVisibility(View.VISIBLE);
            } else {
                // 提示错误信息
                Toast.makeText(getActivity(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                dismiss();
            }

            // Closes the progress after both the success branch and the error branch.
            DialogUtils.dismissProgress();
        }
    }

    /**
     * Keeps the dialog reference that the constructor requires, though getView reads only the
     * item.
     */
    static class BankAdapter extends BaseListAdapter2 {
        final WithdrawCashBankListDialog dialog;

        public BankAdapter(WithdrawCashBankListDialog withdrawCashBankListDialog, Context context) {
            super(context);
            dialog = withdrawCashBankListDialog;
        }

        public BankAdapter(WithdrawCashBankListDialog withdrawCashBankListDialog, FragmentActivity activity, List list) {
            this(withdrawCashBankListDialog, activity);
            super.setList(list);
        }

        @Override
        protected void setLayoutResId() {
            // A separate row layout from the account dialog; it needs a textView and an ivIcon.
            layoutResId = R.layout.listview_item_textview_icon_single_line2;
        }

        @Override
        protected void getView(int position, View convertView) {
            TextView textView = findView(convertView, R.id.textView);
            ImageView ivIcon = findView(convertView, R.id.ivIcon);

            Bank bank = (Bank) getItem(position);
            textView.setText(bank.bank_name);
            // Every row loads its icon from the bank_ico address through the shared image loader.
            ImageLoaderConfig.getImageLoader().displayImage(bank.bank_ico, ivIcon);
        }
    }
}
