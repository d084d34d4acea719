/*
 * Hosts one WebView whose pages drive the app through a JavaScript bridge registered as "native",
 * with pull-to-refresh reloading the page. onCreate binds the views, configures the WebView, its
 * two clients and the refresh gesture, and then calls afterInit for subclasses. After every page
 * load the WebViewClient injects the script from getJSFunction. The functions in that script call
 * BaseJsInterface methods, which switch to the UI thread and forward to overridable hooks such as
 * onGetDocumentTitle, onGetHeaderMenu, shareWebPage and requestPayInfo. Login leaves through
 * startActivityForResult and returns in onActivityResult, which then loads login_referer.
 */
package com.selberix.seller.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.selberix.seller.ApiEndpoint;
import com.selberix.seller.BaseApplication;
import com.selberix.seller.R;
import com.selberix.seller.model.EventMessage;
import com.selberix.seller.model.StoreInfo;
import com.selberix.seller.ui.activity.CommodityDetail2Activity;
import com.selberix.seller.ui.activity.LoginGuideActivity;
import com.selberix.seller.ui.dialog.ShareDialog;
import com.selberix.seller.util.AppEnvironment;
import com.selberix.seller.util.ConfirmDialogCallback;
import com.selberix.seller.util.DialogUtils;
import com.selberix.seller.util.ImageLoaderConfig;
import com.selberix.seller.util.RetryAction;
import com.selberix.seller.util.StringUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.util.HashMap;
import java.util.Map;

import de.greenrobot.event.EventBus;

public abstract class BaseWebViewActivity extends BaseFragmentActivity implements OnRefreshListener {

    protected WebView webView;
    protected SwipeRefreshLayout swipeRefreshLayout;

    protected final int POSITION_LEFT = 0;
    protected final int POSITION_RIGHT = 1;

    /**
     * Shared page-load state. The WebViewClient clears it in onPageStarted and sets it in
     * onReceivedError. The chrome client reads it at 100% progress, so an error view is not
     * replaced by the loaded state.
     */
    protected boolean isOnReceivedError = false;

    /**
     * URL to load after a successful login. toLogin writes it from page script, and
     * onActivityResult reads it.
     */
    protected String login_referer;
    private final int REQUEST_CODE_WEBVIEW_LOGIN = 0x0469;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_webview);

        webView = (WebView)findView(R.id.webview);
        swipeRefreshLayout = (SwipeRefreshLayout)findView(R.id.swipeRefreshLayout);

        // Order matters here: both init steps use the views found above, and afterInit runs last
        // so subclasses see a fully configured WebView.
        initWebViewSetting();
        initSwipeRefreshLayoutConfig();
        afterInit();
    }

    protected void afterInit() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.destroy();
    }

    private String getUserAgent(){
        AppEnvironment appEnvironment = AppEnvironment.getInstance(context);
        StringBuffer userAgent = new StringBuffer();
        // The result is the WebView's current agent string followed directly by
        // R.string.user_agent formatted with the version name. No separator is added in this
        // method.
        String webViewUserAgent = getString(R.string.user_agent, appEnvironment.getVersionName());
        userAgent.append(webView.getSettings().getUserAgentString()).append(webViewUserAgent);
        return userAgent.toString();
    }

    protected void initSwipeRefreshLayoutConfig(){
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light, android.R.color.holo_blue_bright);
        swipeRefreshLayout.setDistanceToTriggerSync(200);
    }

    protected void initWebViewSetting(){
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // The client gets this activity so it can drive the loading view, the refresh layout and
        // the error flag.
        webView.setWebViewClient(new BaseWebViewClient(this));

        // This reads the existing agent before replacing it, so running this method again on the
        // same WebView would append the app suffix a second time.
        String userAgent = getUserAgent();
        webView.getSettings().setUserAgentString(userAgent);
        // The script from getJSFunction calls these methods through the global name "native".
        webView.addJavascriptInterface(new BaseJsInterface(this), "native");

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(false);
        }

        initWebChromeClient();
    }

    protected void initWebChromeClient() {
        webView.setWebChromeClient(new BaseWebChromeClient(this));
    }

    // Script injected after each page load: bridges page functions to the "native" interface
    // and reports the title, header menus and share support back to the activity.
    protected String getJSFunction(){
        return new StringBuffer("javascript:")

                .append("function app_go_back(){native.onHistoryBack();}")

                .append("function app_login(referer){native.toLogin(location.origin + location.pathname);}")

                .append("function app_go_my(flag){native.toMineFragment(flag);}")

                .append("function app_go_home(){native.toDiscoverFragment();}")

                .append("function app_item_detail(id){native.toCommodityDetail(id);}")

                .append("function app_pay(id){native.pay(id);}")

                .append("function app_share(title, desc, picUrl, linkUrl){native.share(title, desc, picUrl, linkUrl);}")

                .append("native.getDocumentTitle(document.title);")
                .append("native.getHeaderMenu(typeof(app_header_left) === 'undefined' ? '' : app_header_left, 0);")
                .append("native.getHeaderMenu(typeof(app_header_right) === 'undefined' ? '' : app_header_right, 1);")

                .append("native.checkShareFunc(typeof(app_share) === 'function');")



                .toString();
    }



    @Override
    public void onRefresh() {
        // BaseWebChromeClient stops the spinner once progress reaches 100.
        webView.reload();
    }


    /**
     * Moves back through WebView history and finishes the activity when there is nowhere to go.
     */
    protected void back(){
        if(webView.canGoBack()){

            WebBackForwardList backForwardList = webView.copyBackForwardList();

            String url = webView.getUrl();
            if(url.contains("target_self")){
                // skip every trailing history entry marked "target_self"
                int currIndex = backForwardList.getCurrentIndex(), count = 0;
                // For example, with history [A, B(target_self), C(target_self)] and the current
                // index at 2, the loop counts C and B and stops at A. That gives count 2 and steps
                // -2, so the view lands on A. If every entry is marked, the step is impossible and
                // the activity finishes.
                while (currIndex >= 0 && backForwardList.getItemAtIndex(currIndex).getUrl().contains("target_self")){
                    count++; currIndex--;
                }

                int steps = -count;
                if(webView.canGoBackOrForward(steps))
                    webView.goBackOrForward(steps);
                else
                    finish();
            }
            else {
                webView.goBack();
            }
        }
        else {
            finish();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The key is intercepted only while history exists; otherwise the default handling closes
        // the activity.
        if(keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            back(); return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Parses a JSON object with position "left" or "right", type "text" or "image", the display
     * value, and the click target "to". An empty string, which the script sends when the page
     * defines no menu variable, leaves the header unchanged.
     */
    protected void defaultOnGetHeaderMenu(String info){
        if(StringUtils.isEmpty(info)) return;

        JSONObject object = JSONObject.parseObject(info);

        String position = object.getString("position");
        String type = object.getString("type");
        String value = object.getString("value");
        String to = object.getString("to");
        View view = null;

        if("left".equals(position)){
            if("text".equals(type)){
                view = findViewById(R.id.leftView);
                TextView textView = (TextView)view;
                textView.setText(value);
            }
            else if("image".equals(type)){
                view = findViewById(R.id.ivHeaderLeft);
                ImageView imageView = (ImageView)view;
                ImageLoaderConfig.getImageLoader().displayImage(value, imageView);
            }
        }
        else if("right".equals(position)){
            if("text".equals(type)){
                view = findViewById(R.id.rightView);
                TextView textView = (TextView)view;
                textView.setText(value);
            }
            else if("image".equals(type)){
                view = findViewById(R.id.ivHeaderRight);
                ImageView imageView = (ImageView)view;
                ImageLoaderConfig.getImageLoader().displayImage(value, imageView);
            }
        }

        // Any position and type combination other than the four handled above leaves view null and
        // ends up here.
        if(view == null) throw new RuntimeException("view is null");

        view.setVisibility(View.VISIBLE);
        view.setTag(to);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String val = (String)view.getTag();

                if(val.startsWith("http")){
                    Intent intent = new Intent(context, SimpleWebViewActivity.class);
                    intent.putExtra("URL", val);
                    startActivity(intent);
                }
                else {
                    webView.loadUrl("javascript:" + val + ";");
                }
            }
        });
    }

    /**
     * The dialog is tagged with the concrete class name. The outcome of the share comes back later
     * through onEvent.
     */
    protected void shareWebPage(String title, String desc, String picUrl, String linkUrl){
        new ShareDialog()
                .shareWebPage(title, desc, picUrl, linkUrl)
                .setWxTransaction("WEIVBEW")
                .show(getSupportFragmentManager(), getClass().getName());
    }

    /**
     * Hook run on the UI thread by getDocumentTitle; it does nothing by default.
     */
    protected void onGetDocumentTitle(String title){

    }

    /**
     * Hook run on the UI thread by getHeaderMenu; position is 0 for left and 1 for right. It does
     * nothing by default.
     */
    protected void onGetHeaderMenu(String info, int position){

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case REQUEST_CODE_WEBVIEW_LOGIN:
                if(Activity.RESULT_OK == resultCode){
                    // The page is reloaded only on RESULT_OK. When the page gave no referer, the
                    // current URL is reloaded instead.
                    if(StringUtils.isEmpty(login_referer)) login_referer = webView.getUrl();
                    webView.loadUrl(login_referer);
                }
                break;
        }
    }

    /**
     * Called straight from the bridge's pay() without a switch to the UI thread, so an override
     * runs on the bridge thread.
     */
    protected void requestPayInfo(int subProductId){

    }

    @Override
    protected void onStart() {
        super.onStart();
        // A sticky registration delivers events posted while the activity was stopped, such as a
        // share result that arrives while the share screen is in front. The unregister in onStop
        // pairs with it.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(EventMessage event) {
        // Only the event with what 17002 is handled. Its first argument is cast to
        // SendMessageToWX.Resp; errCode 0 shows the success toast, and otherwise errStr is shown
        // if it is not empty. Removing the sticky event keeps the next onStart from delivering it
        // again.
        if(17002 == event.what){
            SendMessageToWX.Resp resp = (SendMessageToWX.Resp)event.args[0];
            if(resp.errCode == 0){
                toast(getString(R.string.share_result_succ));
            }
            else if(!StringUtils.isEmpty(resp.errStr)){
                toast(resp.errStr);
            }
            EventBus.getDefault().removeStickyEvent(event);
        }
    }

    /**
     * Page script calls these methods on a thread other than the UI thread. Each one that touches
     * views posts its work with runOnUiThread.
     */
    public static class BaseJsInterface {
        final BaseWebViewActivity activity;

        protected BaseJsInterface(BaseWebViewActivity activity){
            this.activity = activity;
        }

        /**
         * With no token, the login guide opens for a result and onActivityResult later loads the
         * referer. With a token, cookies are synced and the current page is reloaded.
         */
        @JavascriptInterface
        public void toLogin(final String val){
            activity.login_referer = val;

            if(StringUtils.isEmpty(BaseApplication.getInstance().getToken())){
                Intent intent = new Intent(activity.context, LoginGuideActivity.class);
                activity.startActivityForResult(intent, activity.REQUEST_CODE_WEBVIEW_LOGIN);
            }
            else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // WebView must be used on the UI thread, so the URL is read inside the
                        // runnable. syncCookies runs before loadUrl, so the reload starts only
                        // after the sync.
                        String url = activity.webView.getUrl();
                        BaseApplication.getInstance().syncCookies();
                        activity.webView.loadUrl(url);
                    }
                });
            }
        }

        @JavascriptInterface
        public void toCommodityDetail(int itemId){
            Intent intent = new Intent(activity.context, CommodityDetail2Activity.class);
            intent.putExtra("itemId", String.valueOf(itemId));
            activity.startActivity(intent);
        }

        @JavascriptInterface
        public void toDiscoverFragment(){
            Intent intent = new Intent(activity.context, TabHostActivity.class);
            intent.putExtra("CURRENT_TAB", R.id.ivDiscover);
            // CLEAR_TOP removes activities above an existing TabHostActivity, this one included.
            // CURRENT_TAB selects the tab by its view id.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        }

        @JavascriptInterface
        public void toMineFragment(int flag) {
            // Flag 1 marks the cached store info for refresh before the switch;
            // getStoreInfo(false) may return null, which is checked. Every other flag only
            // switches tabs.
            switch (flag){
                case 1:
                    StoreInfo storeInfo = BaseApplication.getInstance().getStoreInfo(false);
                    if(storeInfo != null) storeInfo.needRefresh = true;
                    break;
            }
            Intent intent = new Intent(activity.context, TabHostActivity.class);
            intent.putExtra("CURRENT_TAB", R.id.ivMine);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        }

        @JavascriptInterface
        public void onHistoryBack(){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.back();
                }
            });
        }

        @JavascriptInterface
        public void getDocumentTitle(final String title){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.onGetDocumentTitle(title);
                }
            });
        }

        @JavascriptInterface
        public void getHeaderMenu(final String info, final int position){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.onGetHeaderMenu(info, position);
                }
            });
        }

        @JavascriptInterface
        public void checkShareFunc(boolean result){
        }

        @JavascriptInterface
        public void pay(int subProductId){
            activity.requestPayInfo(subProductId);
        }

        @JavascriptInterface
        public void share(final String title, final String desc, final String picUrl, final String linkUrl){

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.shareWebPage(title, desc, picUrl, linkUrl);
                }
            });
        }
    }

    public static class BaseWebChromeClient extends WebChromeClient {
        final BaseWebViewActivity activity;

        protected BaseWebChromeClient(BaseWebViewActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Only full progress is acted on. The loading view completes only if no error was
            // reported since the page started, but the refresh spinner always stops.
            if(newProgress == 100){
                if(!activity.isOnReceivedError){
                    activity.getLoadingView().onLoadComplete();
                }
                activity.swipeRefreshLayout.setRefreshing(false);
            }
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            DialogUtils.showDefaultConfirmDialog(activity.context, message, false, new ConfirmDialogCallback() {

                @Override
                public void onOkClick() {
                    result.confirm();
                }

                @Override
                public void onCancelClick() {
                    result.cancel();
                }
            });
            return true;
        }
    }

    public static class BaseWebViewClient extends WebViewClient {

        final BaseWebViewActivity activity;

        protected BaseWebViewClient(BaseWebViewActivity activity) {
            this.activity = activity;
        }

        /**
         * URLs take three routes. A tel: link opens the dialer, a host other than the one in
         * ApiEndpoint.BASE_URL opens externally, and a same-host link reloads here with the
         * original URL as Referer. Returning true means the WebView never navigates on its own.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(url));
                // When no app can handle the intent, the link is dropped without any message.
                if (intent.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivity(intent);
                }
            } else if (!Uri.parse(ApiEndpoint.BASE_URL).getHost().equals(Uri.parse(url).getHost())) {
                // a link to another site opens in the browser, away from the "native" bridge
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                if (intent.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivity(intent);
                }
            } else {
                Map<String, String> headers = new HashMap<>();
                headers.put("Referer", view.getOriginalUrl());
                view.loadUrl(url, headers);
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Each new load shows the loading view and clears any error from the previous page.
            activity.getLoadingView().onLoading();
            activity.isOnReceivedError = false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // A new page discards the script functions defined before, so the bridge script is
            // injected again after every load.
            activity.webView.loadUrl(activity.getJSFunction());

            // The enabled state persists across pages, so it is set explicitly both ways. A URL
            // containing "no_refresh" turns pull-to-refresh off, and any other URL turns it back
            // on.
            if(url.contains("no_refresh")){
                activity.swipeRefreshLayout.setEnabled(false);
            }
            else {
                activity.swipeRefreshLayout.setEnabled(true);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The flag is set before the error view appears, so the chrome client's 100% callback
            // will not hide the error; retry reloads the page.
            activity.isOnReceivedError = true;
            activity.getLoadingView().onNetworkError(new RetryAction() {
                @Override
                public void retry() {
                    activity.webView.reload();
                }
            });
        }
    }
}
