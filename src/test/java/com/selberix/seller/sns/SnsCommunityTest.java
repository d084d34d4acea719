/*
 * Drives the Community tab, a post's detail screen, its replies, an author's timeline and the
 * report screen through Robolectric, against the test server that starts before each test. Each
 * test builds its own screens. openCommunity keeps the tab and its sticky-header list in fields,
 * row scrolls one post into view so its laid-out views can be read, and filter works the
 * slide-down filter panel. Server state is read back through api and post, so the assertions check
 * what the server recorded and not only what the labels say. Counts such as four posts or two
 * likes come from the data the server begins with.
 */
package com.selberix.seller.sns;

import static com.selberix.seller.AppTestSupport.login;
import static com.selberix.seller.AppTestSupport.next;
import static com.selberix.seller.AppTestSupport.settle;
import static com.selberix.seller.AppTestSupport.startServer;
import static com.selberix.seller.sns.SnsTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selberix.seller.ApiEndpoint;
import com.selberix.seller.R;
import com.selberix.seller.ui.TabHostActivity;
import com.selberix.seller.ui.activity.SNSPostsDetailActivity;
import com.selberix.seller.ui.activity.SNSReplyActivity;
import com.selberix.seller.ui.activity.SNSReportActivity;
import com.selberix.seller.ui.activity.SNSTimeLineActivity;
import com.selberix.seller.ui.fragment.SNSFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import se.emilsjolander.stickylistheaders.WrapperView;

/** Jobs 94–100 and 107: the Community tab's list, a post's detail, its replies, a user's timeline, a report. */
@RunWith(RobolectricTestRunner.class)
public class SnsCommunityTest {

    /**
     * Set only by openCommunity; row and filter read them, so a test that never opens the
     * community tab must not call those helpers.
     */
    TabHostActivity tab;
    StickyListHeadersListView list;

    @Before
    public void setUp() throws Exception {
        // Runs before every test; the counts and flags asserted below assume the state the server
        // has when it starts.
        startServer();
    }

    void openCommunity() throws Exception {
        // tab builds the tab host with the community tab chosen and waits 1200 ms, so the list
        // already holds its first page when this returns.
        tab = tab(R.id.ivSNS);
        list = (StickyListHeadersListView) tab.findViewById(R.id.stickyHeaderListView);
    }

    /** Scrolls the post at the given position to the top and returns its row (author header and post). */
    WrapperView row(int position) throws Exception {
        // setSelection puts the given position at the top, so after settling child 0 of the
        // wrapped list is that post's row; rows further down may not be laid out. The WrapperView
        // pairs the sticky author header (getHeader) with the post view (getItem).
        list.setSelection(position);
        settle(200);
        return (WrapperView) list.getWrappedList().getChildAt(0);
    }

    void filter(int filterId) throws Exception {
        // leftView opens the filter panel. The 600 ms settle lets it slide in, and the y of 0
        // confirms it is fully shown before an option is tapped.
        tab.findViewById(R.id.leftView).performClick();
        settle(600);
        assertEquals(0f, tab.findViewById(R.id.layoutFilter).getY(), 0f);
        tab.findViewById(filterId).performClick();
        // 1000 ms gives the list reload for the chosen filter time to arrive.
        settle(1000);
    }

    /** 94: all posts, or only those of the people I follow. */
    @Test
    public void filterAllOrFollowing() throws Exception {
        login();
        openCommunity();
        assertEquals(4, list.getCount());
        filter(R.id.tvFilterFollowing);
        // Choosing an option slides the panel back out of view, which leaves its y negative.
        assertTrue(tab.findViewById(R.id.layoutFilter).getY() < 0);
        // Only one post belongs to a followed author, and its header names that author.
        assertEquals(1, list.getCount());
        assertEquals("阿青", ((TextView) row(0).getHeader().findViewById(R.id.tvNickName)).getText());
        filter(R.id.tvFilterAll);
        assertEquals(4, list.getCount());
    }

    /** 94, checks: "following" needs a login; following nobody who writes shows no posts. */
    @Test
    public void followingFilterChecks() throws Exception {
        openCommunity();
        filter(R.id.tvFilterFollowing);
        // Without a session the following filter only shows the login toast, and the unfiltered
        // four posts stay in place.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(4, list.getCount());

        login();
        // Author 1002 is followed at the start (see followAuthor), so this call leaves the seller
        // following no author of a post. Switching to All and then back to Following makes the
        // list reload with the changed follows.
        api(ApiEndpoint.SNS_FOLLOW, "uid", "1002");
        filter(R.id.tvFilterAll);
        filter(R.id.tvFilterFollowing);
        assertEquals(0, list.getCount());
    }

    /** 95: like and unlike from the list and from the detail; the count follows the server. */
    @Test
    public void likePost() throws Exception {
        login();
        openCommunity();
        // Row 0 is the seller's own post "3". Each click round-trips to the server, which is why
        // every click is followed by an 800 ms settle before the label is read: 0, then 1, then 0
        // again.
        TextView like = (TextView) row(0).getItem().findViewById(R.id.tvLike);
        assertEquals("0", like.getText().toString());
        like.performClick();
        settle(800);
        assertEquals("1", like.getText().toString());
        // The is_like flag is read from the server, which shows the click reached it and did not
        // only change the label.
        assertEquals(1, post("3").getIntValue("is_like"));
        like.performClick();
        settle(800);
        assertEquals("0", like.getText().toString());

        // The like, favourite and share buttons sit in the detail's last row, which is laid out
        // only after scrollToEnd. Post 1 starts at 2 likes with the seller's like set, so one
        // click takes it to 1 and clears is_like.
        SNSPostsDetailActivity detail = detail("1");
        scrollToEnd((ListView) detail.findViewById(R.id.listView));
        like = (TextView) detail.findViewById(R.id.tvLike);
        assertEquals("2", like.getText().toString());
        like.performClick();
        settle(800);
        assertEquals("1", like.getText().toString());
        assertEquals(0, post("1").getIntValue("is_like"));
    }

    /** 96: favourite and unfavourite from the list and from the detail. */
    @Test
    public void favouritePost() throws Exception {
        login();
        openCommunity();
        TextView fav = (TextView) row(0).getItem().findViewById(R.id.tvFavorite);
        fav.performClick();
        settle(800);
        // One click on post 3 moves its favourite count to 2 and sets is_fav on the server.
        assertEquals("2", fav.getText().toString());
        assertEquals(1, post("3").getIntValue("is_fav"));

        SNSPostsDetailActivity detail = detail("1");
        scrollToEnd((ListView) detail.findViewById(R.id.listView));
        fav = (TextView) detail.findViewById(R.id.tvFavorite);
        fav.performClick();
        settle(800);
        // Post 1 is already the seller's favourite, so one click takes its count to 0 and clears
        // is_fav.
        assertEquals("0", fav.getText().toString());
        assertEquals(0, post("1").getIntValue("is_fav"));
    }

    /** 97: follow and unfollow an author from the list header and the detail; none on my own posts. */
    @Test
    public void followAuthor() throws Exception {
        login();
        openCommunity();
        // Row 0 is the seller's own post, so its author header hides the follow button.
        assertEquals(View.GONE, row(0).getHeader().findViewById(R.id.btnFollow).getVisibility());
        TextView follow = (TextView) row(1).getHeader().findViewById(R.id.btnFollow);
        // Author 1002 starts followed. The label is read again from a freshly scrolled row(1)
        // after the click, and is_flow from the user-info endpoint confirms the unfollow.
        assertEquals("已关注", follow.getText().toString());
        follow.performClick();
        settle(800);
        assertEquals("+关注", ((TextView) row(1).getHeader().findViewById(R.id.btnFollow)).getText().toString());
        assertEquals(0, api(ApiEndpoint.SNS_USER_INFO, "uid", "1002").getIntValue("is_flow"));

        // Post 2's author, 1003, is not followed. The follow button is found here without
        // scrolling, unlike the footer buttons.
        SNSPostsDetailActivity detail = detail("2");
        follow = (TextView) detail.findViewById(R.id.btnFollow);
        assertEquals("+关注", follow.getText().toString());
        follow.performClick();
        settle(800);
        assertEquals("已关注", follow.getText().toString());
        assertEquals(1, api(ApiEndpoint.SNS_USER_INFO, "uid", "1003").getIntValue("is_flow"));
    }

    /** 98: share a post from the list and from the detail; a WeChat success counts the share. */
    @Test
    public void sharePost() throws Exception {
        login();
        openCommunity();
        row(0).getItem().findViewById(R.id.tvShare).performClick();
        settle(300);
        // The share menu from the list is a fragment tagged with SNSFragment's class name; it must
        // be present before the share result arrives.
        assertNotNull(tab.getSupportFragmentManager().findFragmentByTag(SNSFragment.class.getName()));
        // The transaction string passed here has to be the one the sharing screen put on its
        // request, so that a success is credited to it. The list's share and the detail's share
        // use different strings.
        wechatShareSucceeds("TNEMGARF");
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, post("3").getIntValue("shares"));

        SNSPostsDetailActivity detail = detail("1");
        scrollToEnd((ListView) detail.findViewById(R.id.listView));
        detail.findViewById(R.id.tvShare).performClick();
        settle(300);
        // On the detail screen the share menu is tagged with the activity's class name instead.
        // One more successful share takes post 1's count to 2.
        assertNotNull(detail.getSupportFragmentManager().findFragmentByTag(SNSPostsDetailActivity.class.getName()));
        wechatShareSucceeds("STSOPSNS");
        assertEquals(2, post("1").getIntValue("shares"));
    }

    /** 99: read a post opened from the list: header, text and picture blocks, footer. */
    @Test
    public void readPost() throws Exception {
        login();
        openCommunity();
        // The following filter leaves only the followed author's post, so row 0 is that post.
        // Tapping its content starts the detail screen, which next(tab) returns.
        filter(R.id.tvFilterFollowing);
        row(0).getItem().findViewById(R.id.tvContent).performClick();
        SNSPostsDetailActivity detail = next(tab);
        settle(1000);
        ListView rows = (ListView) detail.findViewById(R.id.listView);
        // Five rows for this post. The title, author and location come from the header, which is
        // the first row, so they are read before scrolling.
        assertEquals(5, rows.getCount());
        assertEquals("周末去西湖", ((TextView) detail.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("阿青", ((TextView) detail.findViewById(R.id.tvNickName)).getText().toString());
        assertEquals("浙江省杭州市", ((TextView) detail.findViewById(R.id.tvLocation)).getText().toString());
        scrollToEnd(rows);
        assertNotNull(detail.findViewById(R.id.imageView));
        assertEquals("推荐大家春天去看看。", ((TextView) detail.findViewById(R.id.textView)).getText().toString());
        assertEquals("2", ((TextView) detail.findViewById(R.id.tvLike)).getText().toString());
    }

    /** 100: read the replies of a post, answer one of them. */
    @Test
    public void replies() throws Exception {
        login();
        // The detail is built directly with post 1. Its reply button is in the last row, hence the
        // scroll before the tap.
        SNSPostsDetailActivity detail = detail("1");
        scrollToEnd((ListView) detail.findViewById(R.id.listView));
        detail.findViewById(R.id.tvReply).performClick();
        SNSReplyActivity reply = next(detail);
        settle(800);
        // The pull-to-refresh wrapper adds header and footer views to the inner ListView, so both
        // are subtracted from the adapter count to get the two replies.
        ListView replies = ((PullToRefreshListView) reply.findViewById(R.id.listView)).getRefreshableView();
        int first = replies.getHeaderViewsCount();
        assertEquals(2, replies.getAdapter().getCount() - first - replies.getFooterViewsCount());
        // Positions passed to performItemClick include header views, so first + 1 taps the second
        // reply. The screen fills the input with "@" plus that reply's author and a space, and
        // typed text goes after it.
        replies.performItemClick(null, first + 1, 0);
        EditText input = (EditText) reply.findViewById(R.id.etPostContent);
        assertEquals("@大米 ", input.getText().toString());
        input.append("好呀");
        reply.findViewById(R.id.btnPost).performClick();
        settle(1000);
        assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
        // A successful post clears the input and the list grows to three replies. On the server
        // the new reply is third (index 2) and holds the mention and the text together.
        assertEquals("", input.getText().toString());
        assertEquals(3, replies.getAdapter().getCount() - first - replies.getFooterViewsCount());
        assertEquals("@大米 好呀", api(ApiEndpoint.SNS_Reply_LIST, "bbs_id", "1").getJSONArray("list").getJSONObject(2).getString("comment"));
    }

    /** 107: an author's timeline from the list, a post of it, and a report on that post. */
    @Test
    public void timelineAndReport() throws Exception {
        login();
        openCommunity();
        // Tapping the avatar in row 1's author header opens that author's timeline, which lists
        // one post.
        row(1).getHeader().findViewById(R.id.ivAvatar).performClick();
        SNSTimeLineActivity timeline = next(tab);
        settle(800);
        ListView posts = ((PullToRefreshListView) timeline.findViewById(R.id.listView)).getRefreshableView();
        int first = posts.getHeaderViewsCount();
        assertEquals(1, posts.getAdapter().getCount() - first - posts.getFooterViewsCount());
        posts.performItemClick(null, first, 0);
        // getNextStartedActivity returns only the intent that opening post 1 produced, so the test
        // then builds the detail screen itself with the same id.
        Intent open = shadowOf(timeline).getNextStartedActivity();
        assertEquals("1", open.getStringExtra("_postId"));

        SNSPostsDetailActivity detail = detail("1");
        scrollToEnd((ListView) detail.findViewById(R.id.listView));
        detail.findViewById(R.id.btnReport).performClick();
        SNSReportActivity report = next(detail);
        ((ListView) report.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        // Submitting after the first reason has been chosen shows the success toast, and the
        // report screen finishes.
        report.findViewById(R.id.btnSubmit).performClick();
        settle(800);
        assertEquals("举报成功，我们会尽快处理", ShadowToast.getTextOfLatestToast());
        assertTrue(report.isFinishing());
    }
}
