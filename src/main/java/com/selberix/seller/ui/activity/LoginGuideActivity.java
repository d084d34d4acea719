/*
 * Runs the login screen, which offers password login, SMS-code login guarded by an image captcha,
 * and QQ, Weibo and WeChat third-party login. Taps reach onClick, which checks the fields and
 * posts requests through ApiClient with this activity as the callback; onResponse and
 * onErrorResponse then choose a branch by request code. Every successful path ends in onLoginSucc,
 * which stores the session and shop data, posts a sticky event to the user fragments and finishes
 * with RESULT_OK. Third-party tokens all go through requestThirdAuth, and an unbound account
 * detours through a bind-mobile screen whose result comes back in onActivityResult. The SMS resend
 * button is driven by a countdown shared through handler and leftSecond.
 */
package com.selberix.seller.ui.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selberix.seller.Config;
import com.selberix.seller.ApiEndpoint;
import com.selberix.seller.BaseApplication;
import com.selberix.seller.R;
import com.selberix.seller.model.EventMessage;
import com.selberix.seller.model.ShopInfo;
import com.selberix.seller.ui.BaseFragmentActivity;
import com.selberix.seller.ui.fragment.MineFragment;
import com.selberix.seller.ui.fragment.StoreFragment;
import com.selberix.seller.util.ApiClient;
import com.selberix.seller.util.DialogUtils;
import com.selberix.seller.util.ImageLoaderConfig;
import com.selberix.seller.util.ResponseCallback;
import com.selberix.seller.util.SessionManager;
import com.selberix.seller.util.StringUtils;
import com.selberix.seller.weibo.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import de.greenrobot.event.EventBus;

import org.json.JSONException;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录方式引导页
 */
public class LoginGuideActivity extends BaseFragmentActivity implements ResponseCallback {
    /**
     * Request codes for activities started for a result and for the WeChat token call.
     * REQUEST_CODE_LOGIN_WECHAT is tested in the same onResponse if-chain as the ApiEndpoint
     * request codes, so it must differ from all of them, or an earlier branch would take its
     * response.
     */
    private final int REQUEST_CODE_FORGOT_PWD = 1446;
    private final int REQUEST_CODE_BIND_DISPATCH = 1142;
    private final int REQUEST_CODE_LOGIN_BIND_MOBILE = 1143;
    private final int REQUEST_CODE_LOGIN_WECHAT = 208171712;

    LinearLayout layoutByPwd;
    TextView tvLoginHeaderByPwd;
    EditText etPhoneByPwd;
    EditText etPwdByPwd;

    LinearLayout layoutBySMSCode;
    TextView tvLoginHeaderBySMSCode;
    EditText etPhoneBySMSCode;
    Button btnResendBySMSCode;
    EditText etCodeBySMSCode;
    EditText etCaptchaImg;

    /**
     * ver_str from the latest captcha response. requestSMSCode sends it with the typed captcha, so
     * it stays null until the first captcha request succeeds.
     */
    private String tempVerStr;
    /**
     * Seconds left before the resend button is enabled again. updateTimes counts it down and
     * enableBtnRequestCode resets it to 60.
     */
    private int leftSecond = 60;

    /**
     * Created lazily by initCountDownHandler; only message 0 is used, and it carries the countdown
     * ticks.
     */
    private Handler handler;
    private IWXAPI wxapi;
    /**
     * Kept as fields because onActivityResult must pass results to the same SsoHandler and Tencent
     * listener that started the login.
     */
    private SsoHandler mSsoHandler;
    private AuthInfo mAuthInfo;

    Oauth2AccessToken mAccessToken;
    Tencent tencent;
    IUiListener tencentLoginListener;

    /**
     * Ends or aborts a countdown: it restores the resend label and drops any pending message 0, so
     * a queued tick cannot overwrite the label afterwards.
     */
    private void enableBtnRequestCode() {
        leftSecond = 60;
        btnResendBySMSCode.setEnabled(true);
        btnResendBySMSCode.setText(getString(R.string.resend));
        removeHandler();
    }

    /**
     * Clicks from the guide icons, both login forms and the captcha image all go to onClick, which
     * switches on the view id.
     */
    private void initListener() {
        setOnClickListener(new int[] {R.id.ivWeChatLogin, R.id.ivWeiboLogin, R.id.ivQQLogin, R.id.tvRegister, R.id.tvClose});

        setOnClickListener(new int[] {R.id.btnLoginByPwd, R.id.tvPwdForgotByPwd});
        tvLoginHeaderByPwd.setOnClickListener(this);

        setOnClickListener(new int[] {R.id.btnLoginBySMSCode, R.id.ivCaptchaImg});
        btnResendBySMSCode.setOnClickListener(this);
        tvLoginHeaderBySMSCode.setOnClickListener(this);
    }

    /**
     * Common end of every login path. data must hold the user fields and config; the session is
     * saved first, then the shop info and config are stored on BaseApplication before it is
     * refreshed.
     */
    private void onLoginSucc(JSONObject data) {
        int uid = data.getIntValue("uid");
        String username = data.getString("username");
        String usersession = data.getString("usersession");
        String nickname = data.getString("nickname");
        String avatar = data.getString("avatar");
        String signature = data.getString("signature");
        String phone = data.getString("phone");

        SessionManager.getInstance().saveSession(usersession);
        ShopInfo shopInfo = new ShopInfo();
        shopInfo.status = uid;
        shopInfo.name = username;
        shopInfo.address = avatar;
        shopInfo.logo = nickname;
        shopInfo.phone = phone;
        shopInfo.remark = signature;

        BaseApplication.getInstance().setShopInfo(shopInfo);
        BaseApplication.getInstance().setConfig(data.getString("config"));
        toast(getResources().getString(R.string.login_succ));
        BaseApplication.getInstance().refresh();

        // notify the fragments that show user data
        EventMessage eventMessage = new EventMessage(0);
        // Posted sticky so MineFragment and StoreFragment still receive it if they register with
        // EventBus after this activity has finished.
        eventMessage.what = 11755;
        eventMessage.sourceClass = this.getClass();
        eventMessage.targetClasses = new Class[] {MineFragment.class, StoreFragment.class};
        EventBus.getDefault().postSticky(eventMessage);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * With no valid Tencent session the tap starts a login; with a valid one it only logs out, so
     * a second tap is needed to log in.
     */
    private void onQQLoginClick() {
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
        if (!tencent.isSessionValid()) {
            // Stored in a field because onActivityResult hands it to Tencent.onActivityResultData
            // and Tencent.handleResultData.
            tencentLoginListener = new IUiListener() {
                @Override
                public void onComplete(Object o) {
                    // openid and access_token from the QQ response become the third-party auth
                    // parameters, with auth_type qq.
                    org.json.JSONObject response = (org.json.JSONObject) o;
                    Map map = new HashMap();
                    try {
                        map.put("auth_type", "qq");
                        map.put("openid", response.getString("openid"));
                        map.put("access_token", response.getString("access_token"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    requestThirdAuth(map);
                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onError(UiError uiError) {
                    toast(uiError.errorMessage);
                }
            };
            tencent.login(this, "all", tencentLoginListener);
        } else {
            tencent.logout(this);
        }
    }

    /**
     * Only sends the authorization request. The answer comes back later as an EventMessage handled
     * in onEvent, not through onActivityResult.
     */
    private void onWeChatLoginClick() {
        wxapi = BaseApplication.getInstance().getWxApi();
        if (!wxapi.isWXAppInstalled()) {
            toast("请先安装微信客户端");
        } else {
            wxapi.registerApp("YOUR_WECHAT_APP_ID");
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "NIGOL";
            wxapi.sendReq(req);
        }
    }

    /**
     * Starts Weibo SSO login. The SDK's result reaches mLoginListener through authorizeCallBack in
     * onActivityResult.
     */
    private void onWeiboLoginClick() {
        mAuthInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", Config.WEIBO_REDIRECT_URL,
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        mSsoHandler = new SsoHandler(LoginGuideActivity.this, mAuthInfo);
        WeiboAuthListener mLoginListener = new WeiboAuthListener() {
            @Override
            public void onComplete(Bundle values) {
                // 从 Bundle 中解析 Token
                mAccessToken = Oauth2AccessToken.parseAccessToken(values);
                mAccessToken.getPhoneNum();
                // A valid token is saved through AccessTokenKeeper, and the Weibo uid is sent as
                // openid. An invalid one only shows a toast, with the returned code appended when
                // one is present.
                if (mAccessToken.isSessionValid()) {
                    toast(getString(R.string.auth_success));
                    AccessTokenKeeper.writeAccessToken(LoginGuideActivity.this, mAccessToken);
                    Map map = new HashMap();
                    map.put("auth_type", "weibo");
                    map.put("openid", mAccessToken.getUid());
                    map.put("access_token", mAccessToken.getToken());
                    requestThirdAuth(map);
                } else {
                    String code = values.getString("code");
                    String message = getString(R.string.weibosdk_toast_auth_failed);
                    if (!TextUtils.isEmpty(code)) {
                        message = message + "\nObtained the code: " + code;
                    }
                    toast(message);
                }
            }

            @Override
            public void onCancel() {
                Toast.makeText(LoginGuideActivity.this,
                        R.string.weibosdk_toast_auth_canceled, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onWeiboException(WeiboException e) {
                toast("Auth exception : " + e.getMessage());
            }
        };
        mSsoHandler.authorize(mLoginListener);
    }

    /**
     * The null check is needed because handler exists only after the SMS layout has been shown
     * once.
     */
    private void removeHandler() {
        if (handler != null) {
            handler.removeMessages(0);
        }
    }

    /**
     * Handled in the Comm_Captcha branch of onResponse. It runs at onCreate and on every tap of
     * the captcha image, and each success replaces tempVerStr.
     */
    private void requestCaptcha() {
        ApiClient.post(ApiEndpoint.Comm_Captcha.getUrl(), null, ApiEndpoint.Comm_Captcha.requestCode, this);
    }

    /**
     * The progress dialog shown after posting is closed by the User_Login branch of onResponse or
     * onErrorResponse, or by onDestroy.
     */
    private void requestLoginByPWD(String phone, String pwd) {
        Map map = new HashMap();
        map.put("phone", phone);
        map.put("password", pwd);

        ApiClient.post(ApiEndpoint.User_Login.getUrl(), map, ApiEndpoint.User_Login.requestCode, this);
        DialogUtils.showProgress(context, getString(R.string.loging));
    }

    private void requestLoginBySMSCode(String phone, String code) {
        String reg_from = "";
        try {
            ApplicationInfo appInfo = getPackageManager()
                    .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // If the metaData bundle itself is null, the resulting NullPointerException is caught
            // too, and reg_from stays an empty string.
            reg_from = appInfo.metaData.getString("InstallChannel");
        } catch (Exception e) {
            // no channel meta-data: send an empty channel
        }

        Map map = new HashMap();
        map.put("phone", phone);
        map.put("code", code);
        map.put("reg_from", reg_from);

        ApiClient.post(ApiEndpoint.User_Login_Quick.getUrl(), map, ApiEndpoint.User_Login_Quick.requestCode, this);
        DialogUtils.showProgress(context, getString(R.string.loging));
    }

    /**
     * The phone is only checked for being non-empty here, not with isPhoneNumber, then the captcha
     * text is checked. If both are empty, only the phone toast shows.
     */
    private void requestSMSCode() {
        String phone = etPhoneBySMSCode.getText().toString();
        if (StringUtils.isEmpty(phone)) {
            toast(getString(R.string.phone_hint));
            etPhoneBySMSCode.requestFocus();
        } else {
            String captchaCode = etCaptchaImg.getText().toString();
            if (StringUtils.isEmpty(captchaCode)) {
                toast(getString(R.string.captcha_img_hint));
                etCaptchaImg.requestFocus();
            } else {
                Map pMap = new HashMap();
                pMap.put("phone", phone);
                pMap.put("action", "quick_login");
                pMap.put("captcha_ver_str", tempVerStr);
                pMap.put("captcha_code", captchaCode);

                ApiClient.post(ApiEndpoint.Comm_SMSCode_Request.getUrl(), pMap,
                        ApiEndpoint.Comm_SMSCode_Request.requestCode, this);

                // The button stays disabled until the response arrives. Success starts the
                // countdown; an error field or a network failure calls enableBtnRequestCode.
                btnResendBySMSCode.setEnabled(false);
                etCodeBySMSCode.requestFocus();
            }
        }
    }

    /**
     * Shared by QQ, Weibo and WeChat. map carries auth_type, openid and access_token, and the
     * answer is handled in the User_Third_Auth branch of onResponse.
     */
    final void requestThirdAuth(Map map) {
        ApiClient.post(ApiEndpoint.User_Third_Auth.getUrl(), map, ApiEndpoint.User_Third_Auth.requestCode, this);
        DialogUtils.showProgress(context, getString(R.string.loging));
    }

    /**
     * Exchanges the WeChat authorization code for openid and access_token at WeChat's OAuth
     * endpoint. The answer arrives in onResponse under REQUEST_CODE_LOGIN_WECHAT. No progress
     * dialog is shown here; requestThirdAuth shows one afterwards.
     */
    private void requestWXAccessToken(String code) {
        StringBuilder url = new StringBuilder();
        url.append("https://api.weixin.qq.com/sns/oauth2/access_token")
                .append("?appid=").append("YOUR_WECHAT_APP_ID")
                .append("&secret=YOUR_WECHAT_APP_SECRET")
                .append("&code=").append(code)
                .append("&grant_type=authorization_code");
        ApiClient.getWithQuery(url.toString(), null, REQUEST_CODE_LOGIN_WECHAT, this);
    }

    /**
     * One countdown tick. The post-decrement shows the current value and then lowers it, so
     * starting from 60 the button reads 60, 59 … 1 over a minute. The tick that finds 0 re-enables
     * the button instead of posting another message.
     */
    final void updateTimes() {
        if (leftSecond <= 0) {
            enableBtnRequestCode();
        } else {
            String resendFormat = getString(R.string.second_cn_format, leftSecond--);
            btnResendBySMSCode.setText(resendFormat);
            handler.sendEmptyMessageDelayed(0, 1000);
        }
    }

    /**
     * Drops pending ticks so none touches the button after the activity is finishing.
     */
    @Override
    public void finish() {
        super.finish();
        removeHandler();
    }

    /**
     * Creates handler only once. Later calls keep the existing one, so a running countdown is
     * never split across two handlers.
     */
    void initCountDownHandler() {
        if (handler == null) {
            synchronized (CountDownHandler.class) {
                handler = new CountDownHandler(this);
            }
        }
    }

    void initView() {
        layoutByPwd = (LinearLayout) findView(R.id.layoutByPwd);
        tvLoginHeaderByPwd = (TextView) findView(R.id.tvLoginHeaderByPwd);
        etPhoneByPwd = (EditText) findView(R.id.etPhoneByPwd);
        etPwdByPwd = (EditText) findView(R.id.etPwdByPwd);

        layoutBySMSCode = (LinearLayout) findView(R.id.layoutBySMSCode);
        tvLoginHeaderBySMSCode = (TextView) findView(R.id.tvLoginHeaderBySMSCode);
        etPhoneBySMSCode = (EditText) findView(R.id.etPhoneBySMSCode);
        btnResendBySMSCode = (Button) findViewById(R.id.btnResendBySMSCode);
        etCodeBySMSCode = (EditText) findViewById(R.id.etCodeBySMSCode);
        etCaptchaImg = (EditText) findViewById(R.id.etCaptchaImg);
    }

    /**
     * The phone must pass isPhoneNumber and the password must be non-empty. The first failure
     * shows a toast, focuses that field and sends no request.
     */
    void loginByPWD() {
        String phone = etPhoneByPwd.getText().toString();
        if (!StringUtils.isPhoneNumber(phone)) {
            toast(getString(R.string.phone_error_hint));
            etPhoneByPwd.requestFocus();
            return;
        }

        String pwd = etPwdByPwd.getText().toString();
        if (StringUtils.isEmpty(pwd)) {
            toast(getString(R.string.pwd_hint));
            etPwdByPwd.requestFocus();
            return;
        }

        requestLoginByPWD(phone, pwd);
    }

    /**
     * Same checks as loginByPWD, applied to the SMS form's phone and code fields.
     */
    void loginBySMSCode() {
        String phone = etPhoneBySMSCode.getText().toString();
        if (!StringUtils.isPhoneNumber(phone)) {
            toast(getString(R.string.phone_error_hint));
            etPhoneBySMSCode.requestFocus();
            return;
        }

        String code = etCodeBySMSCode.getText().toString();
        if (StringUtils.isEmpty(code)) {
            toast(getString(R.string.code_hint));
            etCodeBySMSCode.requestFocus();
            return;
        }

        requestLoginBySMSCode(phone, code);
    }

    /**
     * Every result is first offered to the Tencent and Weibo SDKs, whatever its request code, so
     * their logins can complete. Only then are this activity's own codes checked.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Tencent.onActivityResultData(requestCode, resultCode, data, tencentLoginListener);
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }

        if (requestCode == REQUEST_CODE_FORGOT_PWD && resultCode == RESULT_OK) {
            // ForgotPwdActivity returns the phone in the "phone" extra, and it is prefilled into
            // the password form.
            etPhoneByPwd.setText(data.getStringExtra("phone"));
        } else if (requestCode == 10100) {
            // result of the Tencent login screen
            if (resultCode == 10101) {
                Tencent.handleResultData(data, tencentLoginListener);
            }
        } else if (requestCode == REQUEST_CODE_BIND_DISPATCH && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        } else if (requestCode == REQUEST_CODE_LOGIN_BIND_MOBILE && resultCode == RESULT_OK) {
            // The bind-mobile screen returns the login data as a JSON string in the "json" extra,
            // which goes through the same onLoginSucc as a direct login.
            onLoginSucc(JSON.parseObject(data.getStringExtra("json")));
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tvClose:
                finish();
                break;
            case R.id.tvRegister:
                startActivity(RegisterPhoneActivity.class);
                break;
            case R.id.tvLoginHeaderByPwd:
                onLayoutPWDClick();
                break;
            case R.id.tvLoginHeaderBySMSCode:
                onLayoutSMSCodeClick();
                break;
            case R.id.tvPwdForgotByPwd:
                // Started for a result so the phone entered there can come back into the password
                // form.
                Intent forgotPwdIntent = new Intent(context, ForgotPwdActivity.class);
                startActivityForResult(forgotPwdIntent, REQUEST_CODE_FORGOT_PWD);
                break;
            case R.id.btnLoginByPwd:
                loginByPWD();
                break;
            case R.id.btnResendBySMSCode:
                requestSMSCode();
                break;
            case R.id.btnLoginBySMSCode:
                loginBySMSCode();
                break;
            case R.id.ivQQLogin:
                onQQLoginClick();
                break;
            case R.id.ivWeiboLogin:
                onWeiboLoginClick();
                break;
            case R.id.ivWeChatLogin:
                onWeChatLoginClick();
                break;
            case R.id.ivCaptchaImg:
                requestCaptcha();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_guide);

        // On KitKat and later the status bar is made translucent, so a placeholder view sized to
        // the status bar height is shown to keep the content below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View vStatusBarHolder = findViewById(R.id.vStatusBarHolder);
            vStatusBarHolder.setVisibility(View.VISIBLE);
            vStatusBarHolder.getLayoutParams().height = getStatusBarHeight();
            translucentStatusBar();
        }

        initView();
        initListener();
        // The first captcha is loaded at start so tempVerStr is set before the user asks for an
        // SMS code.
        requestCaptcha();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any progress dialog still showing so it does not outlive the activity.
        DialogUtils.dismissProgress();
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        // Login and third-party failures only close the progress dialog, and an SMS request
        // failure re-enables resend. Captcha failures fall through every branch, and the old image
        // stays.
        if (ApiEndpoint.User_Login.requestCode == requestCode
                || ApiEndpoint.User_Login_Quick.requestCode == requestCode) {
            DialogUtils.dismissProgress();
        } else if (ApiEndpoint.User_Third_Auth.requestCode == requestCode
                || REQUEST_CODE_LOGIN_WECHAT == requestCode) {
            DialogUtils.dismissProgress();
        } else if (ApiEndpoint.Comm_SMSCode_Request.requestCode == requestCode) {
            enableBtnRequestCode();
        }
    }

    /**
     * The WeChat result arrives with what 11704 and a SendAuth.Resp in args[0]. Only errCode 0
     * goes on to the token exchange; any other code is dropped without a message.
     */
    public void onEvent(EventMessage eventMessage) {
        // WeChat authorization result
        if (eventMessage.what == 11704) {
            SendAuth.Resp resp = (SendAuth.Resp) eventMessage.args[0];
            if (resp.errCode == 0) {
                requestWXAccessToken(resp.code);
            }
            // The sticky event is removed so the next registerSticky in onStart does not deliver
            // the same result again.
            EventBus.getDefault().removeStickyEvent(eventMessage);
        }
    }

    /**
     * Shows the password form and marks its header with the accent color and the triangle. A phone
     * already typed in the SMS form is copied over with the cursor at its end.
     */
    void onLayoutPWDClick() {
        layoutByPwd.setVisibility(View.VISIBLE);
        layoutBySMSCode.setVisibility(View.GONE);

        tvLoginHeaderByPwd.setTextColor(getResources().getColor(R.color.c_f75d30));
        tvLoginHeaderBySMSCode.setTextColor(getResources().getColor(R.color.c_layoutinput_text_color));

        tvLoginHeaderByPwd.setCompoundDrawablesWithIntrinsicBounds(
                null, null, null, getResources().getDrawable(R.mipmap.ic_logo_guide_triangle));
        tvLoginHeaderBySMSCode.setCompoundDrawablesWithIntrinsicBounds(
                null, null, null, null);

        //填充电话号码
        String phone = etPhoneBySMSCode.getText().toString();
        if (!StringUtils.isEmpty(phone)) {
            etPhoneByPwd.setText(phone);
            etPhoneByPwd.setSelection(phone.length());
        }
    }

    /**
     * Mirror of onLayoutPWDClick for the SMS form. It also creates the countdown handler, which
     * the SMS code response needs.
     */
    void onLayoutSMSCodeClick() {
        layoutBySMSCode.setVisibility(View.VISIBLE);
        layoutByPwd.setVisibility(View.GONE);

        tvLoginHeaderByPwd.setTextColor(getResources().getColor(R.color.c_layoutinput_text_color));
        tvLoginHeaderBySMSCode.setTextColor(getResources().getColor(R.color.c_f75d30));

        tvLoginHeaderByPwd.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        tvLoginHeaderBySMSCode.setCompoundDrawablesWithIntrinsicBounds(
                null, null, null, getResources().getDrawable(R.mipmap.ic_logo_guide_triangle));

        initCountDownHandler();

        //填充电话号码
        String phone = etPhoneByPwd.getText().toString();
        if (!StringUtils.isEmpty(phone)) {
            etPhoneBySMSCode.setText(phone);
            etPhoneBySMSCode.setSelection(phone.length());
        }
    }

    @Override
    public void onResponse(String response, int requestCode) {
        // fastjson's getIntValue returns 0 when "error" is missing, so a response without that
        // field is also treated as a success.
        if (ApiEndpoint.User_Login.requestCode == requestCode) {
            JSONObject json = JSON.parseObject(response);
            if (json.getIntValue("error") == 0) {
                onLoginSucc(json.getJSONObject("data"));
            } else {
                toast(json.getString("msg"));
            }
            DialogUtils.dismissProgress();
        } else if (ApiEndpoint.User_Login_Quick.requestCode == requestCode) {
            JSONObject json = JSON.parseObject(response);
            if (json.getIntValue("error") == 0) {
                onLoginSucc(json.getJSONObject("data"));
            } else {
                toast(json.getString("msg"));
            }
            DialogUtils.dismissProgress();
        } else if (REQUEST_CODE_LOGIN_WECHAT == requestCode) {
            // WeChat's token response has no error/data wrapper, so openid and access_token are
            // read from the top level and forwarded with auth_type weixin. The progress dialog is
            // opened by requestThirdAuth rather than here.
            JSONObject json = JSON.parseObject(response);
            Map map = new HashMap();
            map.put("auth_type", "weixin");
            map.put("openid", json.getString("openid"));
            map.put("access_token", json.getString("access_token"));
            requestThirdAuth(map);
        } else if (ApiEndpoint.User_Third_Auth.requestCode == requestCode) {
            JSONObject json = JSON.parseObject(response);
            if (json.getIntValue("error") == 0) {
                JSONObject data = json.getJSONObject("data");
                String result = data.getString("result");
                // "login_success" logs in at once. Any other result opens the bind-mobile screen
                // with bind_info, and the login finishes later through
                // REQUEST_CODE_LOGIN_BIND_MOBILE in onActivityResult.
                if ("login_success".equals(result)) {
                    onLoginSucc(data);
                } else {
                    Intent bindMobileIntent = new Intent(context, LoginBindMobileFuckingActivity.class);
                    bindMobileIntent.putExtra("bind_info", data.getString("bind_info"));
                    startActivityForResult(bindMobileIntent, REQUEST_CODE_LOGIN_BIND_MOBILE);
                }
            } else {
                toast(json.getString("msg"));
            }
            DialogUtils.dismissProgress();
        } else if (ApiEndpoint.Comm_SMSCode_Request.requestCode == requestCode) {
            JSONObject json = JSON.parseObject(response);
            int errorCode = json.getIntValue("error");
            // msg is shown either way. Success starts the countdown with message 0, which relies
            // on handler having been created by onLayoutSMSCodeClick.
            toast(json.getString("msg"));
            if (errorCode == 0) {
                handler.sendEmptyMessage(0);
            } else {
                enableBtnRequestCode();
            }
        } else if (ApiEndpoint.Comm_Captcha.requestCode == requestCode) {
            JSONObject json = JSON.parseObject(response);
            if (json.getIntValue("error") == 0) {
                JSONObject data = json.getJSONObject("data");
                String imgUrl = data.getString("img_url");
                // Stored with the new image. A later SMS request must pair the typed text with
                // this value, so each refresh replaces the previous one.
                tempVerStr = data.getString("ver_str");
                ImageView captchaImgView = (ImageView) findView(R.id.ivCaptchaImg);
                ImageLoaderConfig.getImageLoader().displayImage(imgUrl, captchaImgView);
            } else {
                toast(json.getString("msg"));
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Sticky registration delivers a WeChat result posted while this activity was stopped,
        // once it returns to the front. The unregister in onStop pairs with this call.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

}
