/*
 * Menu dialog for an item on the sold-out tab. The resale, delete and edit rows post their view id
 * over the default EventBus. Every click, including btnClose, then dismisses the menu. The
 * "saleType" argument relabels the edit row only.
 */
package com.selberix.seller.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.selberix.seller.R;
import com.selberix.seller.model.EventMessage;

import de.greenrobot.event.EventBus;

/**
 * 售罄标签下的菜单对话框
 */
public class CommodityManageSoldOutMenuDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Posts the view id with this class as sourceClass and what 13319, like the on-sale menu but
     * without targetClasses. The two menus differ only by view ids, sourceClass and targetClasses.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.tvResale:
            case R.id.tvDel:
            // tvEdit_SoldOut is a different resource id from the on-sale menu's tvEdit, so the two
            // edit actions carry different payloads.
            case R.id.tvEdit_SoldOut: {
                EventBus bus = EventBus.getDefault();
                EventMessage message = new EventMessage(v.getId());
                message.sourceClass = getClass();
                message.what = 13319;
                bus.post(message);
                break;
            }
            default:
                break;
        }

        dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.DialogCustomWidth);
        dialog.setContentView(R.layout.dialog_commodity_manage_soldout_menu);
        // Tapping outside closes the menu and posts nothing.
        dialog.setCanceledOnTouchOutside(true);

        dialog.findViewById(R.id.btnClose).setOnClickListener(this);
        dialog.findViewById(R.id.tvResale).setOnClickListener(this);
        dialog.findViewById(R.id.tvDel).setOnClickListener(this);
        TextView tvEdit = (TextView) dialog.findViewById(R.id.tvEdit_SoldOut);
        tvEdit.setOnClickListener(this);

        int saleType = getArguments().getInt("saleType");
        // saleType 0, or a missing key, which a Bundle reads as 0, shows the view label; the click
        // still posts tvEdit_SoldOut's id.
        if (saleType == 0) {
            tvEdit.setText(getResources().getString(R.string.view));
        }
        return dialog;
    }
}
