/*
 * Dialog shown after an item is added to the cart: it displays the "result" argument and offers a
 * choice between continuing to shop and going to the cart. tvPayment opens the cart page in
 * SimpleWebViewActivity, and every click then dismisses the dialog.
 */
package com.selberix.seller.ui.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.selberix.seller.BaseApplication;
import com.selberix.seller.R;
import com.selberix.seller.ui.SimpleWebViewActivity;

/**
 * 将商品加入购物车后的选择对话框：继续购物或去结算
 */
public class CommodityDetailBuyResultDialog extends DialogFragment implements View.OnClickListener {

    /**
     * 前往购物车结算
     */
    private void toShoppingCart() {
        Intent intent = new Intent(getContext(), SimpleWebViewActivity.class);
        // The cart page address comes from the application config, not from the add-to-cart reply.
        intent.putExtra("URL", BaseApplication.getInstance().getConfig().cart_url);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvPayment:
                toShoppingCart();
                break;
            // Continuing needs no action; the dismiss() after the switch closes the dialog.
            case R.id.tvGoOn:
                break;
        }

        dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.DialogCustomWidth);
        dialog.setContentView(R.layout.dialog_commodity_detail_buy_result);

        dialog.findViewById(R.id.tvGoOn).setOnClickListener(this);
        dialog.findViewById(R.id.tvPayment).setOnClickListener(this);

        TextView tvResult = (TextView) dialog.findViewById(R.id.tvResult);
        tvResult.setText(getArguments().getString("result"));

        return dialog;
    }

}
