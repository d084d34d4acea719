/*
 * Hosts the college web page in a WebView with pull-to-refresh and bridges it to native screens.
 * The page loads with the session token in its URL. After every page finishes, BaseWebViewClient
 * injects the script from getJSFunction, whose app_* functions call the BaseJsInterface exposed as
 * "native" and report the title and header menus for the fragment to render. A login, from the
 * page or an EventBus message, reloads with the new token, and an account switch clears cache and
 * cookies first. The error flag set by the WebViewClient decides whether the chrome client marks
 * loading complete.
 */
package com.selberix.seller.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.selberix.seller.BaseApplication;
import com.selberix.seller.R;
import com.selberix.seller.ApiEndpoint;
import com.selberix.seller.model.EventMessage;
import com.selberix.seller.ui.BaseFragment;
import com.selberix.seller.ui.SimpleWebViewActivity;
import com.selberix.seller.ui.TabHostActivity;
import com.selberix.seller.ui.activity.CommodityAddProxyActivity;
import com.selberix.seller.ui.activity.LoginGuideActivity;
import com.selberix.seller.ui.dialog.NotLoginDialog;
import com.selberix.seller.util.AppEnvironment;
import com.selberix.seller.util.ImageLoaderConfig;
import com.selberix.seller.util.RetryAction;
import com.selberix.seller.util.StringUtils;

import de.greenrobot.event.EventBus;

/**
 * 学院页面的WebView Fragment
 * <p/>
 * 页面中的链接使用SimpleWebViewActivity打开
 */
public class BBSFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Links the login screen started by toLogin to the reload in onActivityResult.
     */
    private final int REQUEST_CODE_WEBVIEW_LOGIN = 1129;

    protected WebView webView;
    protected SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set from the referer the page passes to app_login.
     */
    String login_referer;

    public BBSFragment() {
        super(R.layout.activity_simple_webview);
    }

    /**
     * Runs once, from onFragmentInit. Settings, clients and the JS interface are all in place
     * before the first loadUrl, so the first page already gets the injected functions.
     */
    private void initView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getHeaderView().showStatusBarHolder();
        }
        webView = (WebView) findViewById(R.id.webview);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);

        // JavaScript must be on for the injected app_* functions and the native bridge calls to
        // run.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // 在原user-agent后拼接自定义部分
        final String originUserAgent = webView.getSettings().getUserAgentString();
        // The suffix is the user_agent format string filled with the app's version name.
        webView.getSettings().setUserAgentString(originUserAgent + getString(R.string.user_agent, AppEnvironment.getInstance(context).getVersionName()));


        webView.setWebChromeClient(new BaseWebChromeClient(this));
        webView.setWebViewClient(new BaseWebViewClient(this));


        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_green_light, android.R.color.holo_blue_bright);
        // 触发刷新距离
        swipeRefreshLayout.setDistanceToTriggerSync(400);

        // 设置js跟网页交互
        webView.addJavascriptInterface(new BaseJsInterface(this), "native");

        // The token goes in the usersession query parameter. The same URL is rebuilt in
        // onActivityResult and on event 11755 to pick up a new token.
        webView.loadUrl(ApiEndpoint.BASE_URL + "/college?fromapp=android&usersession=" + BaseApplication.getInstance().getToken());
    }

    /**
     * 页面加载完成后注入的Js函数,子类可扩展
     */
    protected String getJSFunction() {
        // Everything becomes one javascript: URL run by loadUrl: four global app_* functions that
        // forward to the bridge, then calls reporting document.title and both header menus. When
        // the page defines no app_header_left or app_header_right, an empty string is sent, which
        // onGetHeaderMenu ignores.
        StringBuffer sb = new StringBuffer("javascript:");

        sb.append("function app_login(referer){native.toLogin(referer);}");
        sb.append("function app_go_my(){native.toMineFragment();}");
        sb.append("function app_go_home(){native.toDiscoverFragment();}");
        sb.append("function app_item_detail(id){native.toCommodityAddProxy(id);}");

        sb.append("native.getDocumentTitle(document.title);");
        sb.append("native.getHeaderMenu(typeof(app_header_left) === 'undefined' ? '' : app_header_left);");
        sb.append("native.getHeaderMenu(typeof(app_header_right) === 'undefined' ? '' : app_header_right);");
        return sb.toString();
    }

    /**
     * 登录成功返回后重新加载页面
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful login reloads; a cancelled login leaves the current page as it is.
        if (REQUEST_CODE_WEBVIEW_LOGIN == requestCode && Activity.RESULT_OK == resultCode) {
            webView.loadUrl(ApiEndpoint.BASE_URL + "/college?fromapp=android&usersession=" + BaseApplication.getInstance().getToken());
        }
    }

    /**
     * EventBus delivers here only between onStart and onStop. registerSticky also hands over the
     * last EventMessage posted with postSticky as soon as onStart runs.
     */
    public void onEvent(EventMessage event) {
        int what = event.what;
        if (11755 == what) {// 登录回来,刷新webview
            webView.loadUrl(ApiEndpoint.BASE_URL + "/college?fromapp=android&usersession=" + BaseApplication.getInstance().getToken());
        } else if (11702 == what) {// 切换账户,无session
            // 清空整个Webview所有缓存的内容
            webView.clearCache(true);

            // 清空所有 Cookie
            CookieManager cookieManager = CookieManager.getInstance();
            // API 21 and up removes cookies asynchronously and flushes them to storage. Older
            // versions need CookieSyncManager around the removals and a final sync to persist
            // them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.removeAllCookies(null);
                cookieManager.flush();
            } else {
                CookieSyncManager syncManager = CookieSyncManager.createInstance(this.context);
                syncManager.startSync();
                cookieManager.removeAllCookie();
                cookieManager.removeSessionCookie();
                syncManager.stopSync();
                syncManager.sync();
            }

            // 刷新页面,不带session
            webView.loadUrl(ApiEndpoint.BASE_URL + "/college?fromapp=android&usersession=");
        }
    }

    @Override
    protected void onFragmentInit(Bundle savedInstanceState) {
        initView();
    }

    protected void onGetDocumentTitle(String title) {
        getHeaderView().setCenterText(title);
    }

    /**
     * Expects JSON with position, type, value and to. For example,
     * {"position":"right","type":"text","value":"Share","to":"share()"} shows rightView with the
     * text Share, and tapping it runs javascript:share();. Any position other than left or right,
     * or any type other than text or image, leaves view null and throws.
     */
    protected void onGetHeaderMenu(String menu_info) {
        if (StringUtils.isEmpty(menu_info)) {
            return;
        }
        JSONObject jsonObject = JSONObject.parseObject(menu_info);
        String position = jsonObject.getString("position");
        String type = jsonObject.getString("type");
        String value = jsonObject.getString("value");
        String to = jsonObject.getString("to");

        View view = null;
        if ("left".equals(position)) {
            if ("text".equals(type)) {
                view = findViewById(R.id.leftView);
                ((TextView) view).setText(value);
            } else if ("image".equals(type)) {
                view = findViewById(R.id.ivHeaderLeft);
                ImageLoaderConfig.getImageLoader().displayImage(value, (ImageView) view);
            }
        } else if ("right".equals(position)) {
            if ("text".equals(type)) {
                view = findViewById(R.id.rightView);
                ((TextView) view).setText(value);
            } else if ("image".equals(type)) {
                view = findViewById(R.id.ivHeaderRight);
                ImageLoaderConfig.getImageLoader().displayImage(value, (ImageView) view);
            }
        }
        if (null == view) {
            throw new RuntimeException("view is null");
        } else {
            view.setVisibility(View.VISIBLE);
            // The target is kept on the view's tag and read back on click, so a later menu for the
            // same spot replaces both the label and the target.
            view.setTag(to);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String to = (String) v.getTag();
                    // 根据"to"内容进行跳转
                    if (to.startsWith("http")) {
                        Intent intent = new Intent(BBSFragment.this.context, SimpleWebViewActivity.class);
                        intent.putExtra("URL", to);
                        startActivity(intent);
                    } else {
                        webView.loadUrl("javascript:" + to + ";");
                    }
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        webView.reload();
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 供网页调用的Js接口
     */
    public class BaseJsInterface {

        final BBSFragment fragment;

        protected BaseJsInterface(BBSFragment fragment) {
            this.fragment = fragment;
        }

        /**
         * 网页传回标题
         */
        @JavascriptInterface
        public void getDocumentTitle(final String title) {
            // Bridge methods are called on a WebView background thread, so title and header
            // updates are posted to the UI thread.
            fragment.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fragment.onGetDocumentTitle(title);
                }
            });
        }

        /**
         * 网页传回头部菜单
         */
        @JavascriptInterface
        public void getHeaderMenu(final String menu_info) {
            fragment.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fragment.onGetHeaderMenu(menu_info);
                }
            });
        }

        /**
         * 跳动到发现
         */
        @JavascriptInterface
        public void toDiscoverFragment() {
            // CURRENT_TAB carries the id of the tab view to select. CLEAR_TOP returns to an
            // existing TabHostActivity by closing the screens above it.
            Intent intent = new Intent(fragment.context, TabHostActivity.class);
            intent.putExtra("CURRENT_TAB", R.id.ivDiscover);
            // 清除栈中其上的Activity
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            fragment.startActivity(intent);
        }

        /**
         * 跳转到我的
         */
        @JavascriptInterface
        public void toMineFragment() {
            Intent intent = new Intent(fragment.context, TabHostActivity.class);
            intent.putExtra("CURRENT_TAB", R.id.ivMine);
            // 清除栈中其上的Activity
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            fragment.startActivity(intent);
        }

        /**
         * 跳动到登录页面
         */
        @JavascriptInterface
        public void toLogin(String referer) {
            // The referer is stored even when a token exists, but the login screen opens only
            // without one. Its result comes back to onActivityResult.
            fragment.login_referer = referer;
            if (StringUtils.isEmpty(BaseApplication.getInstance().getToken())) {
                Intent intent = new Intent(fragment.context, LoginGuideActivity.class);
                fragment.startActivityForResult(intent, REQUEST_CODE_WEBVIEW_LOGIN);
            }
        }

        /**
         * 前往,添加代理
         *
         * @param itemId 添加的商品Id
         */
        @JavascriptInterface
        public void toCommodityAddProxy(int itemId) {
            // Without a token a not-logged-in prompt is shown instead. The item id is passed on as
            // a string extra.
            if (StringUtils.isEmpty(BaseApplication.getInstance().getToken())) {
                NotLoginDialog.show(fragment.context);
            } else {
                fragment.startActivity(new Intent(fragment.context, CommodityAddProxyActivity.class).putExtra("itemId", String.valueOf(itemId)));
            }
        }
    }


    /**
     * At 100 percent it marks the loading view complete unless onReceivedError flagged this load.
     * It always stops the refresh spinner, including after an error.
     */
    public class BaseWebChromeClient extends WebChromeClient {

        final BBSFragment fragment;

        protected BaseWebChromeClient(BBSFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (100 == newProgress) {
                if (!fragment.isOnReceivedError) {// 只有在没有加载失败的情况下,我们才调用这个
                    fragment.getLoadingView().onLoadComplete();
                }
                fragment.swipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * Shared by both clients: cleared in onPageStarted, set in onReceivedError and read at full
     * progress, so a failed load keeps the network error view.
     */
    protected boolean isOnReceivedError = false;

    public class BaseWebViewClient extends WebViewClient {

        final BBSFragment fragment;

        protected BaseWebViewClient(BBSFragment fragment) {
            this.fragment = fragment;
        }

        /**
         * Runs after every finished page, since each navigation starts a fresh script context and
         * the app_* functions would otherwise be gone.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // 页面加载完成后注入Js函数
            fragment.webView.loadUrl(fragment.getJSFunction());
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Every load, reload and retry starts by showing the loading view and clearing the
            // error flag.
            fragment.getLoadingView().onLoading();
            fragment.isOnReceivedError = false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            fragment.isOnReceivedError = true;
            fragment.getLoadingView().onNetworkError(new RetryAction() {
                @Override
                public void retry() {
                    fragment.webView.reload();
                }
            });
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 处理拨号链接
            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(url));

                // 确认有可处理拨号的应用
                if (intent.resolveActivity(fragment.getActivity().getPackageManager()) != null) {
                    fragment.startActivity(intent);
                }
            } else if (!Uri.parse(ApiEndpoint.BASE_URL).getHost().equals(Uri.parse(url).getHost())) {//站外链接用浏览器打开, 不带native接口
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                if (intent.resolveActivity(fragment.getActivity().getPackageManager()) != null) {
                    fragment.startActivity(intent);
                }
            } else {
                Intent intent = new Intent(fragment.context, SimpleWebViewActivity.class);
                intent.putExtra("URL", url);
                intent.putExtra("REFERER", view.getOriginalUrl());
                fragment.startActivity(intent);
            }
            return true;
        }
    }
}
