/*
 * Pager adapter that builds each tab's fragment on demand from a list of TabInfo entries (fragment
 * class plus arguments bundle), in the order they were added.
 */
package com.selberix.seller.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class CommodityManageAdapter extends FragmentStatePagerAdapter {
    private Context context;
    /**
     * Holds TabInfo objects only; getItem casts each entry back.
     */
    private List list;

    public CommodityManageAdapter(FragmentManager fragmentManager, Context context) {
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

    /**
     * A new fragment is created from the class name each time the pager asks, and the bundle
     * becomes its arguments.
     */
    public Fragment getItem(int position) {
        TabInfo tabInfo = (TabInfo) list.get(position);
        return Fragment.instantiate(context, tabInfo.clazz.getName(), tabInfo.bundle);
    }
}
