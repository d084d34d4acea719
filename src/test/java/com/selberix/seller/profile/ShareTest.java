/*
 * Drives the share menu end to end under Robolectric, against a ShopServer started fresh for each
 * test with a logged-in user. Each test opens a screen and taps its share button, or calls the
 * page's JavaScript share. It then finds the menu with ProfileSupport.menu, taps one target and
 * checks what left the app. That means the WeChat SDK's refusal in the log,
 * WeiboShareSDK.lastRequest, a started chooser or Weibo intent, the clipboard, and toasts.
 */
package com.selberix.seller.profile;

import static com.selberix.seller.AppTestSupport.login;
import static com.selberix.seller.AppTestSupport.next;
import static com.selberix.seller.AppTestSupport.settle;
import static com.selberix.seller.AppTestSupport.startServer;
import static com.selberix.seller.profile.ProfileSupport.click;
import static com.selberix.seller.profile.ProfileSupport.menu;
import static com.selberix.seller.profile.ProfileSupport.weChatAnswers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.webkit.WebView;
import android.widget.TextView;

import com.selberix.seller.R;
import com.selberix.seller.ui.BaseWebViewActivity;
import com.selberix.seller.ui.SimpleWebViewActivity;
import com.selberix.seller.ui.TabHostActivity;
import com.selberix.seller.ui.activity.CommodityDetail2Activity;
import com.selberix.seller.util.ApiClient;
import com.selberix.seller.weibo.FuckingSinaWeiBoRespActivity;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

/** Jobs 108, 109: the share menu's targets and the results they show. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * Set anew in setUp; tests use its getBaseUrl to build the links they expect.
     */
    private ShopServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        // The server is started before login, so every test begins logged in to its own server.
        login();
    }

    /**
     * True as soon as any captured line under the SDK's tag starts with sendReq failed. Earlier
     * lines in the same test count too, so a second call after one refusal stays true.
     */
    private static boolean weChatRefused() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10")) {
            if (item.msg.startsWith("sendReq failed")) {
                return true;
            }
        }
        return false;
    }

    /** 108: a commodity to WeChat (no WeChat app here), Weibo (its answer shown) and QQ. */
    @Test
    public void commodityGoesToWeChatWeiboAndQq() throws Exception {
        CommodityDetail2Activity detail = Robolectric.buildActivity(CommodityDetail2Activity.class,
                new Intent().putExtra("itemId", "1")).setup().get();
        // The long settle gives the detail screen time for its server calls before the header
        // button is tapped.
        settle(1000);
        click(detail, R.id.ivHeaderRight);
        DialogFragment share = menu(detail);
        // Compared as exact text, so a change to the wording or to the amount's format fails here.
        assertEquals("分享给好友，每卖出一件可赚¥13.88",
                ((TextView) share.getDialog().findViewById(R.id.tvProfit)).getText().toString());
        // WeChat friend: the thumbnail is loaded from the server, then the served SDK finds no WeChat app
        share.getDialog().findViewById(R.id.tvShareToWechat).performClick();
        settle(1000);
        assertTrue(weChatRefused());
        // The menu dismisses itself once a target is tapped, even though WeChat refused the send.
        assertFalse(share.isAdded());

        // The menu is opened again for each target because the previous tap closed it.
        click(detail, R.id.ivHeaderRight);
        menu(detail).getDialog().findViewById(R.id.tvShareToSinaWeiBo).performClick();
        settle(1000);
        // Read back from WeiboShareSDK.lastRequest; anything other than a
        // SendMultiMessageToWeiboRequest fails the cast.
        SendMultiMessageToWeiboRequest sent = (SendMultiMessageToWeiboRequest) WeiboShareSDK.lastRequest;
        // The detail was opened with itemId 1, yet the link ends in /wap/item/201. The shared link
        // therefore comes from what the screen loaded, not from the intent's extra.
        assertEquals("小贝的小店推荐了一件好货，快来看看 " + server.getBaseUrl() + "/wap/item/201",
                sent.multiMessage.textObject.text);
        assertNotNull(sent.multiMessage.imageObject);
        // The intent the Weibo share started builds FuckingSinaWeiBoRespActivity; newIntent with
        // an empty Intent then plays Weibo's answer arriving.
        Intent weibo = shadowOf(detail).getNextStartedActivity();
        ActivityController<FuckingSinaWeiBoRespActivity> resp =
                Robolectric.buildActivity(FuckingSinaWeiBoRespActivity.class, weibo).setup();
        resp.newIntent(new Intent()); // Weibo's answer
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        // The response activity finishes itself once it has shown the toast.
        assertTrue(resp.get().isFinishing());

        // QQ: the stand-in reports success, which shows nothing
        ShadowToast.reset();
        // The Weibo toast was cleared just before, so the null check below passes only if the QQ
        // tap showed none.
        click(detail, R.id.ivHeaderRight);
        menu(detail).getDialog().findViewById(R.id.tvShareToQQ).performClick();
        settle(100);
        assertNull(ShadowToast.getLatestToast());
        // A null menu means the QQ tap closed the dialog fragment too.
        assertNull(menu(detail));
    }

    /** 108: a web page's share (app_share) to Moments; WeChat's answer shows on the page. */
    @Test
    public void webPageShareResultShowsOnThePage() throws Exception {
        // The controller is kept so the same screen can be recreated later in the test.
        ActivityController<SimpleWebViewActivity> screen = Robolectric.buildActivity(SimpleWebViewActivity.class,
                new Intent().putExtra("URL", server.getBaseUrl() + "/wap/coupon")).setup();
        SimpleWebViewActivity page = screen.get();
        // Instead of running page script, the test takes the object registered on the WebView
        // under the name native and calls its share directly.
        BaseWebViewActivity.BaseJsInterface js = (BaseWebViewActivity.BaseJsInterface)
                shadowOf((WebView) page.findViewById(R.id.webview)).getJavascriptInterface("native");
        // Arguments are title, description, image URL and link. The chooser text below is the
        // description, a space, then the link; the title is not in it.
        js.share("领券中心", "好券天天领", server.getBaseUrl() + "/img/avatar.png", server.getBaseUrl() + "/wap/coupon");
        settle(100);
        // The menu was shown by the share call alone, with no button tapped; tvShareToOther starts
        // the chooser during the tap.
        menu(page).getDialog().findViewById(R.id.tvShareToOther).performClick();
        Intent chooser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The text sits in the chooser's wrapped EXTRA_INTENT under EXTRA_TEXT, not on the chooser
        // intent itself.
        assertEquals("好券天天领 " + server.getBaseUrl() + "/wap/coupon",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // A new share call shows the menu again, since the chooser tap closed the previous one.
        js.share("领券中心", "好券天天领", server.getBaseUrl() + "/img/avatar.png", server.getBaseUrl() + "/wap/coupon");
        settle(100);
        menu(page).getDialog().findViewById(R.id.tvShareToWechatMoment).performClick();
        settle(1000);
        // WeChat refuses the send here as well, yet the page still takes the answer delivered
        // next.
        assertTrue(weChatRefused());
        // The answer carries transaction WEIVBEW and errCode 0. The toast it brings is the same
        // text the Weibo answer produced in the commodity test.
        weChatAnswers("WEIVBEW", 0);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

        // the menu, made anew when the screen turns, still shares the page
        js.share("领券中心", "好券天天领", server.getBaseUrl() + "/img/avatar.png", server.getBaseUrl() + "/wap/coupon");
        // The settle lets the menu show before the screen is rebuilt.
        settle(100);
        // recreate rebuilds the activity as a configuration change would. The menu found on the
        // new instance must still carry the share arguments given before, as the chooser text
        // shows.
        page = screen.recreate().get();
        menu(page).getDialog().findViewById(R.id.tvShareToOther).performClick();
        chooser = shadowOf(page).getNextStartedActivity();
        assertEquals("好券天天领 " + server.getBaseUrl() + "/wap/coupon",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    /** 109: share my store from its preview page: the link is the store's. */
    @Test
    public void storePreviewSharesTheStore() throws Exception {
        // before the store's information has come, a tap on the preview opens nothing
        ApiClient.getRequestQueue().stop();
        TabHostActivity tab = Robolectric.buildActivity(TabHostActivity.class).setup().get();
        click(tab, R.id.ivMine);
        click(tab, R.id.layoutStorePreview);
        assertNull(shadowOf(tab).getNextStartedActivity());
        // Restarting the queue lets the held requests run, and settle(500) waits for the store's
        // data before the second tap.
        ApiClient.getRequestQueue().start();
        settle(500);
        click(tab, R.id.layoutStorePreview);
        SimpleWebViewActivity preview = next(tab);
        String storeUrl = server.getBaseUrl() + "/store/1001";
        // The opened URL is the store link plus ?preview=1&fromapp=android, while the copied and
        // shared links below are the bare store link.
        assertEquals(storeUrl + "?preview=1&fromapp=android", preview.getIntent().getStringExtra("URL"));
        click(preview, R.id.rightView);
        // Copy link writes the bare URL as the clipboard's first item and shows a toast.
        menu(preview).getDialog().findViewById(R.id.tvShareToCopyLink).performClick();
        ClipboardManager clip = (ClipboardManager) preview.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(storeUrl, clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制到剪贴板", ShadowToast.getTextOfLatestToast());

        // The header's rightView opens the menu again for the second target.
        click(preview, R.id.rightView);
        menu(preview).getDialog().findViewById(R.id.tvShareToOther).performClick();
        Intent chooser = shadowOf(preview).getNextStartedActivity();
        // The store's share text is checked whole: a lead-in, a space, then the bare store link.
        assertEquals("快来逛逛小贝的小店 " + storeUrl,
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }
}
