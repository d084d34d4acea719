/*
 * Holds the steps the web tests share. fromMine logs in, opens the tab host on Mine, taps a row
 * and returns the activity that row started. web and bridge reach that activity's WebView, and the
 * object registered as "native", through the Robolectric shadow. loaded, confirm and choose stand
 * in for the page finishing, a confirm() answer and a menu tap. HistoryWebView gives the shadow
 * WebView a back/forward range check.
 */
package com.selberix.seller.web;

import static com.selberix.seller.AppTestSupport.next;
import static com.selberix.seller.AppTestSupport.settle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.selberix.seller.AppTestSupport;
import com.selberix.seller.R;
import com.selberix.seller.ui.TabHostActivity;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** What the web tests share: the Mine rows that open pages, and the host's WebView and dialogs. */
final class WebSupport {

    static String base() {
        // Read from the JVM system property on every call, and every expected page URL is built on
        // it.
        return System.getProperty("seller.base_url");
    }

    /** Logs the seller in, opens the Mine tab and taps a row that opens a web page. */
    static <T extends Activity> T fromMine(int row) throws Exception {
        AppTestSupport.login();
        TabHostActivity tab = Robolectric.buildActivity(TabHostActivity.class,
                new Intent().putExtra("CURRENT_TAB", R.id.ivMine)).setup().get();
        settle(300);
        tab.findViewById(row).performClick();
        return next(tab);
    }

    static WebView web(Activity a) {
        return (WebView) a.findViewById(R.id.webview);
    }

    /** The object the page reaches as window.native. */
    static Object bridge(Activity a) {
        // Null when nothing was registered under that name.
        return shadowOf(web(a)).getJavascriptInterface("native");
    }

    /** The page at url has finished loading (the WebView's history now ends with it). */
    static String loaded(WebView w, String url) {
        // The client's onPageFinished runs first. The URL read next is then whatever the client
        // loaded in response, such as an injected script, or the earlier URL if it loaded nothing.
        shadowOf(w).getWebViewClient().onPageFinished(w, url);
        String script = shadowOf(w).getLastLoadedUrl();
        shadowOf(w).pushEntryToHistory(url);
        return script;
    }

    /** A page's confirm() whose answer lands in answer[0]. */
    static JsResult confirm(final Boolean[] answer) {
        return new JsResult(new JsResult.ResultReceiver() {
            public void onJsResultComplete(JsResult result) {
                // answer[0] stays null until the result is confirmed or cancelled; confirm gives
                // true and cancel gives false.
                answer[0] = result.getResult();
            }
        });
    }

    /** The photo-source menu the screen shows; the user taps one of its rows. */
    static void choose(FragmentActivity a, int rowId) throws Exception {
        settle(100);
        // The menu is looked up with the activity's class name as its tag, so if the screen showed
        // no menu this gives null and the next line throws.
        DialogFragment menu = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(a.getClass().getName());
        menu.getDialog().findViewById(rowId).performClick();
    }

    /** The WebView's history steps, which Robolectric's WebView lacks. */
    @Implements(WebView.class)
    public static class HistoryWebView extends ShadowWebView {
        @Implementation
        protected boolean canGoBackOrForward(int steps) {
            int to = copyBackForwardList().getCurrentIndex() + steps;
            // Valid targets lie from 0 to size-1. With 3 entries at index 2, steps -2 gives 0,
            // which is true, and steps 1 gives 3, which is false.
            return to >= 0 && to < copyBackForwardList().getSize();
        }
    }
}
