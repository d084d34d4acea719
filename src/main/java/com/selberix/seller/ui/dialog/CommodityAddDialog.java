/*
 * Shows a choice between two ways of adding a commodity and reports the pick to TabHostActivity
 * over EventBus. onCreateDialog wires the close button and both option layouts to onClick. onClick
 * maps the clicked view to a result code and logs an analytics event for either option. It then
 * posts an EventMessage with what 1005, addressed only to TabHostActivity, and dismisses.
 */
package com.selberix.seller.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.selberix.seller.R;
import com.selberix.seller.model.EventMessage;
import com.selberix.seller.ui.TabHostActivity;
import com.tencent.stat.StatService;

import de.greenrobot.event.EventBus;

/**
 * 到加商品选择自营还是代理，弹出的对话框
 */
public class CommodityAddDialog extends DialogFragment implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        // The close button has no case, so it keeps -1. A click on it still posts an event
        // carrying -1 before the dialog is dismissed.
        int resultCode = -1;
        switch (v.getId()) {
            case R.id.layoutSelf:
                // 自营
                resultCode = 10052;
                StatService.trackCustomEvent(getContext(), "addSelfSale");
                break;
            case R.id.layoutProxy:
                // 代理
                resultCode = 10051;
                StatService.trackCustomEvent(getContext(), "addProxy");
                break;
        }

        // 通过EventBus把选择结果发给TabHostActivity
        EventMessage event = new EventMessage(resultCode);
        event.what = 1005;
        event.sourceClass = this.getClass();
        event.targetClasses = new Class[]{TabHostActivity.class};
        EventBus.getDefault().post(event);

        dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.DialogCustomWidth);
        dialog.setContentView(R.layout.dialog_commodity_add);

        dialog.findViewById(R.id.btnClose).setOnClickListener(this);
        dialog.findViewById(R.id.layoutSelf).setOnClickListener(this);
        dialog.findViewById(R.id.layoutProxy).setOnClickListener(this);

        return dialog;
    }
}
