/*
 * Covers logging in from the Mine tab by password or SMS code, the image captcha and resend
 * countdown, WeChat, Weibo and QQ sign-in, binding or registering a phone, password reset, and the
 * checks on input. Each test starts the shop server and keeps it so codes can be read from it:
 * lastCaptchaCode for the captcha the screen shows and lastSmsCode for a sent SMS. The small
 * helpers type, click and wait; the await helpers poll through waitFor for a toast, a finished
 * screen, a new captcha, a started screen or a visible view. Results between screens are passed by
 * hand with receiveResult, taking the intent and result a finished screen left behind, because
 * Robolectric does not return them by itself. A few tests set private fields by reflection to
 * reach state the screens keep inside.
 */
package com.selberix.seller.login;

import static com.selberix.seller.AppTestSupport.PASSWORD;
import static com.selberix.seller.AppTestSupport.PHONE;
import static com.selberix.seller.AppTestSupport.next;
import static com.selberix.seller.AppTestSupport.settle;
import static com.selberix.seller.AppTestSupport.startServer;
import static com.selberix.seller.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.selberix.seller.BaseApplication;
import com.selberix.seller.R;
import com.selberix.seller.model.EventMessage;
import com.selberix.seller.ui.TabHostActivity;
import com.selberix.seller.ui.activity.ForgotPwdActivity;
import com.selberix.seller.ui.activity.LoginBindAccountActivity;
import com.selberix.seller.ui.activity.LoginBindDispatchActivity;
import com.selberix.seller.ui.activity.LoginBindMobileFuckingActivity;
import com.selberix.seller.ui.activity.LoginGuideActivity;
import com.selberix.seller.ui.activity.RegisterPhoneActivity;
import com.selberix.seller.util.ApiClient;
import com.selberix.seller.util.PreferenceStore;
import com.selberix.seller.util.SessionManager;
import com.selberix.seller.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.Tencent;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

/** Jobs 7–19: logging in from the Mine tab, third-party sign-in and binding a phone. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * A number the server has no account for; job16 shows it routes to registration, and job15 and
     * job17 create an account with it.
     */
    private static final String NEW_PHONE = "13912345678";
    /**
     * Kept from setUp so tests can read the captcha and SMS codes the server issued.
     */
    private ShopServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Each click is followed by a short settle so work posted to the main looper by the click can
     * run.
     */
    private static void click(Activity a, int id) throws Exception {
        a.findViewById(id).performClick();
        settle(100);
    }

    private static String toast() {
        // String.valueOf turns a missing toast into "null", so equals checks never meet a null.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /** Waits for the server's answer that shows this toast. */
    private static void awaitToast(final String text) throws Exception {
        // Server answers arrive asynchronously, so the toast is polled instead of read once.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(toast());
            }
        });
    }

    private static void awaitFinishedOk(final Activity a) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Only finishing is awaited; the result code is checked after, so a cancelled
                // close fails the assertion instead of the wait.
                return a.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    /** Waits until the screen holds the ver_str of a captcha other than the one it had; returns it. */
    private static Object awaitCaptcha(final Activity a, final Object previous) throws Exception {
        // getDeclaredField looks only on the activity's own class, so the screen must declare
        // tempVerStr itself.
        final Field verStr = a.getClass().getDeclaredField("tempVerStr");
        verStr.setAccessible(true);
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // With previous null any captcha counts; with a value, the wait ends only when a
                // different captcha has arrived, as after a tap on the image.
                return verStr.get(a) != null && !verStr.get(a).equals(previous);
            }
        });
        return verStr.get(a);
    }

    /** Waits for the screen the activity opens and returns its intent. */
    private static Intent awaitStarted(final Activity a) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Peeking leaves the intent in place, so getNextStartedActivity below returns that
                // same one.
                return shadowOf(a).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(a).getNextStartedActivity();
    }

    private static void awaitVisible(final Activity a, final int id) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The view may not exist yet, so the null check comes before reading its
                // visibility.
                return a.findViewById(id) != null && a.findViewById(id).getVisibility() == View.VISIBLE;
            }
        });
    }

    private LoginGuideActivity openLogin() throws Exception {
        // Waiting for the first captcha ensures lastCaptchaCode matches the image this screen
        // shows.
        LoginGuideActivity login = Robolectric.buildActivity(LoginGuideActivity.class).setup().get();
        awaitCaptcha(login, null);
        return login;
    }

    /** Switches to the SMS form and asks for a code with the captcha the screen shows. */
    private void requestSmsCode(LoginGuideActivity login, String phone) throws Exception {
        // The SMS form must be shown before its fields are filled.
        click(login, R.id.tvLoginHeaderBySMSCode);
        type(login, R.id.etPhoneBySMSCode, phone);
        // The captcha is typed with the code the server issued for this screen.
        type(login, R.id.etCaptchaImg, server.lastCaptchaCode());
        click(login, R.id.btnResendBySMSCode);
    }

    /** Signs in with Weibo; the stand-in allows and the server wants a phone: the bind screen. */
    private LoginBindMobileFuckingActivity weiboToBindScreen(LoginGuideActivity login) throws Exception {
        // Weibo sign-in succeeds for a user with no bound phone, so the login screen opens the
        // bind screen with the sign-in data in bind_info.
        click(login, R.id.ivWeiboLogin);
        Intent bind = awaitStarted(login);
        assertEquals(LoginBindMobileFuckingActivity.class.getName(), bind.getComponent().getClassName());
        assertNotNull(bind.getStringExtra("bind_info"));
        // The bind screen is built from that intent so it receives the same bind_info.
        return Robolectric.buildActivity(LoginBindMobileFuckingActivity.class, bind).setup().get();
    }

    private static void setField(Class<?> cls, Object target, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        // With a null target this sets a static field, which the restart in job7 uses on
        // singletons.
        f.set(target, value);
    }

    @Test
    public void job7_passwordLoginFromMineTabShowsUserAndStoreAndOutlivesRestart() throws Exception {
        TabHostActivity tab = Robolectric.buildActivity(TabHostActivity.class).setup().get();
        // With no one logged in, the Mine tab opens the login screen instead of showing the
        // account.
        click(tab, R.id.ivMine);
        Intent toLogin = shadowOf(tab).getNextStartedActivity();
        assertEquals(LoginGuideActivity.class.getName(), toLogin.getComponent().getClassName());
        LoginGuideActivity login = Robolectric.buildActivity(LoginGuideActivity.class, toLogin).setup().get();
        type(login, R.id.etPhoneByPwd, PHONE);
        type(login, R.id.etPwdByPwd, PASSWORD);
        click(login, R.id.btnLoginByPwd);
        awaitFinishedOk(login);
        assertEquals("登录成功", toast());

        // The login screen's result is given back to the tab by hand; the tab then shows the user
        // and the store.
        shadowOf(tab).receiveResult(toLogin, Activity.RESULT_OK, null);
        awaitVisible(tab, R.id.layoutStoreSelf);
        assertEquals("小贝", text(tab, R.id.tvUserName));
        assertEquals("账号：" + PHONE, text(tab, R.id.tvAccount));

        // a restart: nothing kept in memory, only what the app stored
        setField(BaseApplication.class, BaseApplication.getInstance(), "user", null);
        setField(BaseApplication.class, BaseApplication.getInstance(), "store", null);
        setField(SessionManager.class, null, "instance", null);
        setField(PreferenceStore.class, null, "instance", null);
        setField(EventBus.class, null, "defaultInstance", null);
        // SessionManager is built again before the new tab, so it reads the session from storage.
        SessionManager.getInstance();
        TabHostActivity again = Robolectric.buildActivity(TabHostActivity.class).setup().get();
        click(again, R.id.ivMine);
        // No login screen is started this time, which shows the stored session was restored.
        assertNull(shadowOf(again).getNextStartedActivity());
        assertEquals("小贝", text(again, R.id.tvUserName));
        awaitVisible(again, R.id.layoutStoreSelf);
    }

    @Test
    public void job8_captchaLoadsOnOpenAndTapGetsANewOne() throws Exception {
        LoginGuideActivity login = openLogin();
        Object first = awaitCaptcha(login, null);
        requestSmsCode(login, PHONE);
        awaitToast("验证码已发送");
        // 61 seconds pass the 60-second countdown, so the resend button is enabled again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // a captcha is good for one code
        click(login, R.id.btnResendBySMSCode);
        // The same captcha is refused the second time: one captcha is good for one SMS code.
        awaitToast("图片验证码错误");
        click(login, R.id.ivCaptchaImg);
        // A tap on the image fetches a new captcha, which must differ from the first.
        awaitCaptcha(login, first);
        type(login, R.id.etCaptchaImg, server.lastCaptchaCode());
        click(login, R.id.btnResendBySMSCode);
        awaitToast("验证码已发送");
    }

    @Test
    public void job9_smsCodeCountsDownAndWrongCaptchaReenables() throws Exception {
        LoginGuideActivity login = openLogin();
        click(login, R.id.tvLoginHeaderBySMSCode);
        type(login, R.id.etPhoneBySMSCode, PHONE);
        // A wrong captcha makes the server refuse; the button must come back enabled so the user
        // can retry.
        type(login, R.id.etCaptchaImg, "wrong");
        click(login, R.id.btnResendBySMSCode);
        View resend = login.findViewById(R.id.btnResendBySMSCode);
        awaitToast("图片验证码错误");
        assertTrue(resend.isEnabled());

        type(login, R.id.etCaptchaImg, server.lastCaptchaCode());
        click(login, R.id.btnResendBySMSCode);
        awaitToast("验证码已发送");
        // After a sent code the button is disabled and counts down from 60 seconds.
        assertFalse(resend.isEnabled());
        assertEquals("60秒后重发", text(login, R.id.btnResendBySMSCode));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // After 30 seconds the remaining time is in the thirties, 30 to 39 seconds.
        assertTrue(text(login, R.id.btnResendBySMSCode).matches("3\\d秒后重发"));
        // 30 + 31 = 61 seconds, past the 60-second countdown, so the button reads resend and is
        // enabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals("重新发送", text(login, R.id.btnResendBySMSCode));
        assertTrue(resend.isEnabled());
    }

    @Test
    public void job10_smsCodeLogin() throws Exception {
        LoginGuideActivity login = openLogin();
        requestSmsCode(login, "13800000001");
        awaitToast("验证码已发送");
        // The code typed is the one the server sent to that phone.
        type(login, R.id.etCodeBySMSCode, server.lastSmsCode("13800000001"));
        click(login, R.id.btnLoginBySMSCode);
        awaitFinishedOk(login);
        // A second account is used, so the stored shop info must be that account's, and a token is
        // now kept.
        assertEquals("阿青", BaseApplication.getInstance().getShopInfo(false).logo);
        assertFalse(BaseApplication.getInstance().getToken().isEmpty());
    }

    @Test
    public void job11_switchingFormsCarriesThePhone() throws Exception {
        LoginGuideActivity login = openLogin();
        type(login, R.id.etPhoneByPwd, PHONE);
        // Switching to the SMS form hides the password form and carries the phone number across.
        click(login, R.id.tvLoginHeaderBySMSCode);
        assertEquals(View.VISIBLE, login.findViewById(R.id.layoutBySMSCode).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.layoutByPwd).getVisibility());
        assertEquals(PHONE, text(login, R.id.etPhoneBySMSCode));
        type(login, R.id.etPhoneBySMSCode, "13800000001");
        // The number carries back the other way too, with the value typed last.
        click(login, R.id.tvLoginHeaderByPwd);
        assertEquals(View.VISIBLE, login.findViewById(R.id.layoutByPwd).getVisibility());
        assertEquals("13800000001", text(login, R.id.etPhoneByPwd));
    }

    @Test
    public void job12_weChatNotInstalledAndAuthResultReachesLogin() throws Exception {
        // The controller is kept so the screen can be stopped and restarted around the WeChat
        // answer.
        ActivityController<LoginGuideActivity> screen = Robolectric.buildActivity(LoginGuideActivity.class).setup();
        LoginGuideActivity login = screen.get();
        awaitCaptcha(login, null);
        click(login, R.id.ivWeChatLogin);
        // No WeChat client is installed on the Robolectric device, so a tap only shows the install
        // toast.
        assertEquals("请先安装微信客户端", toast());

        // WeChat hands its answer to WXEntryActivity while the login screen is stopped; started
        // again, the login screen asks WeChat's server for the token. The queue is held so that
        // nothing leaves this machine.
        ApiClient.getRequestQueue().stop();
        SendAuth.Resp resp = new SendAuth.Resp();
        // An auth answer with errCode 0 and code wx-code-1 is written into the extras, as WeChat
        // sends it.
        resp.errCode = 0;
        resp.code = "wx-code-1";
        resp.state = "NIGOL";
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        int sdk = 0x27000D00;
        Intent fromWeChat = new Intent().putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_sdkVersion", sdk)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a(null, sdk, "com.tencent.mm"))
                .putExtra("_wxapi_command_type", 1);
        // The login screen is paused and stopped first, matching WeChat answering while it is in
        // the background.
        screen.pause().stop();
        // WXEntryActivity takes the answer intent and passes it on to the login screen.
        Robolectric.buildActivity(WXEntryActivity.class, fromWeChat).setup();
        // Restarting the login screen is what makes it send the token request.
        screen.restart();
        // The sticky event that carried the answer must be removed once the login screen has used
        // it.
        assertNull(EventBus.getDefault().getStickyEvent(EventMessage.class));
        final List<String> urls = new ArrayList<String>();
        // With the queue stopped the request is still waiting; cancelAll collects every URL and,
        // by returning true, cancels each one.
        ApiClient.getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
            public boolean apply(Request<?> request) {
                urls.add(request.getUrl());
                return true;
            }
        });
        // Exactly one request is sent: the token exchange with WeChat's API, carrying the code
        // from the answer.
        assertEquals(1, urls.size());
        assertTrue(urls.get(0).startsWith("https://api.weixin.qq.com/sns/oauth2/access_token?"));
        assertTrue(urls.get(0).contains("&code=wx-code-1&"));
    }

    @Test
    public void job13_weiboSignInGoesToBindScreen() throws Exception {
        LoginGuideActivity login = openLogin();
        weiboToBindScreen(login);
        assertEquals("授权成功", toast());
        // The login screen stays open, waiting for the bind screen's result.
        assertFalse(login.isFinishing());
    }

    @Test
    public void job14_qqSignInGoesToBindScreenAndSecondTapLogsOut() throws Exception {
        LoginGuideActivity login = openLogin();
        // Logging out first makes the QQ tap start a sign-in instead of finding an old session.
        Tencent.createInstance("YOUR_QQ_APP_ID", login).logout(login); // a fresh app: no QQ session
        click(login, R.id.ivQQLogin);
        Intent bind = awaitStarted(login);
        assertEquals(LoginBindMobileFuckingActivity.class.getName(), bind.getComponent().getClassName());
        assertNotNull(bind.getStringExtra("bind_info"));
        // A second tap with a session in place logs out of QQ: no screen starts and the session is
        // no longer valid.
        click(login, R.id.ivQQLogin);
        settle(300);
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(Tencent.createInstance("YOUR_QQ_APP_ID", login).isSessionValid());
    }

    @Test
    public void job15_bindPhoneAfterThirdPartySignInLogsIn() throws Exception {
        LoginGuideActivity login = openLogin();
        LoginBindMobileFuckingActivity bind = weiboToBindScreen(login);
        // The bind screen loads its own captcha, needed before a code can be sent.
        awaitCaptcha(bind, null);
        type(bind, R.id.etPhone, NEW_PHONE);
        type(bind, R.id.etCaptchaImg, server.lastCaptchaCode());
        click(bind, R.id.btnResend);
        awaitToast("已发送");
        // After the code is sent the resend button stays disabled during its countdown.
        assertFalse(bind.findViewById(R.id.btnResend).isEnabled());
        type(bind, R.id.etCode, server.lastSmsCode(NEW_PHONE));
        click(bind, R.id.btnLogin);
        awaitFinishedOk(bind);
        Intent result = shadowOf(bind).getResultIntent();
        // The bind screen hands the login data back under "json".
        assertNotNull(result.getStringExtra("json"));

        // Passing that result to the login screen completes the login with the newly bound phone.
        shadowOf(login).receiveResult(bind.getIntent(), Activity.RESULT_OK, result);
        awaitFinishedOk(login);
        assertEquals(NEW_PHONE, BaseApplication.getInstance().getShopInfo(false).phone);

        // 13: the bound Weibo user is recognised, so the next Weibo sign-in logs the account in
        LoginGuideActivity again = openLogin();
        click(again, R.id.ivWeiboLogin);
        awaitFinishedOk(again);
    }

    @Test
    public void job16_checkPhoneRoutesToRegisterOrBindAccount() throws Exception {
        LoginGuideActivity login = openLogin();
        // The bind_info is taken from the bind screen so the dispatch screen gets the same sign-in
        // data.
        String bindInfo = weiboToBindScreen(login).getIntent().getStringExtra("bind_info");
        LoginBindDispatchActivity dispatch = Robolectric.buildActivity(LoginBindDispatchActivity.class,
                new Intent().putExtra("bind_info", bindInfo)).setup().get();
        type(dispatch, R.id.etInputText, NEW_PHONE);
        click(dispatch, R.id.btnInput);
        // An unknown phone goes to registration, carrying the bind_info and the typed phone.
        RegisterPhoneActivity register = Robolectric.buildActivity(RegisterPhoneActivity.class, awaitStarted(dispatch)).setup().get();
        assertEquals(bindInfo, register.getIntent().getStringExtra("bind_info"));
        assertEquals(NEW_PHONE, text(register, R.id.etPhone));

        // A known phone goes to binding an existing account with its password instead.
        type(dispatch, R.id.etInputText, PHONE);
        click(dispatch, R.id.btnInput);
        Intent toAccount = awaitStarted(dispatch);
        LoginBindAccountActivity account = Robolectric.buildActivity(LoginBindAccountActivity.class, toAccount).setup().get();
        assertEquals(bindInfo, toAccount.getStringExtra("bind_info"));
        assertEquals(PHONE, text(account, R.id.etPhone));
        type(account, R.id.etPwd, PASSWORD);
        click(account, R.id.btnLogin);
        awaitFinishedOk(account);
        assertEquals("小贝", BaseApplication.getInstance().getShopInfo(false).logo);
        // The account screen's result is passed back so the dispatch screen can finish with
        // RESULT_OK too.
        shadowOf(dispatch).receiveResult(toAccount, Activity.RESULT_OK, shadowOf(account).getResultIntent());
        awaitFinishedOk(dispatch);
    }

    @Test
    public void job17_registerWithPhone() throws Exception {
        LoginGuideActivity login = openLogin();
        click(login, R.id.tvRegister);
        RegisterPhoneActivity register = next(login);
        type(register, R.id.etPhone, NEW_PHONE);
        click(register, R.id.btnResend);
        awaitToast("验证码已发送");
        type(register, R.id.etCode, server.lastSmsCode(NEW_PHONE));
        // Registration needs the phone, the SMS code and a password; the shop info then holds the
        // new phone.
        type(register, R.id.etPwd, "abcdef");
        click(register, R.id.btnRegister);
        awaitFinishedOk(register);
        assertEquals(NEW_PHONE, BaseApplication.getInstance().getShopInfo(false).phone);
    }

    @Test
    public void job18_forgotPasswordReturnsPhoneToLoginForm() throws Exception {
        LoginGuideActivity login = openLogin();
        click(login, R.id.tvPwdForgotByPwd);
        Intent toForgot = shadowOf(login).getNextStartedActivity();
        ForgotPwdActivity forgot = Robolectric.buildActivity(ForgotPwdActivity.class, toForgot).setup().get();
        type(forgot, R.id.etPhone, PHONE);
        click(forgot, R.id.btnResend);
        awaitToast("验证码已发送");
        type(forgot, R.id.etCode, server.lastSmsCode(PHONE));
        type(forgot, R.id.etPwd, "654321");
        click(forgot, R.id.btnSave);
        awaitFinishedOk(forgot);
        // The reset screen's result puts the phone back in the password form.
        shadowOf(login).receiveResult(toForgot, Activity.RESULT_OK, shadowOf(forgot).getResultIntent());
        assertEquals(PHONE, text(login, R.id.etPhoneByPwd));
        type(login, R.id.etPwdByPwd, "654321");
        // Logging in with the new password proves the reset reached the server.
        click(login, R.id.btnLoginByPwd);
        awaitFinishedOk(login);
    }

    @Test
    public void job19_closeLeavesWithoutLogin() throws Exception {
        LoginGuideActivity login = openLogin();
        click(login, R.id.tvClose);
        assertTrue(login.isFinishing());
        // Closing gives RESULT_CANCELED, so the caller knows no login happened.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
    }

    @Test
    public void inputChecksShowTheirMessages() throws Exception {
        LoginGuideActivity login = openLogin();
        type(login, R.id.etPwdByPwd, PASSWORD);
        click(login, R.id.btnLoginByPwd);
        // Each check shows its toast before any request: an empty phone and a short one both count
        // as a bad format.
        assertEquals("手机号格式不正确", toast());
        type(login, R.id.etPhoneByPwd, "1380000");
        click(login, R.id.btnLoginByPwd);
        assertEquals("手机号格式不正确", toast());
        type(login, R.id.etPhoneByPwd, PHONE);
        type(login, R.id.etPwdByPwd, "");
        click(login, R.id.btnLoginByPwd);
        assertEquals("请输入密码", toast());

        click(login, R.id.tvLoginHeaderBySMSCode);
        type(login, R.id.etPhoneBySMSCode, "");
        click(login, R.id.btnResendBySMSCode);
        assertEquals("请输入手机号", toast());
        type(login, R.id.etPhoneBySMSCode, PHONE);
        click(login, R.id.btnResendBySMSCode);
        assertEquals("请输入图形验证码", toast());
        // A number that does not begin with 1 fails the format check.
        type(login, R.id.etPhoneBySMSCode, "2380000000");
        click(login, R.id.btnLoginBySMSCode);
        assertEquals("手机号格式不正确", toast());
        type(login, R.id.etPhoneBySMSCode, PHONE);
        click(login, R.id.btnLoginBySMSCode);
        assertEquals("请输入验证码", toast());
        assertFalse(login.isFinishing());
        // No check above let a request through, so the server never sent an SMS code to this
        // phone.
        assertNull(server.lastSmsCode(PHONE));

        // The bind screen runs the same checks with its own fields.
        LoginBindMobileFuckingActivity bind = weiboToBindScreen(login);
        click(bind, R.id.btnResend);
        assertEquals("请输入手机号", toast());
        type(bind, R.id.etPhone, PHONE);
        click(bind, R.id.btnResend);
        assertEquals("请输入图形验证码", toast());
        type(bind, R.id.etPhone, "138");
        click(bind, R.id.btnLogin);
        assertEquals("手机号格式不正确", toast());
        type(bind, R.id.etPhone, PHONE);
        click(bind, R.id.btnLogin);
        assertEquals("请输入验证码", toast());
        assertFalse(bind.isFinishing());

        // The dispatch screen, built without extras, rejects a bad phone and starts no screen.
        LoginBindDispatchActivity dispatch = Robolectric.buildActivity(LoginBindDispatchActivity.class).setup().get();
        type(dispatch, R.id.etInputText, "12345");
        click(dispatch, R.id.btnInput);
        assertEquals("手机号格式不正确", toast());
        assertNull(shadowOf(dispatch).getNextStartedActivity());
    }
}
