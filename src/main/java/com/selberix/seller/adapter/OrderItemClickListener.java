/*
 * Makes a tap on any row of an order's nested commodity list behave as a tap on the order,
 * forwarding to its OrderClickListener with a null view that this listener does not read.
 */
package com.selberix.seller.adapter;

import android.view.View;
import android.widget.AdapterView;

final class OrderItemClickListener implements AdapterView.OnItemClickListener {

    final OrderListAdapter adapter;

    final View.OnClickListener listener;

    OrderItemClickListener(OrderListAdapter orderListAdapter, View.OnClickListener orderClickListener) {
        adapter = orderListAdapter;
        listener = orderClickListener;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        this.listener.onClick(null);
    }
}
