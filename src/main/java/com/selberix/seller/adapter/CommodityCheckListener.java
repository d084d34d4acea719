/*
 * Keeps an OnSaleCommodityAdapter's checkedIds in step with one row's check box, using the
 * commodity and position captured when getView bound that row.
 */
package com.selberix.seller.adapter;

import android.widget.CompoundButton;

import com.selberix.seller.model.Commodity;

final class CommodityCheckListener implements CompoundButton.OnCheckedChangeListener {

    final OnSaleCommodityAdapter adapter;
    final Commodity model;

    final int position;

    CommodityCheckListener(OnSaleCommodityAdapter adapter, Commodity model, int position) {
        this.adapter = adapter;
        this.model = model;
        this.position = position;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // Checking an id that is already stored just overwrites its position.
            adapter.checkedIds.put(model.unItemId, position);
        } else {
            adapter.checkedIds.remove(model.unItemId);
            // Once a row is unchecked, rows bound later no longer follow select-all.
            adapter.allChecked = false;
        }
    }
}
