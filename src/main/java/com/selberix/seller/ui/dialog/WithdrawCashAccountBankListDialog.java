/*
 * Lists the seller's bank withdrawal accounts in a dialog whose window stays hidden until the list
 * request has succeeded. onCreateDialog builds the dialog and calls requestData, which starts the
 * request and shows a progress indicator. onResponse then fills the list, adds a final entry for
 * adding an account and reveals the window, or shows the server message and closes the dialog.
 * Picking the final entry opens the add-account screen for a result. Picking a real account posts
 * it on the EventBus for WithdrawCashBankActivity. Every selection closes the dialog, and
 * onDismiss closes the progress indicator on every path.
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
import com.selberix.seller.model.WithdrawAccount;
import com.selberix.seller.ui.activity.WithdrawCashAddAccountBankActivity;
import com.selberix.seller.ui.activity.WithdrawCashBankActivity;
import com.selberix.seller.util.ApiClient;
import com.selberix.seller.util.DialogUtils;
import com.selberix.seller.util.ImageLoaderConfig;
import com.selberix.seller.util.ResponseCallback;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 提现到账户
 */
public class WithdrawCashAccountBankListDialog extends DialogFragment implements AdapterView.OnItemClickListener,ResponseCallback {

	/**
	 * Set in onCreateDialog; it gets an adapter and a click listener only after a successful
	 * response.
	 */
	private ListView listView;
	/**
	 * Holds the parsed WithdrawAccount items plus the trailing add entry; it stays null until a
	 * successful response.
	 */
	private List withdrawAccountList;// 银行账户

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
		// The dialog is attached at once, so the progress indicator can show, but nothing of it is
		// visible until onResponse makes the decor view visible again.
		dialog.getWindow().getDecorView().setVisibility(View.GONE);

		// 请求数据
		requestData();
		return dialog;
	}

	/**
	 * The request code is passed so onResponse can ignore replies meant for other requests; the
	 * progress started here is closed in onResponse, onErrorResponse or onDismiss.
	 */
	private void requestData() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("account_type", "2");// 账户类型：银行
		ApiClient.getWithQuery(ApiEndpoint.Money_Withdraw_Account_List.getUrl(), map, ApiEndpoint.Money_Withdraw_Account_List.requestCode, this);
		DialogUtils.showProgress(getActivity(), getString(R.string.loading));
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Closing the progress here also covers the cancel button or an outside touch before the
		// reply arrives.
		DialogUtils.dismissProgress();
		// A screen destroyed with the dialog open (e.g. turned) has already detached it.
		if (isAdded()) {
			dismiss();
		}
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

	/**
	 * 添加账号或将选中的账户通知提现页面
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		// The position indexes the same list the adapter shows, so the last position is always the
		// add entry.
		WithdrawAccount account = (WithdrawAccount) withdrawAccountList.get(i);
		// 添加账号
		if (WithdrawAccount.ACCOUNT_TYPE_SPACE == account.account_type) {
			Intent intent = new Intent(getActivity(), WithdrawCashAddAccountBankActivity.class);
			// Reuses the request code of WithdrawCashBankActivity for the add-account screen.
			startActivityForResult(intent, WithdrawCashBankActivity.REQUEST_CODE_BANK);
		} else {
			EventBus eventBus = EventBus.getDefault();
			EventMessage event = new EventMessage(account);
			// The what value and the target class let the receiver tell this selection apart from
			// other posted events.
			event.what = 16002;
			event.sourceClass = getClass();
			event.targetClasses = new Class[]{WithdrawCashBankActivity.class};
			eventBus.post(event);
		}

		// Both branches end by closing the dialog.
		dismiss();
	}

	@Override
	public void onResponse(String s, int requestCode) {
		// Replies with any other request code are ignored and leave the progress showing.
		if (ApiEndpoint.Money_Withdraw_Account_List.requestCode == requestCode) {
			JSONObject jsonObject = JSON.parseObject(s);
			// With fastjson, a missing error field reads as 0 and is treated as success.
			int error = jsonObject.getIntValue("error");

			if (error == 0) {
				String data = jsonObject.getString("data");
				withdrawAccountList = JSON.parseArray(data, WithdrawAccount.class);
				// 添加一项 "添加银行卡"
				withdrawAccountList.add(new WithdrawAccount(WithdrawAccount.ACCOUNT_TYPE_SPACE));
				listView.setAdapter(new CommodityWithdrawAccountAdapter(this, getActivity(), withdrawAccountList));

				listView.setOnItemClickListener(this);
				getDialog().getWindow().getDecorView().setVisibility(View.VISIBLE);
			} else {
				// 提示错误信息
				Toast.makeText(getActivity(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
				dismiss();
			}

			DialogUtils.dismissProgress();
		}
	}

	/**
	 * Keeps the dialog so that rows can read its resources and formatted strings.
	 */
	static class CommodityWithdrawAccountAdapter extends BaseListAdapter2 {
		final WithdrawCashAccountBankListDialog dialog;

		public CommodityWithdrawAccountAdapter(WithdrawCashAccountBankListDialog withdrawCashAccountBankListDialog, Context context) {
			super(context);
			dialog = withdrawCashAccountBankListDialog;
		}

		public CommodityWithdrawAccountAdapter(WithdrawCashAccountBankListDialog withdrawCashAccountBankListDialog, FragmentActivity activity, List list) {
			this(withdrawCashAccountBankListDialog, activity);
			super.setList(list);
		}

		@Override
		protected void setLayoutResId() {
			layoutResId = R.layout.listview_item_textview_icon_single_line;
		}

		@Override
		protected void getView(int position, View convertView) {
			TextView textView = findView(convertView, R.id.textView);
			ImageView ivIcon = findView(convertView, R.id.ivIcon);

			WithdrawAccount account = (WithdrawAccount) getItem(position);

			// 添加账号
			if (WithdrawAccount.ACCOUNT_TYPE_SPACE == account.account_type) {
				textView.setTextColor(dialog.getResources().getColor(R.color.c_text_color_orange));
				textView.setText(dialog.getResources().getString(R.string.bank_account_add));
				textView.setCompoundDrawablesWithIntrinsicBounds(dialog.getResources().getDrawable(R.mipmap.ic_commodity_add_self_add), null, null, null);
				// The 16dp gap is converted to pixels with the display metrics; at a density of
				// 2.0 this gives 32 pixels.
				textView.setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, dialog.getResources().getDisplayMetrics()));
			} else {
				// Resets the colour and drawable that the add row sets, since a reused row view
				// may still carry them.
				textView.setTextColor(dialog.getResources().getColor(R.color.c_333333));
				textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				// 设置银行名称和银行卡号信息
				textView.setText(dialog.getString(R.string.withdraw_cash_account_format, account.bank_name, account.account_no));
				// 设置图标
				ImageLoaderConfig.getImageLoader().displayImage(account.bank_ico, ivIcon);
			}
		}
	}
}
