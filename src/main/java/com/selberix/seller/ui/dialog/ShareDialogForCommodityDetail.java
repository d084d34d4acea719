/*
 * Single-commodity variant of ShareDialog that swaps in a layout with a profit line and fills it
 * from the profit argument. The parent's onCreateDialog runs first and calls the overridden
 * setContentView, so initView finds tvProfit in the new layout.
 */
package com.selberix.seller.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.widget.TextView;

import com.selberix.seller.R;
import com.selberix.seller.util.PriceCalculator;

/**
 * 单品分享
 *
 */
public class ShareDialogForCommodityDetail extends ShareDialog {


    private void initView(Dialog dialog) {
        // Arguments must contain profit before the dialog is built. The value goes through
        // PriceCalculator.formatFenToYuan into an HTML-formatted resource string.
        String profit = getArguments().getString("profit");
        TextView tvProfit = (TextView) dialog.findViewById(R.id.tvProfit);
        tvProfit.setText(Html.fromHtml(getString(R.string.share_commodity_detail_describe_label, PriceCalculator.formatFenToYuan(profit))));
    }

    @Override
    protected void setContentView(Dialog dialog) {
    	// This layout must also hold every id that initClickListener wires, besides tvProfit.
    	dialog.setContentView(R.layout.dialog_share_for_commodity_detail);
    	// 设置显示的位置
    	dialog.getWindow().setGravity(Gravity.BOTTOM);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        initView(dialog);
        return dialog;
    }
}
