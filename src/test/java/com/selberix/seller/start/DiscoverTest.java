/*
 * Robolectric tests for the Discover home inside TabHostActivity, run against a ShopServer that is
 * started fresh for each test. setUp builds the activity and then waits until the recommendation
 * container has children, so every test begins after the home's first load has bound its views.
 * The tests check bound text, counts and visibility. They tap views and read the Intent that was
 * started from the activity's shadow, and they advance the main looper's clock so that delayed
 * work, animations and progress dialogs can finish. One test edits the server's data through
 * TabHostTest.db and then builds a second activity that loads that data.
 */
package com.selberix.seller.start;

import static com.selberix.seller.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lightsky.infiniteindicator.InfiniteIndicatorLayout;

import com.google.android.flexbox.FlexboxLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.selberix.seller.AppTestSupport;
import com.selberix.seller.R;
import com.selberix.seller.ui.SimpleWebViewActivity;
import com.selberix.seller.ui.TabHostActivity;
import com.selberix.seller.ui.activity.CommodityDetail2Activity;
import com.selberix.seller.ui.activity.CommodityListProxyActivity;
import com.selberix.seller.ui.activity.DiscoverTopicActivity;
import com.selberix.seller.ui.widget.LoadingView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProgressDialog;

import shopserver.ShopServer;

/** Jobs 20-22: the Discover home, its cards opening their screens, another batch of recommendations. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {

    /**
     * Kept so that tests can build expected URLs from getBaseUrl; its port is only known once the
     * server has been started.
     */
    private ShopServer server;
    private TabHostActivity tab;
    /**
     * The recommendation container, with one child view per recommended item; setUp's wait and
     * three tests read it.
     */
    private FlexboxLayout recommend;

    @Before
    public void setUp() throws Exception {
        // The server is started before the activity is built, so the loads the home makes during
        // setup reach this server.
        server = AppTestSupport.startServer();
        tab = Robolectric.buildActivity(TabHostActivity.class).setup().get();
        recommend = (FlexboxLayout) tab.findViewById(R.id.flexboxCommodityRecommend);
        // Recommendations are used as the sign that the first load has bound; without this wait,
        // assertions would race the asynchronous responses.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return recommend.getChildCount() > 0;
            }
        });
    }

    /**
     * Throws ClassCastException if the view with that id is not a TextView, and
     * NullPointerException if the parent has no such view.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * performClick returns true only when a click listener ran, so the assertion catches an
     * unbound view. The result is the latest started Intent taken from the shadow, or null if
     * nothing was started.
     */
    private Intent tap(View view) {
        assertTrue(view.performClick());
        return shadowOf(tab).getNextStartedActivity();
    }

    @Test
    public void homeShowsBannersTopicsGroupBuyBlocksAndRecommendations() throws Exception {
        // The centre search hint is filled in asynchronously, so the test waits for it separately
        // from the recommendations.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(tab.getWindow().getDecorView(), R.id.centerView).length() > 0;
            }
        });
        assertEquals(3, ((InfiniteIndicatorLayout) tab.findViewById(R.id.indicator_default_circle)).getSliders().size());
        assertEquals("大家都在搜：每日坚果礼盒", text(tab.getWindow().getDecorView(), R.id.centerView));
        assertEquals(3, ((RecyclerView) tab.findViewById(R.id.recyclerViewTopic)).getAdapter().getItemCount());
        ViewGroup groupBuy = (ViewGroup) tab.findViewById(R.id.flexboxGroupBuyCommodities);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.layoutGroupBuy).getVisibility());
        assertEquals(2, groupBuy.getChildCount());
        assertEquals("每日坚果礼盒", text(groupBuy.getChildAt(0), R.id.tvCommodityName));
        assertEquals("¥79.00", text(groupBuy.getChildAt(0), R.id.tvCommodityPrice));
        ViewGroup blocks = (ViewGroup) tab.findViewById(R.id.flexbox);
        assertEquals(2, blocks.getChildCount());
        // Child 1 of each block holds that block's item cards; the first block has two.
        assertEquals(2, ((ViewGroup) ((ViewGroup) blocks.getChildAt(0)).getChildAt(1)).getChildCount());
        assertEquals("澳洲全脂牛奶 1L", text(((ViewGroup) ((ViewGroup) blocks.getChildAt(0)).getChildAt(1)).getChildAt(0), R.id.tvCommodityName));

        // recommendations by sales: a 12-pack shows "12件装 |" and the price per piece
        assertEquals(4, recommend.getChildCount());
        assertEquals("每日坚果礼盒", text(recommend.getChildAt(0), R.id.tvCommodityName));
        View milk = recommend.getChildAt(1);
        // A multi-pack item gets its pack label put in front of its name.
        assertEquals("12件装 | 澳洲全脂牛奶 1L", text(milk, R.id.tvCommodityName));
        assertEquals(View.VISIBLE, milk.findViewById(R.id.tvCommodityPrice2).getVisibility());
        // The per-piece price is derived from the pack price: 99.00 / 12 = 8.25.
        assertTrue(text(milk, R.id.tvCommodityPrice2).contains("8.25"));
        assertEquals("¥99.00", text(milk, R.id.tvCommodityPrice));
        assertEquals(View.VISIBLE, milk.findViewById(R.id.ivHaiTao).getVisibility());

        // the back-to-top button slides in on the first scroll down
        View backToTop = tab.findViewById(R.id.ivBackToTop);
        // The button starts out hidden; it has to be hidden here for the later isShown check to
        // prove the scroll revealed it.
        assertFalse(backToTop.isShown());
        tab.findViewById(R.id.scrollView).scrollTo(0, 500);
        // Advancing the clock by one second lets the slide-in animation run to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(backToTop.isShown());
        // The button's final y must match the spaceHolder's y to within half a pixel.
        assertEquals(tab.findViewById(R.id.spaceHolder).getY(), backToTop.getY(), 0.5f);

        // pull to refresh: "正在刷新...", the banners stay as they are, the rest is bound again
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(tab.findViewById(R.id.swipeRefreshLayout))).onRefresh();
        final ProgressDialog progress = (ProgressDialog) ShadowProgressDialog.getLatestDialog();
        assertEquals("正在刷新...", shadowOf(progress).getMessage().toString());
        // Each poll advances the clock by 100 ms, so the reload can deliver its results and
        // dismiss the dialog.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return !progress.isShowing();
            }
        });
        // Three banners and two blocks after the refresh show that the content is bound again, not
        // added a second time; otherwise the counts would double.
        assertEquals(3, ((InfiniteIndicatorLayout) tab.findViewById(R.id.indicator_default_circle)).getSliders().size());
        assertEquals(2, blocks.getChildCount());

        // the pictures come from the server: the cover shows the picture decoded from item_pic
        final ImageView cover = (ImageView) recommend.getChildAt(0).findViewById(R.id.ivCommodityCoverPic);
        // The expected picture URL for the first recommendation, built on the server's base URL.
        final String pic = server.getBaseUrl() + "/img/item3_1.png";
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                List<Bitmap> loaded = MemoryCacheUtils.findCachedBitmapsForImageUri(pic, ImageLoader.getInstance().getMemoryCache());
                // The Bitmap is compared by reference (==) with the one in the memory cache for
                // that URI, so a placeholder or a different decode fails the check.
                return !loaded.isEmpty() && ((BitmapDrawable) cover.getDrawable()).getBitmap() == loaded.get(0);
            }
        });
    }

    /** Two loads fail in turn on the home's loading view: its retry runs the latest one's retry. */
    @Test
    public void retryRunsTheLatestFailedLoad() throws Exception {
        LoadingView loading = (LoadingView) tab.findViewById(R.id.loadingView);
        final StringBuilder retried = new StringBuilder();
        // Each onNetworkError call registers its own retry action; the second one replaces the
        // first.
        loading.onNetworkError(() -> retried.append("banners"));
        loading.onNetworkError(() -> retried.append("recommendations"));
        loading.refresh_btn.performClick();
        // Only the latest action runs: the result is "recommendations", not
        // "bannersrecommendations".
        assertEquals("recommendations", retried.toString());
    }

    @Test
    public void cardsOpenTheirScreenByType() throws Exception {
        // a topic card
        View topic = ((RecyclerView) tab.findViewById(R.id.recyclerViewTopic)).getChildAt(1);
        Intent intent = tap(topic);
        assertEquals(DiscoverTopicActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("2", intent.getStringExtra("topic_id"));
        assertEquals("海淘精选", intent.getStringExtra("topic_title"));
        // an ad block of type "type", and an item in a block
        ViewGroup blocks = (ViewGroup) tab.findViewById(R.id.flexbox);
        // The second block's banner opens the commodity list, with the block's id and title as
        // extras.
        intent = tap(blocks.getChildAt(1).findViewById(R.id.ivRecommendItemBanner));
        assertEquals(CommodityListProxyActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("2", intent.getStringExtra("id"));
        assertEquals("服饰", intent.getStringExtra("title"));
        // The second item card in the first block opens that item's detail page.
        intent = tap(((ViewGroup) ((ViewGroup) blocks.getChildAt(0)).getChildAt(1)).getChildAt(1));
        assertEquals(CommodityDetail2Activity.class.getName(), intent.getComponent().getClassName());
        assertEquals("6", intent.getStringExtra("itemId"));
        // a recommendation opens its item
        intent = tap(recommend.getChildAt(0));
        assertEquals(CommodityDetail2Activity.class.getName(), intent.getComponent().getClassName());
        assertEquals("3", intent.getStringExtra("itemId"));
        // group-buy cards and "view more" open their url
        intent = tap(((ViewGroup) tab.findViewById(R.id.flexboxGroupBuyCommodities)).getChildAt(1));
        assertEquals(SimpleWebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(server.getBaseUrl() + "/wap/together?item_id=4", intent.getStringExtra("URL"));
        // The "view more" link uses the same page without an item id.
        intent = tap(tab.findViewById(R.id.tvViewMoreGroupBuy));
        assertEquals(server.getBaseUrl() + "/wap/together", intent.getStringExtra("URL"));
        // a banner of type url
        InfiniteIndicatorLayout slider = (InfiniteIndicatorLayout) tab.findViewById(R.id.indicator_default_circle);
        // The third banner has type url and opens the web view on its target.
        intent = tap(slider.getSliders().get(2).getView());
        assertEquals(SimpleWebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(server.getBaseUrl() + "/wap/about/help", intent.getStringExtra("URL"));
    }

    @Test
    public void refreshBringsTheNextBatchOfRecommendations() throws Exception {
        assertTrue(tab.findViewById(R.id.tvCommodityRecommendRefresh).performClick());
        final ProgressDialog progress = (ProgressDialog) ShadowProgressDialog.getLatestDialog();
        // This button shows a different progress message from pull to refresh.
        assertEquals("请稍候", shadowOf(progress).getMessage().toString());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                // The wait ends only when the list has dropped from four cards to two and the
                // dialog is gone, so the assertions read the new batch.
                return recommend.getChildCount() == 2 && !progress.isShowing();
            }
        });
        assertEquals("不锈钢保温杯", text(recommend.getChildAt(0), R.id.tvCommodityName));
        View honey = recommend.getChildAt(1);
        assertEquals("百花蜂蜜 500g", text(honey, R.id.tvCommodityName));
        // For low stock, the label text comes from the string resource and is made visible.
        assertEquals(tab.getString(R.string.commodity_inventory_status_not_enough), text(honey, R.id.tvInventoryStatus));
        assertEquals(View.VISIBLE, honey.findViewById(R.id.tvInventoryStatus).getVisibility());
    }

    @Test
    public void bannerWithoutTitleOpensItsTopic() throws Exception {
        // The setUp activity has already loaded, so the first banner loses its title in the server
        // data and a fresh activity is built to load that changed data.
        TabHostTest.db(server).getJSONArray("banners").getJSONObject(0).remove("title");
        final TabHostActivity fresh = Robolectric.buildActivity(TabHostActivity.class).setup().get();
        final InfiniteIndicatorLayout slider = (InfiniteIndicatorLayout) fresh.findViewById(R.id.indicator_default_circle);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits for all three sliders, so that slider 0 is bound before it is tapped.
                return slider.getSliders().size() == 3;
            }
        });
        assertTrue(slider.getSliders().get(0).getView().performClick());
        DiscoverTopicActivity topic = AppTestSupport.next(fresh);
        // Even without a title, the banner opens its topic, with id "1".
        assertEquals("1", topic.getIntent().getStringExtra("topic_id"));
    }
}
