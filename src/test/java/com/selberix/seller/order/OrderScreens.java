/*
 * Static helpers that the order tests use to open screens the way the app does and to read what
 * they show. The openers build the activity with Robolectric, then wait through
 * AppTestSupport.waitFor for a sign that the server's data is bound before returning; the readers
 * go through adapters and views without waiting. Rows are found by the suffix of an order number,
 * which relies on the seed numbers ending in the order id. The list helpers expect a
 * PullToRefreshListView whose inner list holds two rows besides the orders.
 */
package com.selberix.seller.order;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selberix.seller.AppTestSupport;
import com.selberix.seller.R;
import com.selberix.seller.model.Commodity;
import com.selberix.seller.model.Order;
import com.selberix.seller.ui.TabHostActivity;
import com.selberix.seller.ui.activity.OrderDetailActivity;
import com.selberix.seller.ui.activity.OrderDetailRefundActivity;

import java.util.List;

import org.robolectric.Robolectric;

/** Opens the order screens as the app does and reads what they show. Seed order numbers end in the order id. */
final class OrderScreens {

    /**
     * Has no instances; every member is static.
     */
    private OrderScreens() {
    }

    /** The Mine tab of the tab host (logged in), with its counts loaded. */
    static TabHostActivity mine() throws Exception {
        // The tab extra selects Mine. The wait is on the first store badge, which shows once the
        // counts have loaded.
        Intent intent = new Intent().putExtra(TabHostActivity.INTENT_KEY_TAB, R.id.ivMine);
        TabHostActivity tab = Robolectric.buildActivity(TabHostActivity.class, intent).setup().get();
        AppTestSupport.waitFor(() -> tab.findViewById(R.id.bvStoreSelf1) != null && tab.findViewById(R.id.bvStoreSelf1).getVisibility() == View.VISIBLE);
        return tab;
    }

    /** The order list once a page has come back (the pull-to-refresh header and footer count as two rows). */
    static ListView list(FragmentActivity orders) throws Exception {
        // The inner ListView holds the rows. Either more than two rows or a visible no-data layout
        // means a page has come back.
        ListView listView = ((PullToRefreshListView) orders.findViewById(R.id.listView)).getRefreshableView();
        AppTestSupport.waitFor(() -> listView.getAdapter().getCount() > 2 || orders.findViewById(R.id.layoutNoData).getVisibility() == View.VISIBLE);
        return listView;
    }

    static int orderCount(ListView listView) {
        // Subtracts the header and footer rows, so 11 adapter rows mean 9 orders.
        return listView.getAdapter().getCount() - 2;
    }

    /** The bound row of this order. */
    static View row(ListView listView, String orderId) {
        return row(listView, orderId, null);
    }

    /** The row of this order, bound into the given row view when it is not null (as the list reuses rows). */
    static View row(ListView listView, String orderId, View reused) {
        ListAdapter adapter = listView.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Header rows are not Order items, so the instanceof check skips them. The first order
            // whose number ends with the id wins, so an id of 2 would also match 102.
            if (adapter.getItem(i) instanceof Order && ((Order) adapter.getItem(i)).orderNumber.endsWith(orderId)) {
                // Binding through getView with a reused view imitates recycling; with null, a new
                // row is made.
                return adapter.getView(i, reused, listView);
            }
        }
        // A missing order ends the test as a failed assertion.
        throw new AssertionError("no row for order " + orderId);
    }

    /** The bound row of the commodity at this position in an order's nested list. */
    static View item(View row, int position) {
        ListView items = (ListView) row.findViewById(R.id.listView);
        // The row is bound into a new view, not a reused one.
        return items.getAdapter().getView(position, null, items);
    }

    /** The order detail as OrderClickListener opens it, loaded. */
    static OrderDetailActivity detail(String orderId) throws Exception {
        // Starts the detail with the same orderId extra the list click sends. The detail counts as
        // loaded once the shown order number ends with the id.
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, new Intent().putExtra("orderId", orderId)).setup().get();
        AppTestSupport.waitFor(() -> text(detail, R.id.tvOrderNumber).endsWith(orderId));
        return detail;
    }

    /** The refund screen, opened by tapping the item in the order detail, loaded. */
    static OrderDetailRefundActivity refund(String orderId, String itemId) throws Exception {
        OrderDetailActivity detail = detail(orderId);
        ListView listView = (ListView) detail.findViewById(R.id.listView);
        // Taps every nested item whose itemId matches, and each tap starts the refund screen. With
        // no match, nothing is started.
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            if (itemId.equals(((Commodity) listView.getAdapter().getItem(i)).itemId)) {
                listView.performItemClick(null, i, i);
            }
        }
        OrderDetailRefundActivity refund = AppTestSupport.next(detail);
        // The screen counts as loaded once the reason shows. The extra half-second settle gives
        // the rest of the screen time to bind.
        AppTestSupport.waitFor(() -> text(refund, R.id.tvReason).length() > 0);
        AppTestSupport.settle(500);
        return refund;
    }

    /** The dialog of the DialogFragment shown last. */
    static Dialog dialog(FragmentActivity activity) {
        // Runs the queued main-thread work first, so a just-requested fragment transaction has
        // been committed. The last fragment must be a DialogFragment, or the cast fails.
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        return ((DialogFragment) fragments.get(fragments.size() - 1)).getDialog();
    }

    /** Waits until the view shows this text. */
    static void waitText(FragmentActivity activity, int id, String expected) throws Exception {
        AppTestSupport.waitFor(() -> expected.equals(text(activity, id)));
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(FragmentActivity activity, int id) {
        // Searches the activity's whole window through its decor view.
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(Dialog dialog, int id) {
        // A dialog is searched through its own window, not the activity's.
        return text(dialog.getWindow().getDecorView(), id);
    }

    /**
     * Sets the text directly, with no key events.
     */
    static void type(Dialog dialog, int id, String value) {
        ((TextView) dialog.findViewById(id)).setText(value);
    }
}
