/*
 * Turns a tap on an on-sale row's option icon into an EventMessage posted on the default EventBus,
 * carrying the tapped view, the row position and the commodity. Position and commodity are fixed
 * when getView binds the row, since that is when this listener is created.
 */
package com.selberix.seller.adapter;

import android.view.View;

import com.selberix.seller.model.Commodity;
import com.selberix.seller.model.EventMessage;
import com.selberix.seller.ui.fragment.CommodityManageOnSaleFragment;
import com.selberix.seller.ui.fragment.CommodityManageSoldOutFragment;

import de.greenrobot.event.EventBus;

final class CommodityOptionClickListener implements View.OnClickListener {

    final OnSaleCommodityAdapter adapter;

    final int position;
    final Commodity model;

    CommodityOptionClickListener(OnSaleCommodityAdapter adapter, int position, Commodity model) {
        this.adapter = adapter;
        this.position = position;
        this.model = model;
    }

    @Override
    public void onClick(View view) {
        final EventBus eb = EventBus.getDefault();
        final EventMessage eventMessage = new EventMessage(view, position, model);
        // The adapter's sourceType goes in what, and targetClasses lists the on-sale and sold-out
        // fragments.
        eventMessage.what = adapter.sourceType;
        // getClass gives the runtime class, which is OnSaleCommodityAdapter because that class is
        // final.
        eventMessage.sourceClass = adapter.getClass();
        eventMessage.targetClasses = new Class[]{
                CommodityManageOnSaleFragment.class,
                CommodityManageSoldOutFragment.class};
        eb.post(eventMessage);
    }
}
