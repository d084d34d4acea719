/*
 * Tests the college web page in two hosts: BBSWebViewActivity opened with a URL extra, and
 * BBSFragment added to a bare FragmentActivity. Each test gets the page's native bridge through
 * WebSupport.bridge and calls its methods by reflection, as the page script would. It then checks
 * the intents started, the dialogs shown and the URLs loaded. The WebView's chrome and view
 * clients are driven directly to cover confirm, the file chooser and link handling. The fragment
 * test posts EventBus messages to see the page reload on logout and login.
 */
package com.selberix.seller.web;

import static com.selberix.seller.web.WebSupport.base;
import static com.selberix.seller.web.WebSupport.bridge;
import static com.selberix.seller.web.WebSupport.choose;
import static com.selberix.seller.web.WebSupport.confirm;
import static com.selberix.seller.web.WebSupport.loaded;
import static com.selberix.seller.web.WebSupport.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;

import com.selberix.seller.AppTestSupport;
import com.selberix.seller.BaseApplication;
import com.selberix.seller.R;
import com.selberix.seller.model.EventMessage;
import com.selberix.seller.ui.SimpleWebViewActivity;
import com.selberix.seller.ui.activity.BBSWebViewActivity;
import com.selberix.seller.ui.activity.CommodityAddProxyActivity;
import com.selberix.seller.ui.activity.LoginGuideActivity;
import com.selberix.seller.ui.fragment.BBSFragment;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 128: the college page in BBSWebViewActivity, and the script of the (unhosted) BBSFragment. */
@RunWith(RobolectricTestRunner.class)
public class CollegeTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
    }

    /** Calls a method of the page's native object as the page's script does. */
    private static void call(Object bridge, String name, Object... args) throws Exception {
        // Matches by name and argument count only and invokes the first public method that fits;
        // arguments arrive boxed, and invoke unboxes 7 for an int parameter.
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                // setAccessible lets invoke work even when the bridge's class itself is not
                // public.
                m.setAccessible(true);
                m.invoke(bridge, args);
                return;
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static String dialogText() {
        // Reads the message view of the latest dialog the app showed.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText().toString();
    }

    @Test
    public void collegeScreenAddsProxyAfterLoginGoesBackConfirmsAndChoosesPictures() throws Exception {
        // usersession is empty because nobody is logged in yet.
        String college = base() + "/college?fromapp=android&usersession=";
        BBSWebViewActivity page = Robolectric.buildActivity(BBSWebViewActivity.class,
                new Intent().putExtra("URL", college)).setup().get();
        WebView w = web(page);
        assertEquals(college, shadowOf(w).getLastLoadedUrl());
        // loaded returns the script injected into the page; here it shows that app_item_detail
        // forwards to the bridge's toCommodityAddProxy.
        assertTrue(loaded(w, college).contains("function app_item_detail(id){native.toCommodityAddProxy(id);}"));
        Object js = bridge(page);

        // app_item_detail(id) adds the commodity to my store: logged out, the not-logged-in dialog
        call(js, "toCommodityAddProxy", 7);
        assertEquals(page.getString(R.string.not_login_hint), dialogText());
        // app_login(ref): the login screen; back logged in, the page loads ref
        call(js, "toLogin", base() + "/college/3");
        Intent login = shadowOf(page).getNextStartedActivity();
        assertEquals(LoginGuideActivity.class.getName(), login.getComponent().getClassName());
        AppTestSupport.login();
        // AppTestSupport.login sets the token before the result is delivered, so the activity sees
        // a logged-in user and loads the ref URL.
        shadowOf(page).receiveResult(login, Activity.RESULT_OK, null);
        assertEquals(base() + "/college/3", shadowOf(w).getLastLoadedUrl());
        call(js, "toCommodityAddProxy", 7);
        Intent proxy = shadowOf(page).getNextStartedActivity();
        assertEquals(CommodityAddProxyActivity.class.getName(), proxy.getComponent().getClassName());
        // The id arrives as the string "7", although the script passed an int.
        assertEquals("7", proxy.getStringExtra("itemId"));

        // confirm() through the app's dialog; a file input opens the photo menu
        Boolean[] answer = new Boolean[1];
        JsResult result = confirm(answer);
        // The confirm message shows in the app's dialog; its cancel button cancels the JsResult
        // and leaves answer unset.
        shadowOf(w).getWebChromeClient().onJsConfirm(w, college, "确定删除这条回复?", result);
        assertEquals("确定删除这条回复?", dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_cancel).performClick();
        assertTrue(shadowOf(result).wasCancelled());
        assertNull(answer[0]);
        final Object[] chosen = new Object[1];
        // The chooser params are null; Cancel in the photo menu must still call the callback, and
        // whatever value it gets, chosen becomes "none".
        shadowOf(w).getWebChromeClient().onShowFileChooser(w, new ValueCallback<android.net.Uri[]>() {
            public void onReceiveValue(android.net.Uri[] value) {
                chosen[0] = "none";
            }
        }, null);
        choose(page, R.id.btnCancel);
        assertEquals("none", chosen[0]);

        // app_go_back(): back a page, then, with none behind, the screen closes
        loaded(w, base() + "/college/3");
        call(js, "history_back");
        assertEquals(college, w.getUrl());
        call(js, "history_back");
        assertTrue(page.isFinishing());
    }

    @Test
    public void collegeFragmentScriptGuardsHeaderMenusAndReloadsOnLoginAndLogout() throws Exception {
        // Logging in first puts the token into the fragment's URL as usersession.
        AppTestSupport.login();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BBSFragment college = new BBSFragment();
        // commitNow attaches the fragment synchronously, so its WebView exists before web looks it
        // up.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, college).commitNow();
        WebView w = web(host);
        String url = base() + "/college?fromapp=android&usersession=" + BaseApplication.getInstance().getToken();
        assertEquals(url, shadowOf(w).getLastLoadedUrl());

        String script = loaded(w, url);
        // The fragment's script asks for app_header_left with a single argument and contains no
        // pay call.
        assertTrue(script.contains("native.getHeaderMenu(typeof(app_header_left) === 'undefined' ? '' : app_header_left);"));
        assertFalse(script.contains("native.pay("));
        Object js = bridge(host);
        // A JSON menu with position right and type text puts its value into the host's rightView.
        call(js, "getHeaderMenu", "{\"position\":\"right\",\"type\":\"text\",\"value\":\"发帖\",\"to\":\"" + base() + "/college/post\"}");
        assertEquals("发帖", ((TextView) host.findViewById(R.id.rightView)).getText().toString());

        // links open their own web screen with the college page as referer
        shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, base() + "/college/3");
        Intent link = shadowOf(host).getNextStartedActivity();
        assertEquals(SimpleWebViewActivity.class.getName(), link.getComponent().getClassName());
        // The referer is the full college URL, session included.
        assertEquals(url, link.getStringExtra("REFERER"));
        // a link to another site opens no web screen with the bridge (and no browser is here)
        shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "https://example.com/a");
        assertNull(shadowOf(host).getNextStartedActivity());

        // logged out (11702): cache cleared, reloaded without a session
        EventBus.getDefault().post(new EventMessage().setEventType(11702));
        // Event type 11702 clears the WebView cache and reloads with an empty usersession; posting
        // type 11755 afterwards reloads the URL with the current token.
        assertTrue(shadowOf(w).wasClearCacheCalled());
        assertEquals(base() + "/college?fromapp=android&usersession=", shadowOf(w).getLastLoadedUrl());
        EventBus.getDefault().post(new EventMessage().setEventType(11755));
        assertEquals(url, shadowOf(w).getLastLoadedUrl());
    }
}
