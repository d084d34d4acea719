/*
 * Starts screens directly and checks that they build and respond: the label test screen, the image
 * filter screen, the app guide, the guide dialog and the sale description fragment. touch sends
 * one synthetic MotionEvent at a point in a view; the label test uses it to drag and tap a
 * LabelView. Time is moved on with main-looper idling or AppTestSupport.settle, because layout,
 * animations and dialogs only advance as the clock does.
 */
package com.selberix.seller.web;

import static com.selberix.seller.AppTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lightsky.infiniteindicator.InfiniteIndicatorLayout;

import com.selberix.seller.AppTestSupport;
import com.selberix.seller.R;
import com.selberix.seller.ui.TabHostActivity;
import com.selberix.seller.ui.activity.APPGuideActivity;
import com.selberix.seller.ui.activity.TempImageFilterEditActivity;
import com.selberix.seller.ui.activity.TempLabelViewActivity;
import com.selberix.seller.ui.dialog.UserGuideDialog;
import com.selberix.seller.ui.fragment.CommodityDetailSaleDescribeFragment;
import com.selberix.seller.ui.widget.LabelView;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;

/** The screens nothing opens, started on their own: the two test screens, the guide, the guide dialog, the sale fragment. */
@RunWith(RobolectricTestRunner.class)
public class RemainingScreensTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
    }

    private static void touch(View v, int action, float x, float y) {
        // Down time and event time are both now; the last argument is the meta state, here none.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    @Test
    public void labelScreenDragsTheLabelAndATapChangesItsStyle() throws Exception {
        // the label's dot blinks for ever and its measuring asks for layout again: frames only as time passes
        ShadowChoreographer.setPaused(true);
        TempLabelViewActivity screen = Robolectric.buildActivity(TempLabelViewActivity.class).setup().get();
        // With the choreographer paused, this 200 ms of idling is what lets layout give the views
        // their sizes before they are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("标签测试", ((TextView) screen.findViewById(R.id.centerView)).getText().toString());
        RelativeLayout layout = (RelativeLayout) screen.findViewById(R.id.labelLayout);
        LabelView label = (LabelView) layout.getChildAt(0);
        int x = label.pointAtX, y = label.pointAtY;
        // A new label starts at the horizontal middle of the layout; for example, a 1080-pixel
        // wide layout puts pointAtX at 540.
        assertEquals(layout.getWidth() / 2, x);

        touch(layout, MotionEvent.ACTION_DOWN, x, y);
        touch(layout, MotionEvent.ACTION_MOVE, x + 30, y + 20);
        touch(layout, MotionEvent.ACTION_MOVE, x + 60, y + 40);
        // The moves go (30, 20) and then (60, 40) from the start, so the point ends at x + 60, y +
        // 40, and the label's left edge plus its center offset lines up with it.
        touch(layout, MotionEvent.ACTION_UP, x + 60, y + 40);
        assertEquals(x + 60, label.pointAtX);
        assertEquals(y + 40, label.pointAtY);
        assertEquals(x + 60, (int) (label.getX() + label.getCenter().x));

        // a tap on the label (no move) switches it to the next style of its three texts
        Field style = LabelView.class.getDeclaredField("currStyle");
        style.setAccessible(true);
        assertEquals(LabelView.STYLE_THREE_TEXT_1, style.get(label));
        touch(layout, MotionEvent.ACTION_DOWN, x + 60, y + 40);
        // A move of only 2 by 1 pixels still counts as a tap: the point stays at x + 60 and the
        // style moves from the first to the second.
        touch(layout, MotionEvent.ACTION_UP, x + 62, y + 41);
        assertEquals(x + 60, label.pointAtX);
        assertEquals(LabelView.STYLE_THREE_TEXT_2, style.get(label));

        // saved info with a percentage position puts the label there
        LabelView.LabelInfo info = new LabelView.LabelInfo();
        info.title1Text = "title1";
        // pc values are fractions of the layout size; 0.25 of a 1000-pixel width gives pointAtX
        // 250, which matches the integer division by 4 below.
        info.pcX = 0.25f;
        info.pcY = 0.25f;
        label.setLabelInfo(info);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(layout.getWidth() / 4, label.pointAtX);
        assertEquals(layout.getHeight() / 4, label.pointAtY);
    }

    @Test
    public void filterScreenGuideGuideDialogAndSaleFragmentShow() throws Exception {
        TempImageFilterEditActivity filter = Robolectric.buildActivity(TempImageFilterEditActivity.class).setup().get();
        assertEquals("编辑图片", ((TextView) filter.findViewById(R.id.centerView)).getText().toString());
        assertNotNull(filter.findViewById(R.id.recyclerView));

        // the guide: four pages, "enter" on the last goes to the tab host
        APPGuideActivity guide = Robolectric.buildActivity(APPGuideActivity.class).setup().get();
        InfiniteIndicatorLayout pages = (InfiniteIndicatorLayout) guide.findViewById(R.id.indicator_default_circle);
        assertEquals(4, pages.getViewPager().getAdapter().getCount());
        View enter = guide.findViewById(R.id.tvEnter);
        // Index 3 is the last of the four pages, and reaching it makes the enter view visible.
        pages.getViewPager().setCurrentItem(3);
        assertEquals(View.VISIBLE, enter.getVisibility());
        enter.performClick();
        Intent tabs = shadowOf(guide).getNextStartedActivity();
        assertEquals(TabHostActivity.class.getName(), tabs.getComponent().getClassName());

        // the guide dialog shows its picture full screen; a tap closes it
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        UserGuideDialog dialog = new UserGuideDialog();
        Bundle args = new Bundle();
        args.putInt("resId", R.mipmap.bg_app_guide_1);
        dialog.setArguments(args);
        dialog.show(host.getSupportFragmentManager(), "guide");
        // settle gives the dialog time to show and its picture time to load before the ImageView
        // is read.
        settle(300);
        ImageView picture = (ImageView) dialog.getDialog().findViewById(R.id.imageview);
        assertNotNull(picture.getDrawable());
        picture.performClick();
        settle(100);
        // After closing, the fragment may have dropped its dialog or only hidden it, so either
        // counts.
        assertTrue(dialog.getDialog() == null || !dialog.getDialog().isShowing());

        // the sale-description fragment reports the two values it is given
        CommodityDetailSaleDescribeFragment sale = new CommodityDetailSaleDescribeFragment();
        args = new Bundle();
        args.putString("val1", "七天无理由退货");
        args.putString("val2", "正品保证");
        sale.setArguments(args);
        // The fragment logs val1 and val2 joined by a slash under the tag seller; the check reads
        // the last entry logged for that tag.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, sale).commitNow();
        assertEquals("七天无理由退货/正品保证", ShadowLog.getLogsForTag("seller").get(ShadowLog.getLogsForTag("seller").size() - 1).msg);
    }
}
