/*
 * Asks for a refusal reason when a refund is declined, and posts it to OrderDetailRefundActivity
 * over EventBus once it is not empty. onCreateDialog binds the button and edit box, and the button
 * runs onButtonClick, which validates, posts and dismisses.
 */
package com.selberix.seller.ui.dialog;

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
 * 拒绝退款时填写的拒绝原因
 *
 */

public class OrderDetailRefundRefuseDialog extends DialogFragment implements View.OnClickListener {

    private EditText editText;

    // 按钮事件
    private void onButtonClick() {
        String refuseReason = editText.getText().toString();
        // When the input is empty, the hint is toasted and focus returns to the box. The dialog
        // stays open and nothing is posted.
        if (StringUtils.isEmpty(refuseReason)) {
            Toast.makeText(getContext(), getString(R.string.refuse_reason_hint), Toast.LENGTH_SHORT).show();
            editText.requestFocus();
            return;
        }

        // The reason is posted as typed, tagged what 15111. dismiss comes after the post, so the
        // dialog closes only once a reason has been sent.
        EventMessage message = new EventMessage(refuseReason);
        message.what = 15111;
        message.sourceClass = getClass();
        message.targetClasses = new Class[]{OrderDetailRefundActivity.class};
        EventBus.getDefault().post(message);
        dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button:
                onButtonClick();
                break;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.DialogBottom);
        // The dialog uses the DialogBottom style and is anchored to the bottom of the screen.
        dialog.setContentView(R.layout.dialog_order_detail_refund_refuse);

        // 设置显示的位置
        dialog.getWindow().setGravity(Gravity.BOTTOM);

        // 按钮
        dialog.findViewById(R.id.button).setOnClickListener(this);
        // 编辑框
        editText = (EditText) dialog.findViewById(R.id.editText);

        return dialog;
    }

}
