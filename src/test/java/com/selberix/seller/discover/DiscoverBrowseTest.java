/*
 * Covers the Discover tab's header and the screens it reaches: the scan result routing, keyword
 * search, the category list and a category's commodities, topic pages, and listing a commodity
 * from a category list. Each test starts a fresh TabHostActivity against the shop server and
 * settles so the tab's first requests finish. Screens opened by a tap are taken from Robolectric's
 * started-activity record, either as an Intent to inspect or, through next(), as the running
 * screen, and lists are read through the DiscoverSupport helpers, which count only data rows. Only
 * job36 logs in, since listing a commodity needs a seller.
 */
package com.selberix.seller.discover;

import static com.selberix.seller.AppTestSupport.login;
import static com.selberix.seller.AppTestSupport.next;
import static com.selberix.seller.AppTestSupport.settle;
import static com.selberix.seller.AppTestSupport.startServer;
import static com.selberix.seller.discover.DiscoverSupport.list;
import static com.selberix.seller.discover.DiscoverSupport.row;
import static com.selberix.seller.discover.DiscoverSupport.rows;
import static com.selberix.seller.discover.DiscoverSupport.text;
import static com.selberix.seller.discover.DiscoverSupport.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import cn.lightsky.infiniteindicator.InfiniteIndicatorLayout;

import com.google.zxing.client.android.CaptureActivity;
import com.selberix.seller.ApiEndpoint;
import com.selberix.seller.R;
import com.selberix.seller.ui.SimpleWebViewActivity;
import com.selberix.seller.ui.TabHostActivity;
import com.selberix.seller.ui.activity.CommodityCategory2Activity;
import com.selberix.seller.ui.activity.CommodityDetail2Activity;
import com.selberix.seller.ui.activity.CommodityDetailActivity;
import com.selberix.seller.ui.activity.CommodityListProxyActivity;
import com.selberix.seller.ui.activity.CommoditySearchActivity;
import com.selberix.seller.ui.activity.DiscoverTopicActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 23-27 and 36: from the Discover header to search, categories, a category's list and a topic. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverBrowseTest {

    /**
     * Each test gets a new tab from setUp; scan() also works on it.
     */
    TabHostActivity tab;

    @Before
    public void setUp() throws Exception {
        startServer();
        tab = Robolectric.buildActivity(TabHostActivity.class).setup().get();
        // The settle lets the tab's first loads finish before a header icon is tapped.
        settle(500);
    }

    /** Taps the scan icon, lets the scanner answer with this text and returns what Discover opened. */
    Intent scan(String text) {
        // The left header icon starts the scanner for a result.
        tab.findViewById(R.id.leftView).performClick();
        // The scanner launch is taken from the for-result record and must be the zxing
        // CaptureActivity.
        Intent scanner = shadowOf(tab).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scanner.getComponent().getClassName());
        // startActivityForResult also records the launch in the plain started list, so it is
        // dropped here; otherwise the final read would return the scanner instead of what the
        // result opened.
        shadowOf(tab).getNextStartedActivity();
        // The scanned text is handed back under the extra "data", as the scanner's result.
        shadowOf(tab).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("data", text));
        // Null when the result opened nothing, which is the case for text that is not a link.
        return shadowOf(tab).getNextStartedActivity();
    }

    @Test
    public void job23_scannedCodeTakesItsPath() throws Exception {
        // A link with the go_item fragment goes to the newer detail screen with the number after
        // the colon as itemId.
        Intent item = scan("http://m.example.test/s#go_item:3");
        assertEquals(CommodityDetail2Activity.class.getName(), item.getComponent().getClassName());
        assertEquals("3", item.getStringExtra("itemId"));
        // A go_college fragment becomes a web page under the shop's college path with the same
        // number.
        assertEquals(ApiEndpoint.BASE_URL + "/college/12", scan("http://m.example.test/s#go_college:12").getStringExtra("URL"));
        // Any other link opens unchanged in the plain web view.
        Intent url = scan("http://m.example.test/page");
        assertEquals(SimpleWebViewActivity.class.getName(), url.getComponent().getClassName());
        assertEquals("http://m.example.test/page", url.getStringExtra("URL"));

        // Plain text opens no screen; a dialog shows it and offers to copy it.
        assertNull(scan("货号 XB-001"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("货号 XB-001", text(dialog.findViewById(android.R.id.content), R.id.content));
        // Confirming copies the text to the clipboard and shows the copied toast.
        dialog.findViewById(R.id.bt_confirm).performClick();
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard holds exactly the scanned text as its first item.
        assertEquals("货号 XB-001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void job24_searchFindsCommodities() throws Exception {
        // The centre of the header opens search.
        tab.findViewById(R.id.centerView).performClick();
        CommoditySearchActivity search = next(tab);
        ((EditText) search.findViewById(R.id.etKeyword)).setText("面膜");
        search.findViewById(R.id.tvSearch).performClick();
        // Search only returns results after tvSearch is tapped, so list() waits for at least one
        // row.
        ListView listView = list(search, 1);
        assertEquals(1, rows(listView));
        assertEquals("10件装 | 玻尿酸补水面膜", text(row(listView, 0), R.id.tvProductName));
        assertEquals("¥129.00", text(row(listView, 0), R.id.tvProductPrice));
        // Item positions count the pull-to-refresh header, so the first data row is at
        // getHeaderViewsCount().
        shadowOf(listView).performItemClick(listView.getHeaderViewsCount());
        // The search row for the mask opens a detail with itemId 6.
        assertEquals("6", shadowOf(search).getNextStartedActivity().getStringExtra("itemId"));
    }

    @Test
    public void job25_26_categoryOpensItsList() throws Exception {
        // The right header icon opens the category screen.
        tab.findViewById(R.id.rightView).performClick();
        CommodityCategory2Activity categories = next(tab);
        ListView names = (ListView) categories.findViewById(R.id.listView);
        settle(500);
        // Four category names are loaded; this list has no header, so position 1 is the second
        // name.
        assertEquals(4, names.getAdapter().getCount());
        assertEquals("服饰", names.getAdapter().getItem(1));
        // Position 0 is the first category, whose list holds the three food items checked below.
        shadowOf(names).performItemClick(0);
        CommodityListProxyActivity foods = next(categories);
        ListView listView = list(foods, 3);
        assertEquals(3, rows(listView));
        assertEquals("12件装 | 澳洲全脂牛奶 1L", text(row(listView, 0), R.id.tvProductName));
        assertEquals("¥99.00", text(row(listView, 0), R.id.tvProductPrice));
        // The profit 11.88 equals 99.00 × 0.12.
        assertEquals("¥11.88", text(row(listView, 0), R.id.tvProfit));
        // The single-piece price is the pack price split over the pack size: 99.00 / 12 = 8.25.
        assertEquals(" | 单件￥8.25", text(row(listView, 0), R.id.tvProductPrice2));
        // Header count plus one selects the second data row, whose itemId is 3.
        shadowOf(listView).performItemClick(listView.getHeaderViewsCount() + 1);
        assertEquals("3", shadowOf(foods).getNextStartedActivity().getStringExtra("itemId"));
    }

    @Test
    public void job27_topicShowsBannerGridAndCards() throws Exception {
        // A topic screen is opened directly with its id and title as extras.
        DiscoverTopicActivity topic = Robolectric.buildActivity(DiscoverTopicActivity.class,
                new Intent().putExtra("topic_id", "1").putExtra("topic_title", "春季新品")).setup().get();
        // The topic text marks the load; the banner, grid and cards are checked after a further
        // settle.
        waitText(topic, R.id.tvTopicContent, "春天到了，这些新品值得一试。");
        GridView grid = (GridView) topic.findViewById(R.id.gridview);
        ViewGroup cards = (ViewGroup) topic.findViewById(R.id.flexbox);
        settle(300);
        // Topic 1 fills the banner with four slides, the grid with two products and the card area
        // with two related topics.
        assertEquals(4, ((InfiniteIndicatorLayout) topic.findViewById(R.id.indicator_default_circle)).getSliders().size());
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(2, cards.getChildCount());
        // populateItems lays out the grid's children so getChildAt returns views.
        shadowOf(grid).populateItems();
        assertEquals("百花蜂蜜 500g", text(grid.getChildAt(0), R.id.tvProductName));

        ((InfiniteIndicatorLayout) topic.findViewById(R.id.indicator_default_circle)).getSliders().get(0).getView().performClick();
        Intent slide = shadowOf(topic).getNextStartedActivity();
        // A banner slide opens a detail with itemId 3 and the source "topic1".
        assertEquals("3", slide.getStringExtra("itemId"));
        assertEquals("topic1", slide.getStringExtra("source"));
        // Grid position 1 is the second product, itemId 6.
        shadowOf(grid).performItemClick(1);
        assertEquals("6", shadowOf(topic).getNextStartedActivity().getStringExtra("itemId"));
        // A topic card opens another topic, here topic 2.
        cards.getChildAt(0).performClick();
        assertEquals("2", shadowOf(topic).getNextStartedActivity().getStringExtra("topic_id"));
    }

    @Test
    public void topicOfTwoShowsOneInTheBannerAndOneInTheGrid() throws Exception {
        DiscoverTopicActivity topic = Robolectric.buildActivity(DiscoverTopicActivity.class,
                new Intent().putExtra("topic_id", "2").putExtra("topic_title", "海淘精选")).setup().get();
        waitText(topic, R.id.tvTopicContent, "保税直发，正品保障。");
        settle(300);
        // Topic 2 gives one slide to the banner and one product to the grid.
        assertEquals(1, ((InfiniteIndicatorLayout) topic.findViewById(R.id.indicator_default_circle)).getSliders().size());
        GridView grid = (GridView) topic.findViewById(R.id.gridview);
        assertEquals(1, grid.getAdapter().getCount());
        shadowOf(grid).populateItems();
        assertEquals("10件装 | 玻尿酸补水面膜", text(grid.getChildAt(0), R.id.tvProductName));
    }

    @Test
    public void job36_addFromListPutsItInMyStore() throws Exception {
        // Listing needs a seller, and setUp does not log in.
        login();
        CommodityListProxyActivity beauty = Robolectric.buildActivity(CommodityListProxyActivity.class,
                new Intent().putExtra("id", "4").putExtra("title", "美妆")).setup().get();
        // beauty list for category id 4; the first row is the mask, itemId 6.
        ListView listView = list(beauty, 1);
        // The first tap on the add icon lists the item and shows the success toast.
        row(listView, 0).findViewById(R.id.ivAdd).performClick();
        settle(500);
        assertEquals("上架成功", ShadowToast.getTextOfLatestToast());
        // added now, so the icon opens the older detail screen, which the server says is in my store
        row(listView, 0).findViewById(R.id.ivAdd).performClick();
        // next() returns the detail screen started by that second tap.
        CommodityDetailActivity detail = next(beauty);
        assertEquals("6", detail.getIntent().getStringExtra("itemId"));
        // waitText is needed because the label changes only after the server's answer arrives.
        waitText(detail, R.id.tvAddCommodityLabel, "商品已上架");
    }
}
