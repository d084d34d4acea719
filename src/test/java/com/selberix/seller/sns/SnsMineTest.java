/*
 * Logs in, opens the Mine tab and follows each of its four counters into the screen behind it: the
 * seller's posts, favourites, followed users and followers. The tests check the rows, the post id
 * sent on a tap, and changes made from those screens. setUp does the login and builds the tab
 * before every test. open taps a counter and returns the screen it started once its list has
 * loaded. rows and tapRow skip the pull-to-refresh wrapper's extra header and footer views, so row
 * numbers count data only.
 */
package com.selberix.seller.sns;

import static com.selberix.seller.AppTestSupport.login;
import static com.selberix.seller.AppTestSupport.next;
import static com.selberix.seller.AppTestSupport.settle;
import static com.selberix.seller.AppTestSupport.startServer;
import static com.selberix.seller.sns.SnsTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.selberix.seller.ApiEndpoint;
import com.selberix.seller.R;
import com.selberix.seller.ui.TabHostActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 103–106: the seller's own community corner on the Mine tab. */
@RunWith(RobolectricTestRunner.class)
public class SnsMineTest {

    /**
     * Built in setUp after login, so the counters show the seller's own numbers.
     */
    TabHostActivity mine;

    @Before
    public void setUp() throws Exception {
        startServer();
        login();
        mine = tab(R.id.ivMine);
    }

    String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Opens the screen behind a counter on Mine and returns it with its list loaded. */
    <T extends Activity> T open(int counterId) throws Exception {
        mine.findViewById(counterId).performClick();
        // next returns the activity that the tap started. The type T is taken from the caller's
        // variable and is not checked here.
        T screen = next(mine);
        settle(800);
        return screen;
    }

    /** The rows of a pull-to-refresh list, without its loading header and footer. */
    static int rows(Activity a, int listId) {
        AdapterView<?> list = ((PullToRefreshAdapterViewBase<?>) a.findViewById(listId)).getRefreshableView();
        // Only a ListView has header and footer views; the favourites grid gets 0 extra. For
        // example, a ListView adapter of 3 entries with one header and one footer gives 1 row.
        int extra = list instanceof ListView ? ((ListView) list).getHeaderViewsCount() + ((ListView) list).getFooterViewsCount() : 0;
        return list.getAdapter().getCount() - extra;
    }

    static void tapRow(Activity a, int listId, int row) {
        AdapterView<?> list = ((PullToRefreshAdapterViewBase<?>) a.findViewById(listId)).getRefreshableView();
        // The clicked position counts header views, so data row 0 sits at position
        // getHeaderViewsCount.
        int first = list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0;
        list.performItemClick(null, first + row, 0);
    }

    /** 103: my posts, and one of them opened. */
    @Test
    public void myPosts() throws Exception {
        Activity posts = open(R.id.tvDiary);
        assertEquals(1, rows(posts, R.id.listView));
        assertEquals("小店上新啦", text(posts, R.id.tvContent));
        tapRow(posts, R.id.listView, 0);
        // The tapped post's id reaches the next screen as the _postId extra; "3" is the seller's
        // own post.
        assertEquals("3", shadowOf(posts).getNextStartedActivity().getStringExtra("_postId"));
    }

    /** 104: my favourite posts, and one of them opened. */
    @Test
    public void myFavourites() throws Exception {
        Activity favs = open(R.id.tvFavorite);
        assertEquals(1, rows(favs, R.id.gridView));
        assertEquals("周末去西湖", text(favs, R.id.tvTitle));
        assertEquals("阿青", text(favs, R.id.tvNickName));
        tapRow(favs, R.id.gridView, 0);
        assertEquals("1", shadowOf(favs).getNextStartedActivity().getStringExtra("_postId"));

        // unfavoured elsewhere, a pull down empties the grid
        api(ApiEndpoint.SNS_POSTS_OPERATION, "bbs_id", "1", "type", "1");
        ((PullToRefreshBase.OnRefreshListener2<?>) favs).onPullDownToRefresh(null);
        // The cast holds because the favourites activity is itself the refresh listener. Calling
        // it directly replays a pull down after the server-side change.
        settle(800);
        // getChildCount counts laid-out cells, so 0 means the refreshed grid drew nothing.
        assertEquals(0, ((PullToRefreshAdapterViewBase<?>) favs.findViewById(R.id.gridView)).getRefreshableView().getChildCount());
    }

    /** 105: whom I follow (unfollow empties the list), my followers (follow one back). */
    @Test
    public void followingAndFollowers() throws Exception {
        Activity following = open(R.id.tvFollowing);
        assertEquals(1, rows(following, R.id.listView));
        assertEquals("阿青", text(following, R.id.tvNickName));
        // Unfollowing the only followed user empties the list. The no-data layout then shows and
        // carries the empty-list text.
        following.findViewById(R.id.tvFollowStatus).performClick();
        settle(1000);
        assertEquals("暂无关注的用户", text(following, R.id.layoutNoData));
        assertEquals(View.VISIBLE, following.findViewById(R.id.layoutNoData).getVisibility());

        Activity followers = open(R.id.tvFollower);
        // Two followers. The first row's "+关注" label means the seller does not follow that user
        // back; one click follows user 1002, and the server confirms it.
        assertEquals(2, rows(followers, R.id.listView));
        TextView status = (TextView) followers.findViewById(R.id.tvFollowStatus);
        assertEquals("+关注", status.getText().toString());
        status.performClick();
        settle(800);
        assertEquals("已关注", status.getText().toString());
        assertEquals(1, api(ApiEndpoint.SNS_USER_INFO, "uid", "1002").getIntValue("is_flow"));
    }

    /** 106: my counters: posts, following, followers, favourites. */
    @Test
    public void counters() throws Exception {
        // Each counter is a number, a newline and a label. The numbers match the list sizes that
        // the other tests see: 1 post, 1 followed user, 2 followers, 1 favourite.
        assertEquals("1\n日志", text(mine, R.id.tvDiary));
        assertEquals("1\n关注", text(mine, R.id.tvFollowing));
        assertEquals("2\n粉丝", text(mine, R.id.tvFollower));
        assertEquals("1\n收藏", text(mine, R.id.tvFavorite));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.layoutSNSUserInfo).getVisibility());
    }
}
