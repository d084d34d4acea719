/*
 * Robolectric tests for TabHostActivity: the version-update dialog, optional and forced; switching
 * tabs, with login required for the cart and Mine tabs; the double back press to exit; and the
 * handling of an expired session. A fresh server is started for each test, and some tests change
 * its data through db before the activity is built, so that the first load sees the change.
 * waitForDialog and shown are static helpers that DiscoverTest also uses. Time-based behaviour is
 * checked by advancing the main looper clock and asserting before and after.
 */
package com.selberix.seller.start;

import static com.selberix.seller.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.selberix.seller.AppTestSupport;
import com.selberix.seller.BaseApplication;
import com.selberix.seller.R;
import com.selberix.seller.model.EventMessage;
import com.selberix.seller.ui.TabHostActivity;
import com.selberix.seller.ui.activity.LoginGuideActivity;
import com.selberix.seller.ui.fragment.DiscoverFragment;
import com.selberix.seller.ui.fragment.MineFragment;
import com.selberix.seller.ui.fragment.SNSFragment;
import com.selberix.seller.ui.fragment.ShoppingCartFragment;
import com.selberix.seller.util.SessionManager;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

/** Jobs 4-6: the version check, the tabs with their login gate and back key, an expired session. */
@RunWith(RobolectricTestRunner.class)
public class TabHostTest {

    private ShopServer server;

    @Before
    public void setUp() throws Exception {
        // Started before each activity is built, so that the version check and the tab loads reach
        // it.
        server = AppTestSupport.startServer();
    }

    /** The server replacement's data (its "db"), to set what a job needs. */
    static JSONObject db(ShopServer server) throws Exception {
        // getDeclaredField sees only the fields declared on one class, so the loop climbs the
        // superclass chain until a class declares "db". The returned object is the field's own
        // reference, so puts and removes on it change what the server serves.
        for (Class<?> c = server.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField("db");
                f.setAccessible(true);
                return (JSONObject) f.get(server);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
    }

    static Dialog waitForDialog() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Both checks are needed: the latest dialog may be one that has already been
                // dismissed.
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    static Fragment shown(TabHostActivity tab) {
        // Returns the first visible fragment in the manager's order, or null when none is visible.
        for (Fragment f : tab.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void newerVersionOffersUpdateWhoseOkQueuesTheDownload() throws Exception {
        // Version code 14 is higher than the app's own, so the activity offers an update.
        db(server).getJSONObject("config").getJSONObject("version").put("ver_code", 14);
        TabHostActivity tab = Robolectric.buildActivity(TabHostActivity.class).setup().get();
        Dialog dialog = waitForDialog();
        assertEquals("版本更新", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("1. 修复已知问题\n2. 优化使用体验", ((TextView) dialog.findViewById(R.id.content)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.cancelLayout).getVisibility());
        assertEquals("立即更新", ((TextView) dialog.findViewById(R.id.bt_confirm)).getText().toString());
        dialog.findViewById(R.id.bt_confirm).performClick();
        assertFalse(dialog.isShowing());
        // The download id is saved under "downloadid"; -1 stands for no id saved.
        long id = SessionManager.prefs.preferences.getLong("downloadid", -1);
        DownloadManager dm = (DownloadManager) tab.getSystemService(Context.DOWNLOAD_SERVICE);
        // The DownloadManager shadow gives the queued request for that id, and the request's own
        // shadow gives its URI.
        assertEquals(server.getBaseUrl() + "/download/selberix.apk", shadowOf(shadowOf(dm).getRequest(id)).getUri().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // An optional update leaves the activity running after it starts the download.
        assertFalse(tab.isFinishing());
    }

    @Test
    public void forcedUpdateHasNoCancelAndDismissingExits() throws Exception {
        JSONObject version = db(server).getJSONObject("config").getJSONObject("version");
        version.put("ver_code", 14);
        // necessary = 1 marks the update as forced: the cancel row is hidden.
        version.put("necessary", 1);
        TabHostActivity tab = Robolectric.buildActivity(TabHostActivity.class).setup().get();
        Dialog dialog = waitForDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.cancelLayout).getVisibility());
        dialog.cancel();
        AppTestSupport.settle(100);
        assertEquals("需要更新后才能使用，应用即将退出", ShadowToast.getTextOfLatestToast());
        // Cancelling shows the toast at once but does not finish the activity at once.
        assertFalse(tab.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The activity finishes after about two seconds of clock time.
        assertTrue(tab.isFinishing());
    }

    @Test
    public void tabsSwitchCartAndMineAskForLoginFirstBackTwiceExits() throws Exception {
        TabHostActivity tab = Robolectric.buildActivity(TabHostActivity.class).setup().get();
        assertTrue(shown(tab) instanceof DiscoverFragment);
        assertTrue(tab.findViewById(R.id.ivDiscover).isSelected());
        tab.findViewById(R.id.ivSNS).performClick();
        AppTestSupport.settle(100);
        assertTrue(shown(tab) instanceof SNSFragment);
        assertTrue(tab.findViewById(R.id.ivSNS).isSelected());

        // logged out: Mine and Cart open the login guide first and switch only on RESULT_OK
        tab.findViewById(R.id.ivMine).performClick();
        ShadowActivity.IntentForResult login = shadowOf(tab).getNextStartedActivityForResult();
        assertEquals(LoginGuideActivity.class.getName(), login.intent.getComponent().getClassName());
        // Each tab uses its own request code: 21027 for Mine and 21026 for the cart.
        assertEquals(21027, login.requestCode);
        // RESULT_CANCELED leaves the current tab, SNS, in place.
        shadowOf(tab).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        AppTestSupport.settle(100);
        assertTrue(shown(tab) instanceof SNSFragment);
        tab.findViewById(R.id.ivShoppingCart).performClick();
        login = shadowOf(tab).getNextStartedActivityForResult();
        assertEquals(21026, login.requestCode);
        // The login has to be saved before the result is delivered, because RESULT_OK alone does
        // not switch the tab here.
        AppTestSupport.login();
        shadowOf(tab).receiveResult(login.intent, Activity.RESULT_OK, null);
        AppTestSupport.settle(100);
        assertTrue(shown(tab) instanceof ShoppingCartFragment);
        assertTrue(tab.findViewById(R.id.ivShoppingCart).isSelected());
        // logged in: Mine switches at once
        tab.findViewById(R.id.ivMine).performClick();
        AppTestSupport.settle(100);
        assertTrue(shown(tab) instanceof MineFragment);

        tab.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The first back press only shows a toast.
        assertEquals("再按一次退出微店卖家", ShadowToast.getTextOfLatestToast());
        assertFalse(tab.isFinishing());
        tab.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // A second press straight after it finishes the activity.
        assertTrue(tab.isFinishing());
    }

    @Test
    public void expiredSessionLogsOutAndOffersLogin() throws Exception {
        AppTestSupport.login();
        // The local session stays in place while the server no longer knows its token.
        server.reset(); // the server forgets the session
        TabHostActivity tab = Robolectric.buildActivity(TabHostActivity.class).setup().get();
        tab.findViewById(R.id.ivMine).performClick();
        Dialog dialog = waitForDialog();
        assertTrue(BaseApplication.getInstance().getToken().isEmpty());
        assertNull(BaseApplication.getInstance().getShopInfo(false));
        EventMessage event = EventBus.getDefault().getStickyEvent(EventMessage.class);
        // The sticky event posted on logout carries what = 11702.
        assertEquals(11702, event.what);
        assertEquals("您还没有登录", ((TextView) dialog.findViewById(R.id.content)).getText().toString());
        // Confirming the dialog opens the login guide.
        dialog.findViewById(R.id.bt_confirm).performClick();
        Intent next = shadowOf(tab).getNextStartedActivity();
        assertEquals(LoginGuideActivity.class.getName(), next.getComponent().getClassName());
    }
}
