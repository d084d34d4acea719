/*
 * Menu dialog for an item on the on-sale tab. The six action rows and btnClose all go to onClick,
 * which forwards a chosen action over EventBus and then dismisses. The subscriber tells actions
 * apart by the view id in the message. The "saleType" argument only changes the label of the edit
 * row.
 */
package com.selberix.seller.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.selberix.seller.R;
import com.selberix.seller.model.EventMessage;
import com.selberix.seller.ui.fragment.CommodityManageOnSaleFragment;

import de.greenrobot.event.EventBus;

/**
 * 出售中标签下的菜单对话框
 */
public class CommodityManageOnSaleMenuDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Each menu item posts its own view id as the EventMessage payload. The message carries this
     * class as sourceClass, what 13319, and CommodityManageOnSaleFragment as targetClasses. btnClose
     * and any other view only dismiss.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.tvSoldOutTab:
            case R.id.tvPreview:
            case R.id.tvQRCode:
            case R.id.tvShare:
            case R.id.tvSticky:
            case R.id.tvEdit: {
                EventBus bus = EventBus.getDefault();
                EventMessage message = new EventMessage(v.getId());
                message.sourceClass = getClass();
                message.what = 13319;
                message.targetClasses = new Class[] { CommodityManageOnSaleFragment.class };
                bus.post(message);
                break;
            }
            default:
                break;
        }

        // Runs for every click, so btnClose and all the action rows close the menu.
        dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.DialogCustomWidth);
        dialog.setContentView(R.layout.dialog_commodity_manage_onsale_menu);
        // Tapping outside closes the menu without posting any message.
        dialog.setCanceledOnTouchOutside(true);

        dialog.findViewById(R.id.btnClose).setOnClickListener(this);
        dialog.findViewById(R.id.tvSoldOutTab).setOnClickListener(this);
        dialog.findViewById(R.id.tvPreview).setOnClickListener(this);
        dialog.findViewById(R.id.tvQRCode).setOnClickListener(this);
        dialog.findViewById(R.id.tvShare).setOnClickListener(this);
        dialog.findViewById(R.id.tvSticky).setOnClickListener(this);
        TextView tvEdit = (TextView) dialog.findViewById(R.id.tvEdit);
        tvEdit.setOnClickListener(this);

        int saleType = getArguments().getInt("saleType");
        // saleType 0 turns the edit row into a view row by label only; the click still posts
        // tvEdit's id. A Bundle without the key also reads 0.
        if (saleType == 0) {
            tvEdit.setText(getResources().getString(R.string.view));
        }
        return dialog;
    }
}
