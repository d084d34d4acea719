/*
 * Pairs a fragment class with its arguments bundle for one pager tab.
 */
package com.selberix.seller.ui.activity;

import android.os.Bundle;

class TabInfo {

    Class clazz;

    Bundle bundle;

    public TabInfo(Class clazz, Bundle bundle) {
        this.clazz = clazz;
        this.bundle = bundle;
    }
}
