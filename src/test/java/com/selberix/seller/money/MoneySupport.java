/*
 * Shared helpers for the money tests: reading expected values from the server through the app's
 * own ApiClient, changing the server's state, and reading texts and rows off the screens. call()
 * turns the callback-based client into a blocking call by waiting on a one-slot array, so tests
 * can compare a screen with a synchronous reply. Amounts are in fen throughout, and yuan() gives
 * the text form the screens show. networkDown() replaces the client's static queue, so it affects
 * every later request in the same test.
 */
package com.selberix.seller.money;

import static com.selberix.seller.AppTestSupport.waitFor;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NoCache;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selberix.seller.ApiEndpoint;
import com.selberix.seller.util.ApiClient;
import com.selberix.seller.util.ResponseCallback;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/** What the money tests share: server reads for the expected values, and reading the screens. */
final class MoneySupport {

    /** Asks the server as the logged-in seller (GET, or POST when post) and returns the whole reply. */
    static JSONObject call(boolean post, ApiEndpoint e, String... kv) throws Exception {
        // The anonymous callback can write into this one-slot array; it stays null until either
        // callback runs.
        final String[] reply = new String[1];
        Map<String, String> params = new HashMap<String, String>();
        // Arguments come as key, value pairs; an odd count throws ArrayIndexOutOfBoundsException
        // on the last key, and a repeated key keeps its later value.
        for (int i = 0; i < kv.length; i += 2) params.put(kv[i], kv[i + 1]);
        ResponseCallback cb = new ResponseCallback() {
            public void onResponse(String response, int requestCode) { reply[0] = response; }
            // An error reply becomes an empty object, so a caller reading "data" gets null and
            // fails at its next dereference.
            public void onErrorResponse(VolleyError error, int requestCode) { reply[0] = "{}"; }
        };
        if (post) ApiClient.post(e.getUrl(), params, e.requestCode, cb);
        else ApiClient.getWithQuery(e.getUrl(), params, e.requestCode, cb);
        // Blocks until a callback has filled the slot; how long it may wait is up to waitFor.
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return reply[0] != null; }
        });
        return JSON.parseObject(reply[0]);
    }

    static JSONObject money() throws Exception {
        // The reply's data object holds the account amounts, all in fen.
        return call(false, ApiEndpoint.User_Money_Info).getJSONObject("data");
    }

    /** n withdrawals of 1 yuan to the seed's bank card, so that the lists run to more pages. */
    static void withdraw(int n) throws Exception {
        // Each call is made and awaited in turn, so every withdrawal is on the server before the
        // caller builds a screen; the replies are not checked.
        for (int i = 0; i < n; i++) call(true, ApiEndpoint.Money_Withdraw, "account_id", "1", "money", "100");
    }

    /** From now on every request of the app fails as with the network down. */
    static void networkDown() throws Exception {
        // The old queue is stopped first so it dispatches nothing more; the new queue's network
        // throws NoConnectionError for every request.
        ApiClient.getRequestQueue().stop();
        RequestQueue down = new RequestQueue(new NoCache(), new com.android.volley.Network() {
            public NetworkResponse performRequest(Request<?> request) throws VolleyError {
                throw new NoConnectionError();
            }
        });
        down.start();
        // The private static requestQueue is set by reflection, so every later ApiClient request
        // goes to the failing queue.
        Field queue = ApiClient.class.getDeclaredField("requestQueue");
        queue.setAccessible(true);
        queue.set(null, down);
    }

    static String yuan(long fen) {
        // Integer division and remainder split the fen: 1250 gives "12.50" and 5 gives "0.05".
        return String.format("%d.%02d", fen / 100, fen % 100);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The rows of a pull-to-refresh list, without its header and footer. */
    static ListAdapter rows(Activity a, int id) {
        ListView lv = ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
        // The pull-to-refresh ListView wraps its adapter in a HeaderViewListAdapter; the wrapped
        // one counts only data rows.
        return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
    }

    static View row(Activity a, int id, int position) {
        ListView lv = ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
        // Builds a fresh row view from the adapter rather than taking one on screen, so positions
        // not scrolled into view work too.
        return rows(a, id).getView(position, null, lv);
    }

    /** The list of a list dialog shown under the activity's class name, once its rows arrived. */
    static ListView dialogList(final FragmentActivity a) throws Exception {
        // Waits until a dialog fragment is added under the activity's class name and its window is
        // visible.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(a.getClass().getName());
                return f != null && f.getDialog() != null && f.getDialog().getWindow().getDecorView().getVisibility() == View.VISIBLE;
            }
        });
        DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(a.getClass().getName());
        return (ListView) f.getDialog().findViewById(com.selberix.seller.R.id.listView);
    }
}
