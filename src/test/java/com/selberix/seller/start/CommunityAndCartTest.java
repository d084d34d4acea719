/*
 * Checks two things in the tab host against the test server kept in server: the community tab's
 * paged post list and the cart tab's web page. The community test adds older posts straight into
 * the server's data. It then drives paging through the list's own scroll listener and refresh
 * through the SwipeRefreshLayout's listener, both pulled out by reflection. waitFor polls adapter
 * counts because the loads finish asynchronously. The cart test checks the loaded URL and the
 * session cookie, how the WebView client routes links, and the bridge registered as "native" that
 * sets the title and header menu and opens native screens.
 */
package com.selberix.seller.start;

import static com.selberix.seller.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selberix.seller.AppTestSupport;
import com.selberix.seller.BaseApplication;
import com.selberix.seller.R;
import com.selberix.seller.adapter.SnsPostsAdapter;
import com.selberix.seller.ui.SimpleWebViewActivity;
import com.selberix.seller.ui.TabHostActivity;
import com.selberix.seller.ui.activity.CommodityDetail2Activity;
import com.selberix.seller.ui.fragment.SNSFragment;
import com.selberix.seller.ui.fragment.ShoppingCartFragment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import shopserver.ShopServer;

/** Job 93, the community tab's list, and job 127, the cart tab's page. */
@RunWith(RobolectricTestRunner.class)
public class CommunityAndCartTest {

    /**
     * Kept for direct access to the server's data and its base URL.
     */
    private ShopServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
    }

    private static Object field(Object owner, Class<?> cls, String name) throws Exception {
        // getDeclaredField finds only fields that cls itself declares, so callers pass the
        // declaring class (AbsListView, SwipeRefreshLayout) and not the runtime class of the view.
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test
    public void communityTabListsPostsFiveAPageLoadsMoreAtTheEndAndRefreshes() throws Exception {
        // The JSON returned here is the server's data, and the changes below show up in its later
        // responses.
        JSONArray posts = TabHostTest.db(server).getJSONArray("posts");
        long t = posts.getJSONObject(3).getLongValue("t");
        // Clones the post at index 3 as ids 5 to 7, dated 5, 6 and 7 days before it, so they sort
        // after the existing four. That gives 4 + 3 = 7 posts: a first page of 5 and a second page
        // of 2.
        for (int i = 5; i <= 7; i++) { // three older posts: seven in all
            JSONObject p = (JSONObject) posts.getJSONObject(3).clone();
            p.put("id", i);
            p.put("title", "旧日志" + i);
            p.put("t", t - i * 86400000L);
            posts.add(p);
        }
        // No tab extra here; the community tab is reached by clicking its icon.
        TabHostActivity tab = Robolectric.buildActivity(TabHostActivity.class).setup().get();
        tab.findViewById(R.id.ivSNS).performClick();
        AppTestSupport.settle(50);
        View sns = tab.getSupportFragmentManager().findFragmentByTag(SNSFragment.class.getName()).getView();
        final StickyListHeadersListView list = (StickyListHeadersListView) sns.findViewById(R.id.stickyHeaderListView);
        final SnsPostsAdapter adapter = (SnsPostsAdapter) list.getAdapter();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return adapter.getCount() == 5;
            }
        });
        // newest first, each under its author's header
        assertEquals("手工橄榄皂上架了，欢迎来看看。", SnsPostsAdapter.getValue((java.util.Map) adapter.getItem(0), "content"));
        // The sticky header for position 0 must name the same author as the item itself.
        View header = adapter.getHeaderView(0, null, list);
        assertEquals(SnsPostsAdapter.getValue((java.util.Map) adapter.getItem(0), "nickname"),
                ((TextView) header.findViewById(R.id.tvNickName)).getText().toString());

        // the end of the list is reached: the next page is appended
        list.setSelection(4);
        AppTestSupport.settle(50);
        // Selecting position 4, the last of the first page, and then sending an idle scroll state
        // to the wrapped list's listener is what asks for the next page.
        AbsListView.OnScrollListener scroll = (AbsListView.OnScrollListener) field(list.getWrappedList(), AbsListView.class, "mOnScrollListener");
        scroll.onScrollStateChanged(list.getWrappedList(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return adapter.getCount() == 7;
            }
        });
        // Item 6 is the oldest clone, id 7. Its content is copied from the post it was cloned
        // from, hence that post's text.
        assertEquals("牛奶加全麦面包，简单又健康。", SnsPostsAdapter.getValue((java.util.Map) adapter.getItem(6), "content"));

        // pull to refresh starts again from the first page
        SwipeRefreshLayout.OnRefreshListener refresh = (SwipeRefreshLayout.OnRefreshListener) field(sns.findViewById(R.id.swipeRefreshLayout), SwipeRefreshLayout.class, "mListener");
        // A refresh starts again from page one, so the count falls back to 5.
        refresh.onRefresh();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return adapter.getCount() == 5;
            }
        });

        // so it does when pulled while the next page is still loading
        list.setSelection(4);
        AppTestSupport.settle(50);
        scroll.onScrollStateChanged(list.getWrappedList(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The next page is requested and a refresh fires at once. After both settle the count
        // stays 5 and the newest post is first, so the late page was not appended to the refreshed
        // list.
        refresh.onRefresh();
        AppTestSupport.settle(1000);
        assertEquals(5, adapter.getCount());
        assertEquals("手工橄榄皂上架了，欢迎来看看。", SnsPostsAdapter.getValue((java.util.Map) adapter.getItem(0), "content"));
    }

    @Test
    public void cartTabShowsTheCartPageWithTheSessionItsLinksAndBridgeOpenScreens() throws Exception {
        // The login provides the session token that the cart page's cookie must carry.
        AppTestSupport.login();
        TabHostActivity tab = Robolectric.buildActivity(TabHostActivity.class).setup().get();
        tab.findViewById(R.id.ivShoppingCart).performClick();
        AppTestSupport.settle(50);
        View page = tab.getSupportFragmentManager().findFragmentByTag(ShoppingCartFragment.class.getName()).getView();
        WebView web = (WebView) page.findViewById(R.id.webview);
        String cart = server.getBaseUrl() + "/wap/cart";
        assertEquals(cart, shadowOf(web).getLastLoadedUrl());
        // The cookie for the cart URL must hold "usersession=" followed by the application's
        // current token.
        assertTrue(CookieManager.getInstance().getCookie(cart).contains("usersession=" + BaseApplication.getInstance().getToken()));

        // a link opens its own web screen with the cart as referer
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.getBaseUrl() + "/wap/buy?cart_id=1");
        // A link on the same server opens SimpleWebViewActivity, with the link in the URL extra
        // and the cart URL in the REFERER extra.
        Intent link = shadowOf(tab).getNextStartedActivity();
        assertEquals(SimpleWebViewActivity.class.getName(), link.getComponent().getClassName());
        assertEquals(server.getBaseUrl() + "/wap/buy?cart_id=1", link.getStringExtra("URL"));
        assertEquals(cart, link.getStringExtra("REFERER"));
        // a link to another site opens no web screen with the bridge (and no browser is here)
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.com/a");
        // A link to another host starts no activity here.
        assertNull(shadowOf(tab).getNextStartedActivity());

        // the page's title and header menu, and its bridge calls
        ShoppingCartFragment.BaseJsInterface bridge = (ShoppingCartFragment.BaseJsInterface) shadowOf(web).getJavascriptInterface("native");
        // Bridge calls as the page would make them. The header menu is a JSON description of a
        // right-hand text button and its target. The settle lets the title and button updates run
        // before they are read.
        bridge.getDocumentTitle("购物车");
        bridge.getHeaderMenu("{\"position\":\"right\",\"type\":\"text\",\"value\":\"编辑\",\"to\":\"" + server.getBaseUrl() + "/wap/cart/edit\"}", 1);
        AppTestSupport.settle(50);
        assertEquals("购物车", ((TextView) page.findViewById(R.id.centerView)).getText().toString());
        TextView right = (TextView) page.findViewById(R.id.rightView);
        assertEquals("编辑", right.getText().toString());
        right.performClick();
        // Tapping the right-hand button opens its target URL in a new web screen.
        assertEquals(server.getBaseUrl() + "/wap/cart/edit", shadowOf(tab).getNextStartedActivity().getStringExtra("URL"));
        bridge.toCommodityDetail(3);
        Intent detail = shadowOf(tab).getNextStartedActivity();
        assertEquals(CommodityDetail2Activity.class.getName(), detail.getComponent().getClassName());
        // The commodity id is passed on as the string "3" in the itemId extra.
        assertEquals("3", detail.getStringExtra("itemId"));
        bridge.toDiscoverFragment();
        // The discover request starts an activity whose CURRENT_TAB extra is the discover icon's
        // id; getIntExtra gives 0 if the extra is missing.
        assertEquals(R.id.ivDiscover, shadowOf(tab).getNextStartedActivity().getIntExtra("CURRENT_TAB", 0));
    }
}
