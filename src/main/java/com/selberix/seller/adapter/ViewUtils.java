/*
 * Caches child view lookups per row in a SparseArray stored as the row's tag, so repeated binds of
 * a recycled row skip findViewById. The row's tag must be unset or already such an array, since
 * any other tag object fails the cast.
 */
package com.selberix.seller.adapter;

import android.util.SparseArray;
import android.view.View;

public final class ViewUtils {

    public static <T extends View> T findCachedView (View view, int id) {
        SparseArray holder = (SparseArray) view.getTag();
        if (holder == null) {
            holder = new SparseArray();
            view.setTag(holder);
        }
        View childView = (View) holder.get(id);
        if (childView == null) {
            childView = view.findViewById(id);
            holder.put(id, childView);
        }
        return (T) childView;
    }

}
