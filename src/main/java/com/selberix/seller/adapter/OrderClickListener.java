/*
 * Opens OrderDetailActivity for one order when its row or more button is clicked, passing the
 * order id and sale type as extras and expecting a result under
 * OrderManageActivity.REQUEST_CODE_ORDER_DETAIL. The adapter's context has to be an Activity,
 * since it is cast to start the activity for a result.
 */
package com.selberix.seller.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.selberix.seller.model.Order;
import com.selberix.seller.ui.activity.OrderDetailActivity;
import com.selberix.seller.ui.activity.OrderManageActivity;

final class OrderClickListener implements View.OnClickListener {

    final OrderListAdapter adapter;

    final Order order;

    OrderClickListener(OrderListAdapter adapter, Order order) {
        this.adapter = adapter;
        this.order = order;
    }

    @Override
    public void onClick(View view) {
        final Intent intent = new Intent(adapter.context, OrderDetailActivity.class);
        intent.putExtra("orderId", order.orderId);
        intent.putExtra("orderSaleType", order.saleType);
        ((Activity) adapter.context).startActivityForResult(intent, OrderManageActivity.REQUEST_CODE_ORDER_DETAIL);
    }
}
