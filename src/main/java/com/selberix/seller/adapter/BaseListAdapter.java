/*
 * Base for RecyclerView adapters that keep rows in a raw, untyped list and can serve as the click
 * listener for row views. Each click is forwarded to one ItemClickListener, and the item count
 * follows whichever list is currently set.
 */
package com.selberix.seller.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter extends RecyclerView.Adapter implements View.OnClickListener{

    public List list = new ArrayList();

    public Context context;
    private ItemClickListener onRecycleViewItemClickListener;

    public BaseListAdapter(Context context) {
        this.context = context;
    }

    public void setOnRecycleViewItemClickListener(ItemClickListener listener) {
        this.onRecycleViewItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    //获取adapter数据集的接口
    public List getList() {
        return list;
    }

    /**
     * Replaces the list reference without copying or notifying, so callers must refresh the view
     * themselves.
     */
    public void setList(List list) {
        this.list = list;
    }

    @Override
    public void onClick(View v) {
        onRecycleViewItemClickListener.onItemClick(v);
    }
}
