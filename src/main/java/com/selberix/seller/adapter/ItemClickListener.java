/*
 * Callback that BaseListAdapter invokes with the clicked row view.
 */
package com.selberix.seller.adapter;

import android.view.View;

public interface ItemClickListener {

    void onItemClick(View v);
}
