/*
 * Robolectric tests for the start paths through LauncherActivity: the cached launch ad, the first
 * run with its shortcut and guide, the second guide screen, and a start from push custom content.
 * Each test starts the server first. The launch helper marks the app as already set up in prefs,
 * builds the launcher and advances the main looper one second. The tests then read the started
 * Intents from the activity's shadow, and advance the clock further to prove that nothing else
 * starts later. The ad test depends on the prefs and the image disk cache carrying over from one
 * launch to the next within the same test.
 */
package com.selberix.seller.start;

import static com.selberix.seller.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import cn.lightsky.infiniteindicator.InfiniteIndicatorLayout;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selberix.seller.AppTestSupport;
import com.selberix.seller.BaseApplication;
import com.selberix.seller.R;
import com.selberix.seller.ui.SimpleWebViewActivity;
import com.selberix.seller.ui.TabHostActivity;
import com.selberix.seller.ui.activity.APPGuide2Activity;
import com.selberix.seller.ui.activity.APPGuideActivity;
import com.selberix.seller.ui.activity.CommodityDetail2Activity;
import com.selberix.seller.ui.activity.CommodityListProxyActivity;
import com.selberix.seller.ui.activity.DiscoverTopicActivity;
import com.selberix.seller.ui.activity.LauncherActivity;
import com.selberix.seller.ui.activity.OrderDetailActivity;
import com.selberix.seller.util.SessionManager;
import com.tencent.android.tpush.XGPushManager;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Jobs 1-3: the launcher's ad, the first run with its guide, a start from a push. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Before
    public void setUp() throws Exception {
        // The returned server is not kept; the launcher only needs it running to fetch the ad and
        // the version data.
        AppTestSupport.startServer();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static LauncherActivity launch(Intent intent) {
        // Saving the flag makes the launcher skip the first-run path; the first-run test builds
        // its launcher without this helper for that reason.
        SessionManager.prefs.saveBoolean("KEY_ISINITED", true);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, intent).setup().get();
        // One second lets the launcher's posted steps run before the caller checks what was
        // started.
        idle(1000);
        return launcher;
    }

    @Test
    public void cachedAdShowsAndItsTapOpensTheTopic_freshAdIsSavedForNextLaunch() throws Exception {
        // first launch: no ad cached, straight on to the tab host; the fresh ad is saved and its picture fetched
        final LauncherActivity first = launch(null);
        // No ad is cached yet, so the launcher moves straight on to the tab host.
        assertEquals(TabHostActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                String ad = SessionManager.prefs.getString("LAST_AD_RESP");
                // The wait ends only when the saved ad response is present and the disk cache
                // holds the file for its pic URL, because the next launch shows the ad only from
                // that cache.
                return ad != null && !ad.isEmpty() && ImageLoader.getInstance().getDiskCache().get(JSON.parseObject(ad).getString("pic")) != null;
            }
        });
        assertEquals("topic", JSON.parseObject(SessionManager.prefs.getString("LAST_AD_RESP")).getString("to_type"));

        // next launch: the cached ad stays up, a tap opens the tab host and then the ad's topic
        LauncherActivity second = launch(null);
        // This time nothing has started after one second, which means the cached ad is on screen.
        assertNull(shadowOf(second).getNextStartedActivity());
        assertTrue(second.findViewById(R.id.ivLauncherBackgroundPic).performClick());
        Intent topic = shadowOf(second).getNextStartedActivity();
        // A tap starts two Intents, one for the tab host and one for the topic; both must be
        // present.
        assertEquals(TabHostActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
        assertEquals(DiscoverTopicActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals("1", topic.getStringExtra("topic_id"));
        assertEquals("春季新品", topic.getStringExtra("topic_title"));
        assertTrue(second.isFinishing());
        idle(2500);
        // After 2.5 more seconds nothing else starts, so the tap cancels the timed move to the tab
        // host.
        assertNull(shadowOf(second).getNextStartedActivity());

        // untouched, the ad goes on to the tab host after 2 s
        LauncherActivity third = launch(null);
        assertNull(shadowOf(third).getNextStartedActivity());
        idle(2100);
        // The 1000 ms inside launch plus 2100 ms here cover the ad's 2-second wait.
        assertEquals(TabHostActivity.class.getName(), shadowOf(third).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firstRunMakesShortcutAndDefaultsThenGuideLeadsToTabHost() throws Exception {
        // No init flag is saved here, so the launcher takes the first-run path.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        idle(1000);
        List<Intent> broadcasts = shadowOf(BaseApplication.getInstance()).getBroadcastIntents();
        // The shortcut request is the most recent broadcast the application has sent.
        Intent shortcut = broadcasts.get(broadcasts.size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
        assertEquals("微店卖家", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        assertEquals(LauncherActivity.class.getName(),
                ((Intent) shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getComponent().getClassName());
        assertTrue(SessionManager.isInited());
        // The first run turns message reminders on by default.
        assertTrue(SessionManager.prefs.preferences.getBoolean("KEY_MESSAGE_REMIND", false));
        assertTrue(launcher.isFinishing());

        APPGuide2Activity guide = AppTestSupport.next(launcher);
        assertNotNull(guide);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewPager);
        assertEquals(4, pager.getAdapter().getCount());
        // the guide waits on the first pages however long they play
        idle(4000);
        assertNull(shadowOf(guide).getNextStartedActivity());
        // Pages 1 to 3, one second each; the loop ends on page 3, the last of the four.
        for (int i = 1; i < 4; i++) {
            pager.setCurrentItem(i);
            idle(1000);
        }
        assertTrue(((android.view.ViewGroup) guide.findViewById(R.id.layoutIndicator)).getChildAt(3).isSelected());
        assertNull(shadowOf(guide).getNextStartedActivity());
        // the last GIF finishes its loop: on to the tab host
        idle(3000);
        Intent home = shadowOf(guide).getNextStartedActivity();
        assertEquals(TabHostActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(guide.isFinishing());
    }

    /** 2: the other guide; its enter button on the last page opens the tab host and closes the guide. */
    @Test
    public void guideEnterOpensTabHostAndClosesTheGuide() throws Exception {
        APPGuideActivity guide = Robolectric.buildActivity(APPGuideActivity.class).setup().get();
        ((InfiniteIndicatorLayout) guide.findViewById(R.id.indicator_default_circle)).getViewPager().setCurrentItem(3);
        assertTrue(guide.findViewById(R.id.tvEnter).isShown());
        guide.findViewById(R.id.tvEnter).performClick();
        assertEquals(TabHostActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void pushContentOpensTabHostThenItsTarget() throws Exception {
        // Each row holds the push custom-content JSON, the expected target activity, the extra key
        // and the expected value of that extra.
        Object[][] cases = {
            {"{\"to_type\":\"topic\",\"to_value\":\"2\",\"title\":\"T\"}", DiscoverTopicActivity.class, "topic_id", "2"},
            {"{\"to_type\":\"item\",\"to_value\":\"3\"}", CommodityDetail2Activity.class, "itemId", "3"},
            {"{\"to_type\":\"type\",\"to_value\":\"4\",\"title\":\"零食\"}", CommodityListProxyActivity.class, "id", "4"},
            {"{\"to_type\":\"url\",\"to_value\":\"http://127.0.0.1/x\"}", SimpleWebViewActivity.class, "URL", "http://127.0.0.1/x"},
            {"{\"to_type\":\"go_order\",\"to_value\":\"5\"}", OrderDetailActivity.class, "orderId", "5"},
        };
        for (Object[] c : cases) {
            Intent intent = new Intent().putExtra(XGPushManager.EXTRA_CUSTOM_CONTENT, (String) c[0]);
            // The init flag is saved on every pass so that no pass runs the first-run path.
            SessionManager.prefs.saveBoolean("KEY_ISINITED", true);
            Activity launcher = Robolectric.buildActivity(LauncherActivity.class, intent).setup().get();
            // The clock is not advanced before reading: the routing happens during setup itself.
            Intent target = shadowOf(launcher).getNextStartedActivity();
            assertEquals(TabHostActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
            assertEquals(((Class<?>) c[1]).getName(), target.getComponent().getClassName());
            assertEquals(c[3], target.getStringExtra((String) c[2]));
            assertTrue(launcher.isFinishing());
            idle(1500);
            // After 1.5 more seconds nothing else is started, so a push start does not go on to a
            // timed move to the tab host as well.
            assertNull(shadowOf(launcher).getNextStartedActivity());
        }
    }
}
