/*
 * Covers creating a new store and the two tag-choosing screens, each built directly with
 * Robolectric. The store-creation tests check name and logo validation, a failed and then a
 * successful logo upload, and the move to the tab host once the server has created the store. The
 * tag tests pause ApiClient's request queue while a screen is built, so the answers arrive after
 * layout, then compare what the screens show and submit with the server's lists. The last test
 * reaches into the server's in-memory data through reflection to add extra commodity tags, which
 * makes the grid scroll.
 */
package com.selberix.seller.store;

import static com.selberix.seller.AppTestSupport.next;
import static com.selberix.seller.AppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selberix.seller.ApiEndpoint;
import com.selberix.seller.AppTestSupport;
import com.selberix.seller.BaseApplication;
import com.selberix.seller.R;
import com.selberix.seller.ui.TabHostActivity;
import com.selberix.seller.ui.activity.CommodityTagActivity;
import com.selberix.seller.ui.activity.StoreInitActivity;
import com.selberix.seller.ui.activity.UserTagActivity;
import com.selberix.seller.util.ApiClient;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apmem.tools.layouts.FlowLayout;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

/** Jobs 91 and 92, which nothing opens: setting up a new store, and the tag onboarding. */
@RunWith(RobolectricTestRunner.class)
public class StoreSetupTest {

    @Before
    public void setUp() throws Exception {
        // Only the shared prepared state is set up here; each test builds its own screen.
        StoreTestSupport.start();
    }

    @Test
    public void setUpStoreWithNameAndLogo() throws Exception {
        StoreInitActivity init = Robolectric.buildActivity(StoreInitActivity.class).setup().get();
        // an upload that fails (the crop left no picture) says so and ends its progress
        init.findViewById(R.id.ivStoreAvatar).performClick();
        shadowOf(init).receiveResult(StoreTestSupport.pick(init, R.id.tvGallery), Activity.RESULT_OK, new Intent());
        waitFor(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A second try with a real crop is made on the same screen after the failure.
        init.findViewById(R.id.ivStoreAvatar).performClick();
        byte[] picture = StoreTestSupport.crop(init, StoreTestSupport.pick(init, R.id.tvGallery));
        ((EditText) init.findViewById(R.id.etStoreName)).setText("我的新店");
        init.findViewById(R.id.btnNext).performClick();
        // The store is created asynchronously, and the screen finishes only once that succeeds.
        waitFor(() -> init.isFinishing());

        TabHostActivity tabs = next(init);
        // The tab host that follows shows the store section.
        assertTrue(tabs.findViewById(R.id.layoutStoreSelf).isShown());
        JSONObject store = StoreTestSupport.store();
        assertEquals("我的新店", store.getString("name"));
        assertArrayEquals(picture, StoreTestSupport.download(store.getString("logo")));
        // The application's cached store is updated along with the server.
        assertEquals(store.getString("logo"), BaseApplication.getInstance().store.avatarUrl);
        assertEquals("我的新店", BaseApplication.getInstance().store.name);
    }

    @Test
    public void storeSetUpChecksInput() throws Exception {
        StoreInitActivity init = Robolectric.buildActivity(StoreInitActivity.class).setup().get();
        EditText name = (EditText) init.findViewById(R.id.etStoreName);
        // An empty name gets the hint toast.
        init.findViewById(R.id.btnNext).performClick();
        assertEquals(init.getString(R.string.store_name_hint), ShadowToast.getTextOfLatestToast());
        name.setText("店");
        init.findViewById(R.id.btnNext).performClick();
        assertEquals(init.getString(R.string.length_limit_format, init.getString(R.string.store_name), 2, 10), ShadowToast.getTextOfLatestToast());
        // Twelve characters are cut to ten as they are typed.
        name.setText("一二三四五六七八九十十一");
        assertEquals("一二三四五六七八九十", name.getText().toString());
        // A valid name with no logo is refused with a toast asking for a store logo, and no screen
        // is started.
        init.findViewById(R.id.btnNext).performClick();
        assertEquals("请设置店铺头像", ShadowToast.getTextOfLatestToast());
        assertFalse(init.isFinishing());
        assertNull(shadowOf(init).getNextStartedActivity());
    }

    @Test
    public void pickInterestThenCommodityTags() throws Exception {
        // the tags fill the room of the drawn screen: its answer waits for the first layout, as over a network
        ApiClient.getRequestQueue().stop();
        UserTagActivity userTags = Robolectric.buildActivity(UserTagActivity.class).setup().get();
        ApiClient.getRequestQueue().start();
        FlowLayout flow = (FlowLayout) userTags.findViewById(R.id.flowLayout);
        waitFor(() -> flow.getChildCount() > 0);
        // A limit of 200 fetches the whole list in one page to check the shown tags against.
        JSONArray all = StoreTestSupport.get(ApiEndpoint.User_Tag, "page", "1", "limit", "200").getJSONObject("data").getJSONArray("list");
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < all.size(); i++) {
            names.add(all.getJSONObject(i).getString("tag_name"));
        }
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < flow.getChildCount(); i++) {
            shown.add(((TextView) flow.getChildAt(i).findViewById(R.id.tag)).getText().toString());
        }
        // The flow shows only as many tags as fit, so the check is for a subset with no
        // duplicates; on failure the message lists both.
        assertTrue(shown + " of " + names, names.containsAll(shown) && shown.size() == new java.util.HashSet<String>(shown).size());

        flow.getChildAt(0).findViewById(R.id.tag).performClick();
        // Selects the first tag, then swaps in another set of tags, which must also fill the flow.
        userTags.findViewById(R.id.tvNextList).performClick();
        assertTrue(flow.getChildCount() > 0);
        TextView picked = (TextView) flow.getChildAt(0).findViewById(R.id.tag);
        picked.performClick();
        // A click toggles the selection, which shows as the view's selected state.
        assertTrue(picked.isSelected());
        userTags.findViewById(R.id.btnNext).performClick();
        // The next screen starting is the sign that the choice was saved.
        waitFor(() -> shadowOf(userTags).peekNextStartedActivity() != null);
        JSONArray mine = StoreTestSupport.get(ApiEndpoint.User_Tag, "page", "1", "limit", "200").getJSONObject("data").getJSONArray("list");
        for (int i = 0; i < mine.size(); i++) {
            JSONObject tag = mine.getJSONObject(i);
            // Only picked must be checked on the server, and every other tag must read 0. The
            // view's tag holds the tag id as a String, so it can equal the server's id.
            assertEquals(tag.getString("tag_name"), tag.getString("id").equals(picked.getTag()) ? 1 : 0, tag.getIntValue("is_checked"));
        }

        CommodityTagActivity commodityTags = next(userTags);
        GridView grid = (GridView) commodityTags.findViewById(R.id.gridview);
        // Four cells, one for each of the server's item tags.
        waitFor(() -> grid.getAdapter() != null && grid.getChildCount() == 4);
        // The count of commodities on sale before a tag is chosen.
        int onSale = StoreTestSupport.get(ApiEndpoint.Commodity_List_Manage, "online", "1").getJSONObject("data").getIntValue("total");
        grid.getChildAt(1).findViewById(R.id.ivCommodityPic).performClick();
        commodityTags.findViewById(R.id.btnNext).performClick();
        waitFor(() -> shadowOf(commodityTags).peekNextStartedActivity() != null);
        Intent tabs = shadowOf(commodityTags).getNextStartedActivity();
        assertEquals(TabHostActivity.class.getName(), tabs.getComponent().getClassName());
        // Finishing opens the tab host on the Mine tab.
        assertEquals(R.id.ivMine, tabs.getIntExtra("CURRENT_TAB", 0));
        // Choosing one tag must leave exactly one more commodity on sale.
        assertEquals(onSale + 1, StoreTestSupport.get(ApiEndpoint.Commodity_List_Manage, "online", "1").getJSONObject("data").getIntValue("total"));

        // Each header skip starts the tab host without a tab extra. Both intents are read from one
        // queue shared by the two screens.
        commodityTags.getHeaderView().getView(1031).performClick();
        userTags.getHeaderView().getView(1031).performClick();
        for (int i = 0; i < 2; i++) {
            Intent skip = shadowOf(userTags).getNextStartedActivity();
            assertEquals(TabHostActivity.class.getName(), skip.getComponent().getClassName());
            assertFalse(skip.hasExtra("CURRENT_TAB"));
        }
    }

    @Test
    public void commodityTagsNextBeforeTheTagsArrive() throws Exception {
        // Next is pressed while the tag request is held, before any tags exist.
        ApiClient.getRequestQueue().stop();
        CommodityTagActivity tags = Robolectric.buildActivity(CommodityTagActivity.class).setup().get();
        tags.findViewById(R.id.btnNext).performClick();
        ApiClient.getRequestQueue().start();
        waitFor(() -> shadowOf(tags).peekNextStartedActivity() != null);
        // Even with no tags loaded, finishing still leads to the Mine tab.
        assertEquals(R.id.ivMine, shadowOf(tags).getNextStartedActivity().getIntExtra("CURRENT_TAB", 0));
    }

    /** A short screen shows one row of three tags at a time: rows further down reuse the cells above. */
    @Test
    @Config(qualifiers = "h200dp")
    public void commodityTagsKeepTheirOwnSelectionInReusedCells() throws Exception {
        // The server keeps its data in a JSON field two classes above ShopServer, so reflection is
        // the way to reach it.
        Field db = ShopServer.class.getSuperclass().getSuperclass().getDeclaredField("db");
        db.setAccessible(true);
        JSONArray all = ((JSONObject) db.get(AppTestSupport.startServer())).getJSONArray("item_tags");
        // Adding ids 5 to 9 to the existing tags gives enough cells that the short screen must
        // scroll.
        for (int id = 5; id <= 9; id++) {
            all.add(new JSONObject().fluentPut("id", id).fluentPut("name", "标签" + id).fluentPut("items", new JSONArray()));
        }
        CommodityTagActivity tags = Robolectric.buildActivity(CommodityTagActivity.class).setup().get();
        GridView grid = (GridView) tags.findViewById(R.id.gridview);
        waitFor(() -> grid.getAdapter() != null && grid.getChildCount() > 0);
        grid.getChildAt(0).findViewById(R.id.ivCommodityPic).performClick();
        // Jumping to later positions and settling makes the grid reuse the cells it drew first,
        // including the one selected above.
        grid.setSelection(3);
        AppTestSupport.settle(100);
        grid.setSelection(6);
        AppTestSupport.settle(100);
        // A reused cell must not carry over the selection of the tag it showed before.
        for (int i = 0; i < grid.getChildCount(); i++) {
            assertEquals(View.GONE, grid.getChildAt(i).findViewById(R.id.ivSelected).getVisibility());
        }
        View cell = grid.getChildAt(grid.getChildCount() - 1);
        cell.findViewById(R.id.ivCommodityPic).performClick();
        // Selecting in a reused cell marks that cell's own tag.
        assertEquals(View.VISIBLE, cell.findViewById(R.id.ivSelected).getVisibility());
    }
}
