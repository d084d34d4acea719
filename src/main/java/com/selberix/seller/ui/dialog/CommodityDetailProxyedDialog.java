/*
 * Offers commodity management, preview and share actions and forwards the chosen one to
 * CommodityDetailActivity. onCreateDialog binds the close button and the three actions to onClick.
 * Each action posts an EventMessage with what 13101 holding the clicked view id and the url
 * argument. Every click, including close, ends by dismissing the dialog.
 */
package com.selberix.seller.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.selberix.seller.R;
import com.selberix.seller.model.EventMessage;
import com.selberix.seller.ui.activity.CommodityDetailActivity;

import de.greenrobot.event.EventBus;

/**
 * 商品详情页中 查看自己被代理的商品 对话框
 */
public class CommodityDetailProxyedDialog extends DialogFragment implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvCommodityManagement:
            case R.id.tvPreview:
            case R.id.tvShare:
                // Arguments with a "url" entry must be set before the dialog is shown. The view id
                // itself tells the receiver which of the three actions was picked.
                EventMessage event = new EventMessage(v.getId(), getArguments().getString("url"));
                event.sourceClass = this.getClass();
                event.targetClasses = new Class[]{CommodityDetailActivity.class};
                event.what = 13101;
                EventBus.getDefault().post(event);
                break;
        }
        dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.DialogCustomWidth);
        dialog.setContentView(R.layout.dialog_commodity_detail_proxyed);
        dialog.setCanceledOnTouchOutside(true);

        dialog.findViewById(R.id.btnClose).setOnClickListener(this);
        dialog.findViewById(R.id.tvCommodityManagement).setOnClickListener(this);
        dialog.findViewById(R.id.tvPreview).setOnClickListener(this);
        dialog.findViewById(R.id.tvShare).setOnClickListener(this);
        return dialog;
    }
}
