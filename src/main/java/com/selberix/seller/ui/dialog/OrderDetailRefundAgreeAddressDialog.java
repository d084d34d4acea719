/*
 * Collects the consignee name, contact mobile and detailed address a seller gives when agreeing to
 * a refund, and posts them to OrderDetailRefundActivity over EventBus. The argument constructor
 * stores prefill values, and onCreateDialog binds the three edit boxes and fills them. The button
 * runs onButtonClick, which checks each field in turn and posts and dismisses only when all three
 * are non-empty.
 */
package com.selberix.seller.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.selberix.seller.R;
import com.selberix.seller.model.EventMessage;
import com.selberix.seller.ui.activity.OrderDetailRefundActivity;
import com.selberix.seller.util.StringUtils;

import de.greenrobot.event.EventBus;

/**
 * 同意退款申请时填写的地址
 *
 */
public class OrderDetailRefundAgreeAddressDialog extends DialogFragment implements View.OnClickListener {

    //收货人 联系手机号 详细地址
    private EditText etConsignee, etLinkMobile, etConsigneeAddress;

    /**
     * These are the prefill values, passed through nullToEmpty by the argument constructor. They
     * stay null when the fragment is built through the no-argument constructor.
     */
    private String consignee, mobile, address;

    /**
     * The framework uses this constructor when it re-creates the fragment, so the prefill fields
     * start unset in that case.
     */
    public OrderDetailRefundAgreeAddressDialog() {
    }

    @SuppressLint("ValidFragment")
    public OrderDetailRefundAgreeAddressDialog(String consignee, String mobile, String address) {
        this.consignee = StringUtils.nullToEmpty(consignee);
        this.mobile = StringUtils.nullToEmpty(mobile);
        this.address = StringUtils.nullToEmpty(address);
    }

    // 按钮事件
    private void onButtonClick() {
        // 收货人
        String consignee = etConsignee.getText().toString();
        // Checks run in the order consignee, mobile, address and stop at the first empty one. That
        // field's hint is toasted, focus moves to it, and nothing is posted.
        if (StringUtils.isEmpty(consignee)) {
            Toast.makeText(getContext(), getString(R.string.consignee_hint), Toast.LENGTH_SHORT).show();
            etConsignee.requestFocus();
            return;
        }

        // 联系手机
        String mobile = etLinkMobile.getText().toString();
        if (StringUtils.isEmpty(mobile)) {
            Toast.makeText(getContext(), getString(R.string.link_mobile_hint), Toast.LENGTH_SHORT).show();
            etLinkMobile.requestFocus();
            return;

        }

        // 详细地址
        String consigneeAddress = etConsigneeAddress.getText().toString();
        if (StringUtils.isEmpty(consigneeAddress)) {
            Toast.makeText(getContext(), getString(R.string.consignee_address_hint), Toast.LENGTH_SHORT).show();
            etConsigneeAddress.requestFocus();
            return;

        }

        // Values are posted exactly as typed, in the order consignee, mobile, address. The event
        // is tagged what 15121 and addressed to OrderDetailRefundActivity, and the dialog closes
        // only after posting.
        EventMessage message = new EventMessage(consignee, mobile, consigneeAddress);
        message.what = 15121;
        message.sourceClass = getClass();
        message.targetClasses = new Class[]{OrderDetailRefundActivity.class};
        EventBus.getDefault().post(message);
        dismiss();
    }

    @Override
    public void onClick(View v) {
        // Only the confirm button is wired to this listener, so other ids fall through and do
        // nothing.
        switch (v.getId()) {
            case R.id.button:
                onButtonClick();
                break;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.DialogBottom);
        dialog.setContentView(R.layout.dialog_order_detail_refund_agree_address);

        // 设置显示的位置
        dialog.getWindow().setGravity(Gravity.BOTTOM);

        // 按钮
        dialog.findViewById(R.id.button).setOnClickListener(this);

        // 字段
        etConsigneeAddress = (EditText) dialog.findViewById(R.id.etConsigneeAddress);
        etLinkMobile = (EditText) dialog.findViewById(R.id.etLinkMobile);
        etConsignee = (EditText) dialog.findViewById(R.id.etConsignee);

        // The prefill runs after all three boxes are looked up, since each setText needs its view.
        etConsigneeAddress.setText(address);
        etLinkMobile.setText(mobile);
        etConsignee.setText(consignee);

        return dialog;
    }
}
