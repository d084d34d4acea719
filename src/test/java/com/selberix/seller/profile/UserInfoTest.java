/*
 * Exercises the profile screen and the screens it opens, each test against a fresh ShopServer with
 * a logged-in user and a UserInfoActivity built in setUp. An edit screen is started for result by
 * a profile row, built from the recorded intent and driven through its views. Its result is then
 * handed back to the profile with receiveResult, because separately built Robolectric activities
 * are not linked. Outcomes are checked on the server's users and config JSON through db, on
 * BaseApplication state and the sticky EventBus message, and on recorded toasts, dialogs and
 * intents.
 */
package com.selberix.seller.profile;

import static com.selberix.seller.AppTestSupport.PASSWORD;
import static com.selberix.seller.AppTestSupport.PHONE;
import static com.selberix.seller.AppTestSupport.login;
import static com.selberix.seller.AppTestSupport.next;
import static com.selberix.seller.AppTestSupport.settle;
import static com.selberix.seller.AppTestSupport.startServer;
import static com.selberix.seller.AppTestSupport.waitFor;
import static com.selberix.seller.profile.ProfileSupport.click;
import static com.selberix.seller.profile.ProfileSupport.db;
import static com.selberix.seller.profile.ProfileSupport.menu;
import static com.selberix.seller.profile.ProfileSupport.text;
import static com.selberix.seller.profile.ProfileSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.selberix.seller.AppTestSupport;
import com.selberix.seller.BaseApplication;
import com.selberix.seller.R;
import com.selberix.seller.model.EventMessage;
import com.selberix.seller.ui.SimpleWebViewActivity;
import com.selberix.seller.ui.TabHostActivity;
import com.selberix.seller.ui.activity.AboutActivity;
import com.selberix.seller.ui.activity.LoginGuideActivity;
import com.selberix.seller.ui.activity.SettingActivity;
import com.selberix.seller.ui.activity.UserInfoActivity;
import com.selberix.seller.ui.activity.UserInfoEditDescriptionActivity;
import com.selberix.seller.ui.activity.UserInfoEditNameActivity;
import com.selberix.seller.ui.activity.UserInfoEditPwdActivity;
import com.selberix.seller.util.ApiClient;
import com.selberix.seller.util.SessionManager;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

/** Jobs 113–122: my profile and its edits, update check, cache, market, about and help, log out. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoTest {
    /**
     * Fresh per test; me and db read its data, and its base URL builds the expected links.
     */
    private ShopServer server;
    /**
     * Shared by all tests; edit opens rows from it and edit results are delivered back to it.
     */
    private UserInfoActivity info;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        login();
        // Built after login, so the profile is created with a session in place.
        info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
    }

    private JSONObject me() throws Exception {
        // The first entry of the server's users array is taken as the logged-in user. Tests read
        // nickname, signature, password and avatar from it to see what the server stored.
        return db(server).getJSONArray("users").getJSONObject(0);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Opens an edit screen from the profile row and hands back the request it was started with. */
    private IntentForResult edit(int row) throws Exception {
        // Taps the row, then reads the next activity started for result. The result is null if the
        // tap started nothing; otherwise its intent is kept so the result can be delivered later.
        info.findViewById(row).performClick();
        return shadowOf(info).getNextStartedActivityForResult();
    }

    private static void awaitFinished(final Activity a) throws Exception {
        // Used after taps that send a request, where finishing comes later than the click itself,
        // so a plain check straight after could run too early.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return a.isFinishing();
            }
        });
    }

    /** 113 */
    @Test
    public void profileOpenedFromMine() throws Exception {
        assertEquals("", text(info, R.id.tvServiceMobile)); // no config from the server yet
        // The profile reached this way, after the tab has settled, shows the server's values,
        // including the service number that was empty above.
        TabHostActivity tab = Robolectric.buildActivity(TabHostActivity.class).setup().get();
        click(tab, R.id.ivMine);
        click(tab, R.id.ivHeaderRight);
        UserInfoActivity profile = next(tab);
        assertEquals("小贝", text(profile, R.id.tvNickname));
        assertEquals(PHONE, text(profile, R.id.tvAccount));
        assertEquals("用心挑好货", text(profile, R.id.tvDescription));
        assertEquals("v1.3.5", text(profile, R.id.tvVersionCheckResult));
        assertEquals("400-800-0000", text(profile, R.id.tvServiceMobile));
        // the server's config outlives a restart
        Field config = BaseApplication.class.getDeclaredField("config");
        config.setAccessible(true);
        config.set(BaseApplication.getInstance(), null);
        assertEquals("400-800-0000", text(Robolectric.buildActivity(UserInfoActivity.class).setup().get(), R.id.tvServiceMobile));
    }

    /** Takes a photo and crops it; the crop writes the picture given, or none. */
    private void photoCropped(byte[] picture) throws Exception {
        // Registers AppTestSupport.MediaStore for the authority media, so the screen's calls to
        // the media provider reach it.
        Robolectric.setupContentProvider(AppTestSupport.MediaStore.class, "media");
        info.findViewById(R.id.layoutUserAvatar).performClick();
        // The avatar row shows the photo menu, and tvPhoto starts the camera for result.
        menu(info).getDialog().findViewById(R.id.tvPhoto).performClick();
        IntentForResult camera = shadowOf(info).getNextStartedActivityForResult();
        // The camera's photo is written to MediaStore.scanned before the camera result arrives, so
        // a file exists when the screen moves on to cropping.
        Files.write(AppTestSupport.MediaStore.scanned.toPath(), new byte[]{1, 2, 3});
        shadowOf(info).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // The screen answers the camera result by starting the crop, identified here by its
        // action.
        IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // With null the crop file is never written, which is how the failing upload is produced.
        if (picture != null) {
            Files.write(info.cropFile.toPath(), picture);
        }
        // The crop answers with an empty Intent, so the only picture is what was written to
        // info.cropFile.
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
    }

    /** 114: camera, crop, then the upload; the new avatar is kept and Mine is told. */
    @Test
    public void avatarFromTheCameraIsCroppedAndUploaded() throws Exception {
        // Any bytes do as the cropped picture; only the upload's outcome is checked.
        photoCropped(new byte[]{7, 8, 9});
        // Waits until the server's user record holds an avatar path under /files/avatar/.
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return me().getString("avatar").contains("/files/avatar/");
            }
        });
        // The extra settle gives the app time to update its own copy after the server changed.
        settle(300);
        // The new avatar URL is compared with the address field of getShopInfo(false).
        assertEquals(me().getString("avatar"), BaseApplication.getInstance().getShopInfo(false).address);
        // The nickname and signature tests expect the same what value of 11643 in the sticky
        // EventMessage.
        assertEquals(11643, EventBus.getDefault().getStickyEvent(EventMessage.class).what);
    }

    /** 114: an upload that fails (the crop left no picture) says so and closes its progress. */
    @Test
    public void avatarUploadThatFailsSaysSo() throws Exception {
        // Taken before the attempt, to show that the failure left the server's record alone.
        String avatar = me().getString("avatar");
        photoCropped(null);
        waitFor(() -> "上传失败".equals(toast()));
        // The latest dialog is the upload's progress, which must be dismissed once the failure
        // toast shows.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(avatar, me().getString("avatar"));
        // A failed upload leaves the profile open.
        assertFalse(info.isFinishing());
    }

    /** 115 */
    @Test
    public void nicknameEdited() throws Exception {
        IntentForResult request = edit(R.id.layoutNickName);
        // The edit screen is built from the started intent, so whatever the profile put in it
        // reaches the screen, as the prefilled nickname shows.
        UserInfoEditNameActivity name = Robolectric.buildActivity(UserInfoEditNameActivity.class, request.intent).setup().get();
        assertEquals("小贝", text(name, R.id.etInputText));
        type(name, R.id.etInputText, "贝贝优选");
        // Save is tapped directly rather than through click, so awaitFinished does the waiting.
        name.findViewById(R.id.btnInput).performClick();
        awaitFinished(name);
        assertEquals("操作成功", toast());
        // The server already holds the new nickname before any result reaches the profile.
        assertEquals("贝贝优选", me().getString("nickname"));
        // The edit screen's result code and data are handed to the profile by hand.
        shadowOf(info).receiveResult(request.intent, shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());
        assertEquals("贝贝优选", text(info, R.id.tvNickname));
        // The app's shop info keeps the new nickname in its logo field.
        assertEquals("贝贝优选", BaseApplication.getInstance().getShopInfo(false).logo);
        assertEquals(11643, EventBus.getDefault().getStickyEvent(EventMessage.class).what);
    }

    /** 116: the profile shows the new signature and Mine is told. */
    @Test
    public void signatureEdited() throws Exception {
        IntentForResult request = edit(R.id.layoutDescription);
        UserInfoEditDescriptionActivity sign = Robolectric.buildActivity(UserInfoEditDescriptionActivity.class, request.intent).setup().get();
        assertEquals("用心挑好货", text(sign, R.id.etInputText));
        type(sign, R.id.etInputText, "只卖自己用过的好东西");
        sign.findViewById(R.id.btnInput).performClick();
        awaitFinished(sign);
        // The save reached the server before the result is delivered.
        assertEquals("只卖自己用过的好东西", me().getString("signature"));
        shadowOf(info).receiveResult(request.intent, shadowOf(sign).getResultCode(), shadowOf(sign).getResultIntent());
        // The app's shop info keeps the signature in its remark field.
        assertEquals("只卖自己用过的好东西", BaseApplication.getInstance().getShopInfo(false).remark);
        assertEquals("只卖自己用过的好东西", text(info, R.id.tvDescription));
        // Unlike the password change, a signature result leaves the profile open.
        assertFalse(info.isFinishing());
        assertEquals(11643, EventBus.getDefault().getStickyEvent(EventMessage.class).what);
    }

    /** 117: SMS code, new password, then logging in again with it; the profile closes. */
    @Test
    public void passwordChangedWithSmsCodeThenLoginAgain() throws Exception {
        IntentForResult request = edit(R.id.layoutPwd);
        UserInfoEditPwdActivity pwd = Robolectric.buildActivity(UserInfoEditPwdActivity.class, request.intent).setup().get();
        // The resend tap shows its toast at once and disables the button.
        pwd.findViewById(R.id.btnResend).performClick();
        assertEquals("已发送", toast());
        assertFalse(pwd.findViewById(R.id.btnResend).isEnabled());
        settle(500);
        // After settle(500) the button shows the countdown text 60秒.
        assertEquals("60秒", text(pwd, R.id.btnResend));
        type(pwd, R.id.etOldPwd, PASSWORD);
        type(pwd, R.id.etNewPwd1, "abc12345");
        type(pwd, R.id.etNewPwd2, "abc12345");
        // The code is read from the server's record of the last SMS to PHONE, so it matches what
        // was sent.
        type(pwd, R.id.etCode, server.lastSmsCode(PHONE));
        // click's settle lets the save request finish before the toast is read.
        click(pwd, R.id.btnSave);
        assertEquals("修改成功, 请重新登录.", toast());
        // The server's user record now holds the new password as typed.
        assertEquals("abc12345", me().getString("password"));

        // After a successful change the screen starts the login screen for result with request
        // code 1504.
        IntentForResult toLogin = shadowOf(pwd).getNextStartedActivityForResult();
        assertEquals(1504, toLogin.requestCode);
        LoginGuideActivity login = Robolectric.buildActivity(LoginGuideActivity.class, toLogin.intent).setup().get();
        type(login, R.id.etPhoneByPwd, PHONE);
        type(login, R.id.etPwdByPwd, "abc12345");
        click(login, R.id.btnLoginByPwd);
        awaitFinished(login);
        // The login's result code is handed back with no data, and pwd finishes on it.
        shadowOf(pwd).receiveResult(toLogin.intent, shadowOf(login).getResultCode(), null);
        assertTrue(pwd.isFinishing());
        // A non-empty token shows that the new password logged in.
        assertFalse(BaseApplication.getInstance().getToken().isEmpty());
        // pwd's own result, delivered to the profile, makes the profile finish as well.
        shadowOf(info).receiveResult(request.intent, shadowOf(pwd).getResultCode(), null);
        assertTrue(info.isFinishing());
    }

    /** 115–117: the checks on input, each with its message and nothing sent. */
    @Test
    public void inputChecks() throws Exception {
        // Each edit screen is built from a row's started intent, as in the tests above.
        UserInfoEditNameActivity name = Robolectric.buildActivity(UserInfoEditNameActivity.class, edit(R.id.layoutNickName).intent).setup().get();
        type(name, R.id.etInputText, "");
        click(name, R.id.btnInput);
        assertEquals("请输入昵称", toast());
        assertFalse(name.isFinishing());

        UserInfoEditDescriptionActivity sign = Robolectric.buildActivity(UserInfoEditDescriptionActivity.class, edit(R.id.layoutDescription).intent).setup().get();
        type(sign, R.id.etInputText, "");
        click(sign, R.id.btnInput);
        assertEquals("请输入个人简介", toast());
        // 21 characters, one over the 20 allowed, so the length check fires.
        type(sign, R.id.etInputText, "一二三四五六七八九十一二三四五六七八九十一");
        click(sign, R.id.btnInput);
        assertEquals("签名最多20字, 请重新输入", toast());
        assertFalse(sign.isFinishing());
        // Neither refused save reached the server.
        assertEquals("用心挑好货", me().getString("signature"));

        UserInfoEditPwdActivity pwd = Robolectric.buildActivity(UserInfoEditPwdActivity.class, edit(R.id.layoutPwd).intent).setup().get();
        // Each row gives the old password, new password, its repeat, the SMS code and the expected
        // toast. Every row fills one more field than the row before, so each toast is the first
        // check still failing, which fixes the checks' order. 12345 has 5 characters, below the 6
        // required, while 654321 has exactly 6 and passes.
        String[][] steps = {
            {"", "", "", "", "请输入原密码"},
            {PASSWORD, "", "", "", "请输入新密码"},
            {PASSWORD, "12345", "", "", "密码至少6位"},
            {PASSWORD, "654321", "", "", "请确认新密码"},
            {PASSWORD, "654321", "654320", "", "两次密码不一致"},
            {PASSWORD, "654321", "654321", "", "请输入验证码"},
        };
        // One screen serves every row; all four fields are retyped each time so nothing from the
        // row before remains.
        for (String[] step : steps) {
            type(pwd, R.id.etOldPwd, step[0]);
            type(pwd, R.id.etNewPwd1, step[1]);
            type(pwd, R.id.etNewPwd2, step[2]);
            type(pwd, R.id.etCode, step[3]);
            click(pwd, R.id.btnSave);
            assertEquals(step[4], toast());
        }
        assertEquals(PASSWORD, me().getString("password"));
        // The login screen, which is started after a successful change, never opened.
        assertNull(shadowOf(pwd).getNextStartedActivityForResult());
    }

    /** 118: a newer version on the server offers the download (profile); the same version says so (About). */
    @Test
    public void updateCheckedByHand() throws Exception {
        // Raising ver_code to 14 on the server makes the check offer an update, since db changes
        // what the server answers next.
        db(server).getJSONObject("config").getJSONObject("version").put("ver_code", 14);
        click(info, R.id.layoutVersionCheck);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本，是否更新？", ((TextView) dialog.findViewById(R.id.content)).getText().toString());
        // The prompt's cancel row is visible, so the update can be refused.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.cancelLayout).getVisibility());
        dialog.findViewById(R.id.bt_confirm).performClick();
        // The confirm stored the DownloadManager id under downloadid in SessionManager's
        // preferences; -1 is only the default when nothing was stored.
        long id = SessionManager.prefs.preferences.getLong("downloadid", -1);
        DownloadManager dm = (DownloadManager) info.getSystemService(Context.DOWNLOAD_SERVICE);
        // The shadow DownloadManager hands back the request queued under that id, whose URI and
        // destination are checked.
        DownloadManager.Request queued = shadowOf(dm).getRequest(id);
        assertEquals(server.getBaseUrl() + "/download/selberix.apk", shadowOf(queued).getUri().toString());
        // The file is saved as sellerapp.apk, not under the name in the URL.
        assertTrue(shadowOf(queued).getDestination().getPath().endsWith("/sellerapp.apk"));

        // ver_code 13 is the value the check below answers as already current.
        db(server).getJSONObject("config").getJSONObject("version").put("ver_code", 13);
        // an About closed while its check is pending: the next About's check shows its progress on itself
        ApiClient.getRequestQueue().stop();
        // With the queue stopped, this About's check stays pending while the About is destroyed.
        ActivityController<AboutActivity> closed = Robolectric.buildActivity(AboutActivity.class).setup();
        closed.get().findViewById(R.id.layoutVersionCheck).performClick();
        closed.pause().stop().destroy();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("v1.3.5", text(about, R.id.tvVersionName));
        about.findViewById(R.id.layoutVersionCheck).performClick();
        // The dialog's context is a wrapper; its base must be the new About, not the destroyed
        // one.
        assertSame(about, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
        ApiClient.getRequestQueue().start();
        // With the queue running, the pending answers arrive, and the result row on the live About
        // is shown.
        settle(500);
        assertEquals("已是最新版本", toast());
        assertTrue(about.findViewById(R.id.tvVersionCheckResult).isShown());
    }

    /** 119: from the profile and from the settings screen. */
    @Test
    public void cacheCleared() throws Exception {
        // A file in the cache directory whose removal shows that the clear worked.
        File cached = new File(info.getCacheDir(), "old.jpg");
        Files.write(cached.toPath(), new byte[]{1});
        click(info, R.id.layoutClearCache);
        assertEquals("缓存已清除", toast());
        assertFalse(cached.exists());

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The directory is made again because the first clear may have removed it along with the
        // file.
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[]{1});
        // Reset so the next assert can pass only on a toast from the settings screen.
        ShadowToast.reset();
        click(settings, R.id.layoutClearCache);
        assertEquals("缓存已清除", toast());
        assertFalse(cached.exists());
    }

    /** 120 */
    @Test
    public void rateInTheMarket() throws Exception {
        click(info, R.id.layoutToAPPMarket);
        Intent market = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.selberix.seller", market.getDataString());

        // no market app on the device: nothing opens and the profile stays
        shadowOf(info.getApplication()).checkActivities(true);
        click(info, R.id.layoutToAPPMarket);
        // A start that failed is not recorded, hence null.
        assertNull(shadowOf(info).getNextStartedActivity());
        assertFalse(info.isFinishing());
    }

    /** 121: about from the profile; help and about from the settings screen, and About's page. */
    @Test
    public void aboutAndHelpPages() throws Exception {
        click(info, R.id.layoutAbout);
        Intent about = shadowOf(info).getNextStartedActivity();
        // About opens the shared web screen, told its page through the URL extra.
        assertEquals(SimpleWebViewActivity.class.getName(), about.getComponent().getClassName());
        assertEquals(server.getBaseUrl() + "/wap/about/index", about.getStringExtra("URL"));

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(settings, R.id.layoutHelp);
        // Help goes straight to the web screen with the help page.
        assertEquals(server.getBaseUrl() + "/wap/about/help", shadowOf(settings).getNextStartedActivity().getStringExtra("URL"));
        click(settings, R.id.layoutAbout);
        // The settings About row opens AboutActivity instead, and that screen's own About row then
        // opens the same page the profile did.
        AboutActivity aboutScreen = next(settings);
        click(aboutScreen, R.id.layoutAbout);
        assertEquals(server.getBaseUrl() + "/wap/about/index", shadowOf(aboutScreen).getNextStartedActivity().getStringExtra("URL"));
    }

    /** 122 */
    @Test
    public void logOutGoesToDiscover() throws Exception {
        click(info, R.id.btnLogout);
        // Logout has already cleared the token and the stored shop info by the time click returns.
        assertTrue(BaseApplication.getInstance().getToken().isEmpty());
        assertNull(BaseApplication.getInstance().getShopInfo(false));
        Intent home = shadowOf(info).getNextStartedActivity();
        assertEquals(TabHostActivity.class.getName(), home.getComponent().getClassName());
        // getIntExtra's default 0 is never a resource id, so an absent CURRENT_TAB extra fails
        // here.
        assertEquals(R.id.ivDiscover, home.getIntExtra("CURRENT_TAB", 0));
        // The mask picks FLAG_ACTIVITY_CLEAR_TOP out of whatever other flags are set.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(info.isFinishing());
    }
}
