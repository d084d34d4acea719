/*
 * Tests SimpleWebViewActivity with WebSupport.HistoryWebView registered as a WebView shadow. The
 * first test opens the help page and drives the WebViewClient, the WebChromeClient and the
 * BaseJsInterface directly. It covers link handling, header menus, confirm dialogs, going back
 * past target_self pages, and the error view with its retry. The second covers the bridge's
 * navigation calls: login, the tabs, commodity detail, share and close. The third walks the
 * file-input flow from the photo menu, through camera or gallery and crop, to the URIs handed back
 * to the page.
 */
package com.selberix.seller.web;

import static com.selberix.seller.AppTestSupport.settle;
import static com.selberix.seller.AppTestSupport.waitFor;
import static com.selberix.seller.web.WebSupport.base;
import static com.selberix.seller.web.WebSupport.bridge;
import static com.selberix.seller.web.WebSupport.choose;
import static com.selberix.seller.web.WebSupport.confirm;
import static com.selberix.seller.web.WebSupport.loaded;
import static com.selberix.seller.web.WebSupport.web;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;

import com.selberix.seller.AppTestSupport;
import com.selberix.seller.BaseApplication;
import com.selberix.seller.R;
import com.selberix.seller.ui.BaseWebViewActivity.BaseJsInterface;
import com.selberix.seller.ui.SimpleWebViewActivity;
import com.selberix.seller.ui.TabHostActivity;
import com.selberix.seller.ui.activity.CommodityDetail2Activity;
import com.selberix.seller.ui.activity.LoginGuideActivity;
import com.selberix.seller.util.AppEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 123 (an in-app web page), 124 (the page's native bridge) and 126 (a picture for a file input). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebSupport.HistoryWebView.class)
public class WebPageTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void pageSendsRefererAndAgentTakesTitleAndMenusDialsConfirmsGoesBackAndRetries() throws Exception {
        // The help page is reached through WebSupport.fromMine with the layoutHelp view id.
        SimpleWebViewActivity page = WebSupport.fromMine(R.id.layoutHelp);
        WebView w = web(page);
        String help = base() + "/wap/about/help";
        assertEquals(help, shadowOf(w).getLastLoadedUrl());
        // Only the header's presence is checked on the first load; after a link, its value is the
        // page that held the link.
        assertTrue(shadowOf(w).getLastAdditionalHttpHeaders().containsKey("Referer"));
        // The WebView's user agent ends with the app's user_agent string filled in with the
        // version name.
        assertTrue(w.getSettings().getUserAgentString().endsWith(
                page.getString(R.string.user_agent, AppEnvironment.getInstance(page).getVersionName())));

        // a link in the page loads in place with the page as its referer; tel: opens the dialler
        shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, base() + "/wap/about/index");
        assertEquals(base() + "/wap/about/index", shadowOf(w).getLastLoadedUrl());
        assertEquals(help, shadowOf(w).getLastAdditionalHttpHeaders().get("Referer"));
        Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000"));
        // The package manager is told that an activity handles the dial intent; the same
        // ResolveInfo is reused below for the outside link.
        ResolveInfo dialler = new ResolveInfo();
        dialler.activityInfo = new ActivityInfo();
        dialler.activityInfo.packageName = "com.android.dialer";
        dialler.activityInfo.name = "DialtactsActivity";
        shadowOf(page.getPackageManager()).addResolveInfoForIntent(dial, dialler);
        // True means the WebView does not load tel: itself; the dial intent carries the number
        // unchanged.
        assertTrue(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "tel:4000000000"));
        Intent dialled = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dialled.getAction());
        assertEquals("tel:4000000000", dialled.getDataString());
        // a link to another site opens in the browser, not in the page that has the bridge
        Intent outside = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/a"));
        shadowOf(page.getPackageManager()).addResolveInfoForIntent(outside, dialler);
        shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "https://example.com/a");
        // The last loaded URL is still the in-site page, which shows the outside link was not
        // loaded in place.
        assertEquals(base() + "/wap/about/index", shadowOf(w).getLastLoadedUrl());
        assertEquals("https://example.com/a", shadowOf(page).getNextStartedActivity().getDataString());

        // the loaded page gets the bridge script; pull to refresh except on no_refresh pages
        assertTrue(loaded(w, help).contains("native.getHeaderMenu(typeof(app_header_right) === 'undefined' ? '' : app_header_right, 1);"));
        // Pull to refresh is on for this page; onRefresh reloads the WebView, counted as the first
        // reload.
        assertTrue(page.findViewById(R.id.swipeRefreshLayout).isEnabled());
        page.onRefresh();
        assertEquals(1, shadowOf(w).getReloadInvocations());

        // title and header menus from the page: none on the left gives a back arrow; a text menu opens its URL,
        // an image menu runs its script
        BaseJsInterface js = (BaseJsInterface) bridge(page);
        js.getDocumentTitle("帮助中心");
        js.getHeaderMenu("", 0);
        js.getHeaderMenu("{\"position\":\"right\",\"type\":\"text\",\"value\":\"反馈\",\"to\":\"" + base() + "/wap/feedback\"}", 1);
        js.getHeaderMenu("{\"position\":\"left\",\"type\":\"image\",\"value\":\"drawable://" + R.mipmap.ic_arrow_left_orange + "\",\"to\":\"app_go_back()\"}", 0);
        assertEquals("帮助中心", text(page, R.id.centerView));
        assertEquals("反馈", text(page, R.id.rightView));
        // Tapping the text menu starts a new web screen with the menu's to URL as its URL extra.
        page.findViewById(R.id.rightView).performClick();
        assertEquals(base() + "/wap/feedback", shadowOf(page).getNextStartedActivity().getStringExtra("URL"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.ivHeaderLeft).getVisibility());
        page.findViewById(R.id.ivHeaderLeft).performClick();
        // An image menu's to is script, so the click loads it as a javascript: URL ending in a
        // semicolon.
        assertEquals("javascript:app_go_back();", shadowOf(w).getLastLoadedUrl());

        // confirm() answers through the app's dialog
        Boolean[] answer = new Boolean[1];
        // onJsConfirm returns true, so the answer is left to the app's dialog; its confirm button
        // sets answer[0] to true through the result.
        assertTrue(shadowOf(w).getWebChromeClient().onJsConfirm(w, help, "确定清空吗?", confirm(answer)));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确定清空吗?", ((TextView) dialog.findViewById(R.id.content)).getText().toString());
        dialog.findViewById(R.id.bt_confirm).performClick();
        assertTrue(answer[0]);

        // back from target_self pages skips them all, to the page before them
        loaded(w, base() + "/wap/order?no_refresh");
        // A URL carrying no_refresh turns pull to refresh off.
        assertFalse(page.findViewById(R.id.swipeRefreshLayout).isEnabled());
        loaded(w, base() + "/wap/pay?target_self");
        loaded(w, base() + "/wap/pay_return?target_self");
        // With order, pay?target_self and pay_return?target_self in history, back skips both
        // target_self entries and lands on order, and the screen stays open.
        js.onHistoryBack();
        assertEquals(base() + "/wap/order?no_refresh", w.getUrl());
        assertFalse(page.isFinishing());

        // after a good load has faded the loading view out, a load error shows the error view opaque;
        // its retry reloads the page
        shadowOf(w).getWebViewClient().onPageStarted(w, help, null);
        shadowOf(w).getWebChromeClient().onProgressChanged(w, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(w).getWebViewClient().onReceivedError(w, -2, "net::ERR_CONNECTION_REFUSED", help);
        assertEquals(View.VISIBLE, page.getLoadingView().networkErrorLayout.getVisibility());
        // The error brings the loading view back to full alpha even though it had faded out.
        assertEquals(1f, page.getLoadingView().getAlpha(), 0f);
        page.getLoadingView().refresh_btn.performClick();
        // Retry reloads once more, taking the count from 1 to 2.
        assertEquals(2, shadowOf(w).getReloadInvocations());
    }

    @Test
    public void bridgeLogsInAndReloadsGoesToMineDiscoverAndDetailSharesAndGoesBack() throws Exception {
        String coupon = base() + "/wap/coupon";
        SimpleWebViewActivity page = Robolectric.buildActivity(SimpleWebViewActivity.class,
                new Intent().putExtra("URL", coupon)).setup().get();
        WebView w = web(page);
        loaded(w, coupon);
        BaseJsInterface js = (BaseJsInterface) bridge(page);

        // app_login(ref): the login screen, then the page reloads
        js.toLogin(coupon + "/list");
        Intent login = shadowOf(page).getNextStartedActivity();
        assertEquals(LoginGuideActivity.class.getName(), login.getComponent().getClassName());
        AppTestSupport.login();
        shadowOf(page).receiveResult(login, Activity.RESULT_OK, null);
        assertEquals(coupon + "/list", shadowOf(w).getLastLoadedUrl());
        // already logged in: the session goes into the page's cookies and it reloads
        js.toLogin(coupon + "/x");
        // When already logged in, toLogin starts nothing and loads nothing, so the last URL is
        // still /list; the session goes into the cookies for the base URL instead.
        assertNull(shadowOf(page).getNextStartedActivity());
        assertEquals(coupon + "/list", shadowOf(w).getLastLoadedUrl());
        assertTrue(CookieManager.getInstance().getCookie(base()).contains("usersession=" + BaseApplication.getInstance().getToken()));

        // app_go_my(1) marks the store for reload; app_go_home; app_item_detail(id)
        BaseApplication.getInstance().getStoreInfo(true);
        waitFor(() -> BaseApplication.getInstance().store != null);
        js.toMineFragment(1);
        assertTrue(BaseApplication.getInstance().store.needRefresh);
        Intent mine = shadowOf(page).getNextStartedActivity();
        assertEquals(TabHostActivity.class.getName(), mine.getComponent().getClassName());
        assertEquals(R.id.ivMine, mine.getIntExtra("CURRENT_TAB", 0));
        // FLAG_ACTIVITY_CLEAR_TOP lets an existing tab host come forward, with the screens above
        // it cleared.
        assertTrue((mine.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        js.toDiscoverFragment();
        assertEquals(R.id.ivDiscover, shadowOf(page).getNextStartedActivity().getIntExtra("CURRENT_TAB", 0));
        js.toCommodityDetail(7);
        Intent detail = shadowOf(page).getNextStartedActivity();
        assertEquals(CommodityDetail2Activity.class.getName(), detail.getComponent().getClassName());
        assertEquals("7", detail.getStringExtra("itemId"));

        // app_share(...): the share menu for the page; copying gives its link
        js.share("优惠券", "领券", base() + "/img/c.png", coupon + "/share");
        // settle lets the share dialog fragment attach before it is found under the activity's
        // class name tag.
        settle(100);
        DialogFragment share = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag(SimpleWebViewActivity.class.getName());
        share.getDialog().findViewById(R.id.tvShareToCopyLink).performClick();
        ClipboardManager clip = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copying puts the share link, not the page URL, into the first clip item.
        assertEquals(coupon + "/share", clip.getPrimaryClip().getItemAt(0).getText().toString());

        // app_go_back() with no page behind closes the screen
        js.onHistoryBack();
        assertTrue(page.isFinishing());
    }

    @Test
    public void fileInputGetsTheCroppedPhotoOrPictureOrNothing() throws Exception {
        // The test provider is registered under the authority media, so inserting the crop file
        // yields a media content URI.
        Robolectric.setupContentProvider(AppTestSupport.MediaStore.class, "media");
        SimpleWebViewActivity page = Robolectric.buildActivity(SimpleWebViewActivity.class,
                new Intent().putExtra("URL", base() + "/wap/feedback")).setup().get();
        WebView w = web(page);
        final Uri[][] chosen = new Uri[1][];
        ValueCallback<Uri[]> input = new ValueCallback<Uri[]>() {
            public void onReceiveValue(Uri[] value) {
                // A null value is stored as an empty array, so null in chosen means no callback
                // yet and length 0 means the page got nothing.
                chosen[0] = value == null ? new Uri[0] : value;
            }
        };

        // camera, then crop 1:1 600x600: the page gets the crop file as a media content URI
        assertTrue(shadowOf(w).getWebChromeClient().onShowFileChooser(w, input, null));
        choose(page, R.id.tvPhoto);
        IntentForResult camera = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera answers with no data; the activity goes straight on to start the crop.
        shadowOf(page).receiveResult(camera.intent, Activity.RESULT_OK, null);
        IntentForResult crop = shadowOf(page).getNextStartedActivityForResult();
        // An output of 600 and an aspect of 1 make the crop square, 600 by 600.
        assertEquals(600, crop.intent.getIntExtra("outputX", 0));
        assertEquals(1, crop.intent.getIntExtra("aspectY", 0));
        File out = new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // Any bytes will do for the cropped file; its path is what gets inserted.
        Files.write(out.toPath(), new byte[]{1, 2, 3});
        shadowOf(page).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        // The page gets the URI with id 7 that AppTestSupport.MediaStore returns for the insert,
        // and the row's DATA column holds the crop file's path.
        assertArrayEquals(new Uri[]{Uri.parse("content://media/external/images/media/7")}, chosen[0]);
        assertEquals(out.getAbsolutePath(), AppTestSupport.MediaStore.inserted.getAsString(MediaStore.Images.Media.DATA));

        // gallery: the picked picture goes to the crop screen
        shadowOf(w).getWebChromeClient().onShowFileChooser(w, input, null);
        choose(page, R.id.tvGallery);
        IntentForResult gallery = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/3");
        shadowOf(page).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        crop = shadowOf(page).getNextStartedActivityForResult();
        // The crop intent's data is the picked gallery URI itself.
        assertEquals(picked, crop.intent.getData());
        // a cancelled crop, or Cancel in the menu, gives the page nothing
        chosen[0] = null;
        shadowOf(page).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
        assertEquals(0, chosen[0].length);
        chosen[0] = null;
        shadowOf(w).getWebChromeClient().onShowFileChooser(w, input, null);
        choose(page, R.id.btnCancel);
        assertEquals(0, chosen[0].length);
        // so does back on the menu
        chosen[0] = null;
        shadowOf(w).getWebChromeClient().onShowFileChooser(w, input, null);
        // settle lets the menu dialog show before back is pressed on it; the second settle lets
        // its dismissal reach the callback.
        settle(100);
        ((DialogFragment) page.getSupportFragmentManager().findFragmentByTag(SimpleWebViewActivity.class.getName())).getDialog().onBackPressed();
        settle(100);
        assertEquals(0, chosen[0].length);
    }
}
