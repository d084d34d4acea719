/*
 * Helpers shared by the Discover tests for reading texts, pull-to-refresh lists and dialog
 * fragments, each waiting through AppTestSupport.waitFor until the screen has caught up with the
 * server. list() waits for enough data rows and lays the list out, row() lays it out again and
 * skips the header, and dialog() waits for a tagged fragment. waitText turns a timed-out wait into
 * a message with the expected and shown texts. dropItem reaches into the server's catalogue by
 * reflection and removes one item.
 */
package com.selberix.seller.discover;

import static com.selberix.seller.AppTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selberix.seller.R;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import shopserver.ShopServer;

/** Reading the Discover screens: texts, pull-to-refresh lists and dialog fragments. */
final class DiscoverSupport {

    /**
     * The view must be a TextView or a subclass such as EditText; another type throws
     * ClassCastException, and a missing id throws NullPointerException.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        // Searching from the decor view reaches views anywhere in the activity's window.
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The list inside the screen's PullToRefreshListView, once it holds at least {@code min} rows. */
    static ListView list(Activity activity, final int min) throws Exception {
        // The id names the PullToRefreshListView wrapper; the list that holds the adapter is its
        // refreshable view.
        final ListView listView = ((PullToRefreshListView) activity.findViewById(R.id.listView)).getRefreshableView();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows(listView) >= min;
            }
        });
        // The list is laid out so callers can read child views at once.
        shadowOf(listView).populateItems();
        return listView;
    }

    static int rows(ListView listView) {
        // Only data rows are counted: an adapter count of 4 with one header and no footer gives 3.
        return listView.getAdapter().getCount() - listView.getHeaderViewsCount() - listView.getFooterViewsCount();
    }

    /** The view of data row i (after the pull-to-refresh header), laid out anew. */
    static View row(ListView listView, int i) {
        // Laying the list out again keeps the child views in step with the adapter after clicks or
        // reloads; the child index is shifted by the header count.
        shadowOf(listView).populateItems();
        return listView.getChildAt(listView.getHeaderViewsCount() + i);
    }

    /** The dialog fragment shown under this tag, once it is there. */
    @SuppressWarnings("unchecked")
    static <T extends DialogFragment> T dialog(final FragmentActivity activity, final String tag) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.getSupportFragmentManager().findFragmentByTag(tag) != null;
            }
        });
        // The cast is unchecked, so a wrong T fails only where the caller uses the result.
        return (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    static void waitText(final View root, final int id, final String expected) throws Exception {
        try {
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return expected.equals(text(root, id));
                }
            });
        } catch (AssertionError e) {
            // On timeout the bare AssertionError from waitFor is replaced by one that names the
            // expected text and the current one.
            throw new AssertionError("expected \"" + expected + "\" but shows \"" + text(root, id) + "\"");
        }
    }

    static void waitText(Activity activity, int id, String expected) throws Exception {
        waitText(activity.getWindow().getDecorView(), id, expected);
    }

    /** Takes the item out of the server's catalogue, as a supplier who stops selling it does. */
    static void dropItem(ShopServer server, int id) throws Exception {
        // The field db is looked up two classes above the server's own class, so this relies on
        // that exact hierarchy; any other layout throws NoSuchFieldException.
        Field db = server.getClass().getSuperclass().getSuperclass().getDeclaredField("db");
        // setAccessible is needed because the field is not public to the test.
        db.setAccessible(true);
        ((JSONObject) db.get(server)).getJSONArray("items").removeIf(it -> ((JSONObject) it).getIntValue("id") == id);
    }
}
