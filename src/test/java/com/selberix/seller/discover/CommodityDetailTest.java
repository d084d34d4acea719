/*
 * Drives the commodity detail screen and the lists and dialogs it opens against the shop server's
 * seed items, with fresh server state for each test. Each test builds the activity with an itemId
 * extra and waits for server answers by pumping the main looper. It then clicks views and checks
 * texts, toasts, started intents and dialog fragments. The job tests follow the normal paths; the
 * checks tests cover login prompts, ended sales, missing items and recreation.
 */
package com.selberix.seller.discover;

import static com.selberix.seller.AppTestSupport.login;
import static com.selberix.seller.AppTestSupport.next;
import static com.selberix.seller.AppTestSupport.settle;
import static com.selberix.seller.AppTestSupport.startServer;
import static com.selberix.seller.AppTestSupport.waitFor;
import static com.selberix.seller.discover.DiscoverSupport.dialog;
import static com.selberix.seller.discover.DiscoverSupport.dropItem;
import static com.selberix.seller.discover.DiscoverSupport.list;
import static com.selberix.seller.discover.DiscoverSupport.row;
import static com.selberix.seller.discover.DiscoverSupport.rows;
import static com.selberix.seller.discover.DiscoverSupport.text;
import static com.selberix.seller.discover.DiscoverSupport.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.lightsky.infiniteindicator.InfiniteIndicatorLayout;

import com.selberix.seller.ApiEndpoint;
import com.selberix.seller.BaseApplication;
import com.selberix.seller.R;
import com.selberix.seller.ui.activity.CommodityCommentListActivity;
import com.selberix.seller.ui.activity.CommodityDetail2Activity;
import com.selberix.seller.ui.activity.CommodityLikedListActivity;
import com.selberix.seller.ui.activity.LoginGuideActivity;
import com.selberix.seller.ui.dialog.CommodityDetailBuyDialog;
import com.selberix.seller.ui.dialog.CommodityDetailBuyResultDialog;
import com.selberix.seller.util.ApiClient;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

/** Jobs 28-35 and 37: the commodity detail screen and what it opens. */
@RunWith(RobolectricTestRunner.class)
public class CommodityDetailTest {

    /**
     * The detail screen's own dialogs (photo, after-sales, share) are found by passing this name
     * to dialog().
     */
    static final String TAG = CommodityDetail2Activity.class.getName();
    /**
     * The buy dialog's tag is its class name, the same name the job tests pass.
     */
    static final String BUY = CommodityDetailBuyDialog.class.getName();

    ShopServer server;

    @Before
    public void setUp() throws Exception {
        // startServer resets the seed, so a like or comment like made by one test does not change
        // the counts another expects.
        server = startServer();
    }

    /** Opens the detail of this item and waits until it is bound. */
    static CommodityDetail2Activity detail(String itemId) throws Exception {
        // setup runs the whole create-to-resume sequence; the source extra is sent along with the
        // item id.
        final CommodityDetail2Activity activity = Robolectric.buildActivity(CommodityDetail2Activity.class,
                new Intent().putExtra("itemId", itemId).putExtra("source", "topic1")).setup().get();
        // The price is filled from the detail answer, so a non-empty price marks the item as
        // bound; settle then gives the screen's other requests time to come back.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(activity, R.id.tvCommodityPrice).length() > 0;
            }
        });
        settle(300);
        return activity;
    }

    static void waitToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Only the latest toast is compared, so an earlier toast with the same text
                // satisfies the wait if nothing followed it.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    static int children(View root, int id) {
        // The id must name a ViewGroup, or the cast throws.
        return ((ViewGroup) root.findViewById(id)).getChildCount();
    }

    @Test
    public void job28_detailShowsSaleLikesCommentAndSimilar() throws Exception {
        CommodityDetail2Activity nuts = detail("3");
        assertEquals("每日坚果礼盒", text(nuts, R.id.tvCommodityName));
        assertEquals("¥88.00", text(nuts, R.id.tvCommodityPrice));
        assertEquals("¥128.00", text(nuts, R.id.tvCommodityPriceOriginal));
        assertEquals("距结束", text(nuts, R.id.tvSaleStatusLabel));
        String left = text(nuts, R.id.tvSaleStatusValue);
        // Two seconds of looper time must move the countdown on, so the second reading differs
        // from the first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNotEquals(left, text(nuts, R.id.tvSaleStatusValue));
        // Only hours and minutes are checked, so the exact second does not matter.
        assertTrue(text(nuts, R.id.tvSaleStatusValue).startsWith("还剩47时59分"));
        assertEquals("3人喜欢", text(nuts, R.id.tvLikedUserHeader));
        assertEquals(4, children(nuts.getWindow().getDecorView(), R.id.layoutLikedUserAvatar)); // 3 avatars and "more"
        assertEquals("全部回复（2）", text(nuts, R.id.tvCommentHeader));
        assertEquals("每天一包刚刚好。", text(nuts, R.id.tvCommentContent));
        assertEquals(2, children(nuts.getWindow().getDecorView(), R.id.layoutCommentPics));
        assertEquals(2, children(nuts.getWindow().getDecorView(), R.id.layoutTag));
        ViewGroup similar = (ViewGroup) nuts.findViewById(R.id.fbRecommendList);
        assertEquals(2, similar.getChildCount());
        InfiniteIndicatorLayout banner = (InfiniteIndicatorLayout) nuts.findViewById(R.id.indicator_default_circle);
        assertEquals(2, banner.getSliders().size());

        // After a refresh the banner and tags still hold two entries each, so reloading replaces
        // the views rather than adding to them.
        nuts.findViewById(R.id.ivRefresh).performClick();
        settle(500);
        assertEquals(2, banner.getSliders().size());
        assertEquals(2, children(nuts.getWindow().getDecorView(), R.id.layoutTag));
        similar.getChildAt(0).performClick();
        assertEquals("1", shadowOf(nuts).getNextStartedActivity().getStringExtra("itemId"));
    }

    @Test
    public void job29_likeAndUnlikeFromDetail() throws Exception {
        login();
        CommodityDetail2Activity milk = detail("1");
        assertEquals("2人喜欢", text(milk, R.id.tvLikedUserHeader));
        // Each click toggles the like: the header count goes from 2 to 3 and back, and the
        // button's selected state follows it.
        milk.findViewById(R.id.tvLike).performClick();
        waitText(milk, R.id.tvLikedUserHeader, "3人喜欢");
        assertEquals("已喜欢", ShadowToast.getTextOfLatestToast());
        assertTrue(milk.findViewById(R.id.tvLike).isSelected());
        milk.findViewById(R.id.tvLike).performClick();
        waitText(milk, R.id.tvLikedUserHeader, "2人喜欢");
        assertEquals("已取消喜欢", ShadowToast.getTextOfLatestToast());
        assertFalse(milk.findViewById(R.id.tvLike).isSelected());
    }

    @Test
    public void job30_likedListShowsBuyersAndLikes() throws Exception {
        login();
        CommodityDetail2Activity nuts = detail("3");
        ViewGroup avatars = (ViewGroup) nuts.findViewById(R.id.layoutLikedUserAvatar);
        // The last avatar child is the "more" entry, which opens the liked list.
        avatars.getChildAt(avatars.getChildCount() - 1).performClick();
        // the answer comes after the first layout, as over a network: the list has room for its rows
        ApiClient.getRequestQueue().stop();
        CommodityLikedListActivity liked = next(nuts);
        // Restarting the queue lets the held list request run once the activity is built.
        ApiClient.getRequestQueue().start();
        ListView listView = list(liked, 3);
        assertTrue(liked.findViewById(R.id.listView).getHeight() > 100);
        assertEquals(3, rows(listView));
        assertEquals("每日坚果礼盒", text(liked, R.id.tvCommodityName));
        assertEquals("喜欢", text(liked, R.id.tvLike));
        // Liking from the list adds the current seller as a fourth row and turns the label to 已喜欢.
        liked.findViewById(R.id.tvLike).performClick();
        list(liked, 4);
        assertEquals("已喜欢", text(liked, R.id.tvLike));
        assertEquals("已喜欢", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void job31_commentListAndBuyFromIt() throws Exception {
        login();
        CommodityDetail2Activity nuts = detail("3");
        nuts.findViewById(R.id.tvMoreComment).performClick();
        // The queue is held as in job30, so the comment list is answered after its first layout.
        ApiClient.getRequestQueue().stop();
        CommodityCommentListActivity comments = next(nuts);
        ApiClient.getRequestQueue().start();
        ListView listView = list(comments, 2);
        assertTrue(comments.findViewById(R.id.listView).getHeight() > 100);
        assertEquals(2, rows(listView));
        assertEquals("每天一包刚刚好。", text(row(listView, 0), R.id.tvCommentContent));
        assertEquals("送人很体面。", text(row(listView, 1), R.id.tvCommentContent));
        assertEquals(2, ((ViewGroup) row(listView, 0).findViewById(R.id.layoutCommentPics)).getChildCount());
        // The comment list's own buy button opens the buy dialog for the same item.
        comments.findViewById(R.id.tvBuy).performClick();
        CommodityDetailBuyDialog buy = dialog(comments, CommodityDetailBuyDialog.class.getName());
        assertEquals("每日坚果礼盒", text(buy.getDialog().findViewById(android.R.id.content), R.id.tvCommodityName));
    }

    @Test
    public void job32_likeABuyerComment() throws Exception {
        login();
        CommodityDetail2Activity nuts = detail("3");
        assertEquals("2", text(nuts, R.id.tvCommentLike));
        // A comment like raises the count from 2 to 3; the comment list then shows the stored
        // count, and a second click on that row removes the like.
        nuts.findViewById(R.id.tvCommentLike).performClick();
        waitText(nuts, R.id.tvCommentLike, "3");
        assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());

        nuts.findViewById(R.id.tvMoreComment).performClick();
        CommodityCommentListActivity comments = next(nuts);
        ListView listView = list(comments, 2);
        assertEquals("3", text(row(listView, 0), R.id.tvCommentLike));
        row(listView, 0).findViewById(R.id.tvCommentLike).performClick();
        waitToast("已取消点赞");
        // The toast comes first and the row's number is rebound afterwards, hence the extra wait.
        settle(500);
        assertEquals("2", text(row(listView, 0), R.id.tvCommentLike));
    }

    @Test
    public void job33_commentPictureFullScreen() throws Exception {
        CommodityDetail2Activity nuts = detail("3");
        View pic = ((ViewGroup) nuts.findViewById(R.id.layoutCommentPics)).getChildAt(0);
        pic.performClick();
        // The photo viewer is a dialog fragment of the detail activity, tagged with the activity's
        // class name.
        DialogFragment photo = dialog(nuts, TAG);
        Dialog shown = photo.getDialog();
        assertTrue(shown.isShowing());
        shown.findViewById(R.id.tvBack).performClick();
        settle(100);
        assertFalse(shown.isShowing());
    }

    @Test
    public void job34_buyNowAndAddToCartWithSpec() throws Exception {
        login();
        CommodityDetail2Activity mask = detail("6");
        mask.findViewById(R.id.tvBuy).performClick();
        View buy = dialog(mask, CommodityDetailBuyDialog.class.getName()).getDialog().findViewById(android.R.id.content);
        assertEquals("2", text(buy, R.id.tvBuyNum)); // buy_min
        assertEquals("¥15.35", text(buy, R.id.tvTax));
        assertEquals("税率11.90%，税费以实际结算为准", text(buy, R.id.tvTaxRuleNote));
        // Minus stops at the minimum of 2, and plus raises the count to 3.
        buy.findViewById(R.id.tvBuyNumSub).performClick();
        assertEquals("2", text(buy, R.id.tvBuyNum));
        buy.findViewById(R.id.tvBuyNumAdd).performClick();
        assertEquals("3", text(buy, R.id.tvBuyNum));
        // Buying now starts the web view with a buy URL that carries the new cart id.
        buy.findViewById(R.id.tvOk).performClick();
        settle(500);
        assertTrue(shadowOf(mask).getNextStartedActivity().getStringExtra("URL").startsWith(ApiEndpoint.BASE_URL + "/wap/buy?cart_id="));

        CommodityDetail2Activity shirt = detail("2");
        shirt.findViewById(R.id.tvAddToShoppingCart).performClick();
        final View cart = dialog(shirt, CommodityDetailBuyDialog.class.getName()).getDialog().findViewById(android.R.id.content);
        // The spec chips are added after the dialog opens, so the test waits for all three before
        // picking the second.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((ViewGroup) cart.findViewById(R.id.flowLayout)).getChildCount() == 3;
            }
        });
        View medium = ((ViewGroup) cart.findViewById(R.id.flowLayout)).getChildAt(1);
        assertEquals("M 白色", ((android.widget.TextView) medium).getText().toString());
        medium.performClick();
        cart.findViewById(R.id.tvOk).performClick();
        // Adding to the cart shows a result dialog whose payment link opens the cart page.
        CommodityDetailBuyResultDialog result = dialog(shirt, CommodityDetailBuyResultDialog.class.getName());
        View resultView = result.getDialog().findViewById(android.R.id.content);
        assertEquals("已加入购物车", text(resultView, R.id.tvResult));
        resultView.findViewById(R.id.tvPayment).performClick();
        assertEquals(ApiEndpoint.BASE_URL + "/wap/cart", shadowOf(shirt).getNextStartedActivity().getStringExtra("URL"));
    }

    @Test
    public void job35_afterSalesDialOrFeedback() throws Exception {
        login();
        BaseApplication.getInstance().refresh(); // as a login does: the store information brings the config
        CommodityDetail2Activity milk = detail("1");
        milk.findViewById(R.id.tvSaleService).performClick();
        dialog(milk, TAG).getDialog().findViewById(R.id.tvSaleServiceMobile).performClick();
        // Choosing the phone line starts ACTION_DIAL with the configured number, which opens the
        // dialer without placing a call.
        Intent dial = shadowOf(milk).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-800-0000", dial.getData().toString());
        // Lets the looper run before the same dialog is opened a second time for the online
        // option.
        settle(100);
        milk.findViewById(R.id.tvSaleService).performClick();
        dialog(milk, TAG).getDialog().findViewById(R.id.tvSaleServiceOnline).performClick();
        assertEquals(ApiEndpoint.BASE_URL + "/wap/feedback", shadowOf(milk).getNextStartedActivity().getStringExtra("URL"));
    }

    @Test
    public void job37_shareAndProxyShowsProfit() throws Exception {
        login();
        CommodityDetail2Activity mask = detail("6");
        mask.findViewById(R.id.ivHeaderRight).performClick();
        // The share dialog is tagged with the detail activity's name too; the two seed amounts are
        // in hundredths, so 2064 + 500 = 2564 is shown as ¥25.64.
        DialogFragment share = dialog(mask, TAG);
        // item_price_fee 2064 + item_price_reward 500
        assertEquals("分享给好友，每卖出一件可赚¥25.64", text(share.getDialog().findViewById(android.R.id.content), R.id.tvProfit));
    }

    @Test
    public void checks_loginAskedBeforeLiking_finishedSaleRefusesBuying() throws Exception {
        CommodityDetail2Activity milk = detail("1");
        // Without a login the like click only asks the user to log in; confirming starts
        // LoginGuideActivity, and the count stays at 2 because no like was sent.
        milk.findViewById(R.id.tvLike).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(milk.getString(R.string.not_login_hint), text(ask.findViewById(android.R.id.content), R.id.content));
        ask.findViewById(R.id.bt_confirm).performClick();
        assertEquals(LoginGuideActivity.class.getName(), shadowOf(milk).getNextStartedActivity().getComponent().getClassName());
        settle(300);
        assertEquals("2人喜欢", text(milk, R.id.tvLikedUserHeader));

        login();
        // Item 4's sale has ended, so both buy and add-to-cart are refused with a toast and no buy
        // dialog is added.
        CommodityDetail2Activity honey = detail("4");
        assertEquals("特卖已结束", text(honey, R.id.tvSaleStatusLabel));
        honey.findViewById(R.id.tvBuy).performClick();
        assertEquals("活动已结束", ShadowToast.getTextOfLatestToast());
        // Clearing the toasts makes the second check depend on the cart button's own toast.
        ShadowToast.reset();
        honey.findViewById(R.id.tvAddToShoppingCart).performClick();
        assertEquals("活动已结束", ShadowToast.getTextOfLatestToast());
        settle(100);
        assertNull(honey.getSupportFragmentManager().findFragmentByTag(CommodityDetailBuyDialog.class.getName()));
    }

    @Test
    public void checks_buyOnADetailTheServerRefused() throws Exception {
        login();
        // Item 99 is not in the seed, so the detail request is refused with 商品不存在.
        CommodityDetail2Activity gone = Robolectric.buildActivity(CommodityDetail2Activity.class,
                new Intent().putExtra("itemId", "99")).setup().get();
        waitToast("商品不存在");
        // Buying on that unbound screen must not open the buy dialog.
        gone.findViewById(R.id.tvBuy).performClick();
        settle(100);
        assertNull(gone.getSupportFragmentManager().findFragmentByTag(BUY));
    }

    @Test
    public void checks_commentPictureShownAgainAfterRecreation() throws Exception {
        ActivityController<CommodityDetail2Activity> nuts = Robolectric.buildActivity(CommodityDetail2Activity.class,
                new Intent().putExtra("itemId", "3")).setup();
        // Waits for the comment pictures, because the first one is clicked next.
        waitFor(() -> children(nuts.get().getWindow().getDecorView(), R.id.layoutCommentPics) > 0);
        ((ViewGroup) nuts.get().findViewById(R.id.layoutCommentPics)).getChildAt(0).performClick();
        dialog(nuts.get(), TAG);
        // recreate destroys and rebuilds the activity; the photo dialog fragment must be restored
        // and showing in the new instance.
        nuts.recreate();
        assertTrue(((DialogFragment) dialog(nuts.get(), TAG)).getDialog().isShowing());
    }

    @Test
    public void checks_buyDialogShownWhenTheSpecsCannotBeHad() throws Exception {
        login();
        CommodityDetail2Activity shirt = detail("2");
        // Removing the item after the detail is bound makes the next server answer for it the
        // 商品不存在 refusal.
        dropItem(server, 2);
        shirt.findViewById(R.id.tvAddToShoppingCart).performClick();
        waitToast("商品不存在");
        assertEquals(View.VISIBLE, dialog(shirt, BUY).getDialog().getWindow().getDecorView().getVisibility());
    }

    @Test
    public void checks_likeRefusedOnTheLikedListLeavesTheLabel() throws Exception {
        login();
        // The liked list is opened directly, with a JSON extra naming item 3 and no detail screen.
        CommodityLikedListActivity liked = Robolectric.buildActivity(CommodityLikedListActivity.class,
                new Intent().putExtra("json", "{\"id\":\"3\",\"item_name\":\"每日坚果礼盒\"}")).setup().get();
        list(liked, 3);
        // With the item gone the like is refused, and the label must remain 喜欢.
        dropItem(server, 3);
        liked.findViewById(R.id.tvLike).performClick();
        waitToast("商品不存在");
        settle(300);
        assertEquals("喜欢", text(liked, R.id.tvLike));
    }
}
