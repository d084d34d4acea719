package com.selberix.seller.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.b.ai;
import android.support.v4.b.av;
import android.support.v4.b.w;

import java.util.ArrayList;
import java.util.List;

/**
 * Page index equals the order of the addTabInfo calls. The tab fragments are built by class name
 * from TabInfo entries.
 */
public class CommodityManageAdapter extends av {
    private Context context;
    private List list;

    public CommodityManageAdapter(ai fragmentManager, Context context) {
        super(fragmentManager);
        this.context = context;
        this.list = new ArrayList();
    }

    public void addTabInfo(Class clazz, Bundle bundle) {
        list.add(new TabInfo(clazz, bundle));
    }

    public int getCount() {
        return list.size();
    }

    public w getItem(int position) {
        // position must lie in 0 to getCount()-1.
        TabInfo tabInfo = (TabInfo) list.get(position);
        return w.instantiate(context, tabInfo.clazz.getName(), tabInfo.bundle);
    }
}
