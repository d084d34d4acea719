/*
 * Checks the seller's messages: the unread badge on Mine, the message centre with one row per
 * type, and one type's paged messages whose links open other screens. setUp starts the server,
 * logs in, builds the tab host and switches to Mine, and messageCentre opens the centre from
 * Mine's header icon. The tests read rows with getChildAt, so they rely on the lists having laid
 * out their children after a settle. In the first test, opening every type is what clears the
 * badge.
 */
package com.selberix.seller.profile;

import static com.selberix.seller.AppTestSupport.login;
import static com.selberix.seller.AppTestSupport.next;
import static com.selberix.seller.AppTestSupport.settle;
import static com.selberix.seller.AppTestSupport.startServer;
import static com.selberix.seller.profile.ProfileSupport.click;
import static com.selberix.seller.profile.ProfileSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selberix.seller.R;
import com.selberix.seller.ui.TabHostActivity;
import com.selberix.seller.ui.activity.CommodityAddSelfActivity;
import com.selberix.seller.ui.activity.CommodityDetail2Activity;
import com.selberix.seller.ui.activity.UserMessageActivity;
import com.selberix.seller.ui.activity.UserMessageDetailActivity;
import com.selberix.seller.ui.widget.BadgeView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Jobs 110–112: the unread badge on Mine, the message centre, one type's messages and their links. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {
    /**
     * The tab host built in setUp and switched to Mine, shared by each test's steps.
     */
    private TabHostActivity tab;

    @Before
    public void setUp() throws Exception {
        startServer();
        login();
        tab = Robolectric.buildActivity(TabHostActivity.class).setup().get();
        click(tab, R.id.ivMine);
    }

    /**
     * The header's left icon opens the centre. The half-second settle lets its list load before
     * any row is read.
     */
    private UserMessageActivity messageCentre() throws Exception {
        click(tab, R.id.ivHeaderLeft);
        UserMessageActivity centre = next(tab);
        settle(500);
        return centre;
    }

    /** 111: the seed seller has one unread message of each type. */
    @Test
    public void unreadBadgeOnMine() throws Exception {
        // The badge shows three unread messages, one per type.
        BadgeView badge = (BadgeView) tab.findViewById(R.id.bvHeaderLeftIcon);
        assertEquals("3", badge.getText().toString());
        assertTrue(badge.isShown());

        // every type's messages read: back on Mine the badge goes
        UserMessageActivity centre = messageCentre();
        // Taps each of the three type rows in turn, and next() opens the message screen that each
        // tap starts.
        for (int i = 0; i < 3; i++) {
            shadowOf((ListView) centre.findViewById(R.id.listView)).performItemClick(i);
            next(centre);
        }
        settle(500);
        // Leaving Mine and coming back is what lets the same badge view be checked again, and it
        // must now be hidden.
        click(tab, R.id.ivDiscover);
        click(tab, R.id.ivMine);
        assertFalse(badge.isShown());
    }

    /** 110: one row per type, with its latest message; unread in orange. */
    @Test
    public void messageCentreHasOneRowPerType() throws Exception {
        ListView list = (ListView) messageCentre().findViewById(R.id.listView);
        assertEquals(3, list.getCount());
        String[] names = {"系统消息", "订单消息", "商品消息"};
        String[] last = {"欢迎开店！完善店铺信息可以吸引更多顾客。", "买家申请退款，请及时处理", "您的自营商品库存不足，请及时补货"};
        // The expected colour is the orange resource for rows 0 and 2, and the input text colour
        // for row 1.
        int[] colors = {R.color.c_text_color_orange, R.color.c_layoutinput_text_color, R.color.c_text_color_orange};
        for (int i = 0; i < 3; i++) {
            View row = list.getChildAt(i);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.tvTitle)).getText().toString());
            TextView content = (TextView) row.findViewById(R.id.tvContent);
            assertEquals(last[i], content.getText().toString());
            assertEquals(tab.getResources().getColor(colors[i]), content.getCurrentTextColor());
        }
    }

    /** 112: the goods messages, paged; their links open the self-operated item's edit and the item's detail. */
    @Test
    public void messagesOfOneTypeFollowTheirLinks() throws Exception {
        UserMessageActivity centre = messageCentre();
        ListView types = (ListView) centre.findViewById(R.id.listView);
        // Row 2, the goods type, opens its message list with type id "3" passed as a string extra.
        shadowOf(types).performItemClick(2);
        UserMessageDetailActivity messages = next(centre);
        assertEquals("3", messages.getIntent().getStringExtra("type_id"));
        settle(500);
        ListView rows = ((PullToRefreshListView) messages.findViewById(R.id.listView)).getRefreshableView();
        // Child 0 is the pull-down header, so the messages start at child 1.
        View first = rows.getChildAt(1); // after the pull-down header
        assertEquals("您的自营商品库存不足，请及时补货", ((TextView) first.findViewById(R.id.tvContent)).getText().toString());
        // The first message carries a link, so its view-more label is shown.
        assertEquals(View.VISIBLE, first.findViewById(R.id.tvViewMore).getVisibility());
        assertEquals("您代理的商品降价了", ((TextView) rows.getChildAt(2).findViewById(R.id.tvContent)).getText().toString());

        // pulling up asks for page 2, which is empty: the rows stay
        int count = rows.getCount();
        // The listener is called with a null view. Page 2 is empty, so the row count stays the
        // same.
        messages.onPullUpToRefresh(null);
        settle(500);
        assertEquals(count, rows.getCount());

        // The first message's link opens the self-operated item's edit screen for item 8.
        first.performClick(); // go_item:8
        Intent edit = shadowOf(messages).getNextStartedActivity();
        assertEquals(CommodityAddSelfActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("8", edit.getStringExtra("itemId"));

        // The second message's link opens the item detail for item 1, whose name loads from the
        // server.
        rows.getChildAt(2).performClick(); // go_un_item:1
        CommodityDetail2Activity detail = next(messages);
        settle(1000);
        assertEquals("1", detail.getIntent().getStringExtra("itemId"));
        assertTrue(text(detail, R.id.tvCommodityName).endsWith("澳洲全脂牛奶 1L"));
    }
}
